/*
 * Links one router to one service as a LitePal row. It holds the two ids as ints, a state code,
 * and add and modify timestamps as longs.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 路由器与服务的会话（LitePal表）。state 2 为置顶，1 为普通
 */
public class ModouRouterService extends DataSupport implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned by LitePal on save; there is no setter.
     */
    private int id;
    /**
     * router and service are plain int columns, so LitePal keeps no association for them, and
     * callers must keep them in step with the rows they refer to.
     */
    private int router;
    private int service;
    private int state;
    /**
     * addTime and modifyTime have setters only; their unit is whatever callers pass.
     */
    private long addTime;
    private long modifyTime;

    public int getId() {
        return id;
    }

    public int getRouter() {
        return router;
    }

    public void setRouter(int router) {
        this.router = router;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
