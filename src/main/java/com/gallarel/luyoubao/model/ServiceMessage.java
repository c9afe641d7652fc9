/*
 * Adapts a row of the older message table to the ModouServiceMessage type. Its own fields hold the
 * older column values, and the overridden accessors route the parent's names to them: getContent
 * returns mContent, getPreview previewContent, getModifyTime time, and getOperationState
 * isOperated. update bypasses LitePal and writes the operation message through
 * ServiceMessageTable.
 */
package com.gallarel.luyoubao.model;

import com.gallarel.luyoubao.db.MogubaoDb;
import com.gallarel.luyoubao.db.ServiceMessageTable;

/**
 * 服务消息（旧版 SeviceMessageTable 表）：the older row of a session message, shown by MessageAdapter through
 * ModouServiceMessage's accessors and stored back in its own table.
 */
public class ServiceMessage extends ModouServiceMessage {

    private int isOperated;
    /**
     * getContent returns mContent, not the parent's content. Calling setContent on this type
     * therefore does not change what getContent returns; use setmContent instead.
     */
    private String mContent;
    private String mTitle;
    private int mType;
    private String operationMsg;
    /**
     * Backs getPreview, so setPreview inherited from the parent does not change the preview shown
     * for this type.
     */
    private String previewContent;
    private int routerId;
    private int serviceId;
    private long time;
    /**
     * Shadows the parent's private id; setId and the overridden getId here use only this field.
     */
    private int id;

    public int getIsOperated() {
        return isOperated;
    }

    public void setIsOperated(int isOperated) {
        this.isOperated = isOperated;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getOperationMsg() {
        return operationMsg;
    }

    public void setOperationMsg(String operationMsg) {
        this.operationMsg = operationMsg;
    }

    public String getPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(String previewContent) {
        this.previewContent = previewContent;
    }

    public int getRouterId() {
        return routerId;
    }

    public void setRouterId(int routerId) {
        this.routerId = routerId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    @Override
    public String getPreview() {
        return previewContent;
    }

    @Override
    public long getModifyTime() {
        // Returns time, so ordering by getModifyTime orders these messages by the older table's
        // time value.
        return time;
    }

    @Override
    public String getOperatedMsg() {
        return operationMsg;
    }

    @Override
    public void setOperatedMsg(String operatedMsg) {
        // Writes operationMsg, the field that update sends to the table, so calling this before
        // update decides what text is stored.
        this.operationMsg = operatedMsg;
    }

    @Override
    public int getOperationState() {
        return isOperated;
    }

    @Override
    public void setOperationState(int operationState) {
        this.isOperated = operationState;
    }

    /** Writes the operated message (and isOperated 1) to the row; it was read through MogubaoDb's instance. */
    @Override
    public int update(long id) {
        // Casts the long id to int for the table call, so the row id must fit in an int. The
        // stored text is operationMsg as currently set, and 1 is returned regardless of the
        // write's outcome.
        ServiceMessageTable.updateOperatinMsg(MogubaoDb.getInstance(null), (int) id, operationMsg);
        return 1;
    }
}
