/*
 * Holds a router–service relation for the older table: its id, router and service ids, a router
 * state and a state code, and two long times, modifyTime and sortTime.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

/**
 * 路由器与服务的关系（旧版 RouterSeviceTable 表）；sortTime 为最新消息时间
 */
public class RouterService implements Serializable {

    /**
     * Pinned serial version; changing it breaks loading of earlier serialized relations.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private long modifyTime;
    private int routerId;
    private int routerState;
    private int serviceId;
    /**
     * sortTime is separate from modifyTime; setting one does not update the other, so callers that
     * order sessions must set sortTime themselves.
     */
    private long sortTime;
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getRouterId() {
        return routerId;
    }

    public void setRouterId(int routerId) {
        this.routerId = routerId;
    }

    public int getRouterState() {
        return routerState;
    }

    public void setRouterState(int routerState) {
        this.routerState = routerState;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public long getSortTime() {
        return sortTime;
    }

    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
