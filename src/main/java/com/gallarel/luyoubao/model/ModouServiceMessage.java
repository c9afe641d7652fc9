/*
 * Stores one message of a router–service session as a LitePal row, with full content, a preview, a
 * modify time, and an operation result text and state. ServiceMessage extends this class and
 * overrides its getters, so code that reads messages through this type may see data from either
 * table.
 */
package com.gallarel.luyoubao.model;

import org.litepal.crud.DataSupport;

/**
 * 会话中的一条消息（LitePal表），按 router、service 归属
 */
public class ModouServiceMessage extends DataSupport {

    /**
     * Assigned by LitePal. ServiceMessage overrides getId to return its own field instead.
     */
    private int id;
    /**
     * router and service have setters only.
     */
    private int router;
    private int service;
    private String content;
    private String preview;
    private long modifyTime;
    private String operatedMsg;
    /**
     * operationState is an int flag that stays 0 until set.
     */
    private int operationState;

    public int getId() {
        return id;
    }

    public void setRouter(int router) {
        this.router = router;
    }

    public void setService(int service) {
        this.service = service;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPreview() {
        return preview;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getOperatedMsg() {
        return operatedMsg;
    }

    public void setOperatedMsg(String operatedMsg) {
        this.operatedMsg = operatedMsg;
    }

    public int getOperationState() {
        return operationState;
    }

    public void setOperationState(int operationState) {
        this.operationState = operationState;
    }
}
