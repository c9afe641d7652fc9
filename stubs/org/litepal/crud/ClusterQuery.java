/*
 * Stand-in for LitePal's org.litepal.crud.ClusterQuery (LitePal 1.x, not served by any registry here).
 * A query built from DataSupport.where(...), optionally ordered, run by find(...).
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;
    private String orderBy;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy);
    }
}
