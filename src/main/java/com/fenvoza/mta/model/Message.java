/*
 * Server message parsed from JSON, with the common fields left to BasicMessage and the rest held
 * here behind getters and setters. The JSON constructor reads each field through the Json
 * defaults, so missing numbers become 0, strings and dates become null, and pulled becomes false.
 * It always fills exactly five data entries. The no-argument constructor leaves every field at its
 * default, including a null data list.
 */
package com.fenvoza.mta.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends BasicMessage {

    private int channelID;
    private long mobileClientID;
    private int messageCategory; // MessageCategory constants
    private int messageType;  // MessageType constants
    private String sender;
    private String serviceName;
    private String serviceReference;
    private String phoneNumber;
    private DateWrapper receivedDate;
    private DateWrapper pushedDate;
    private boolean pulled;

    private List<MessageData> datas;

    public Message() {
    }

    public Message(JSONObject src) throws JSONException {
        super(src);
        channelID = getInt(src, JsonFieldName.CHANNEL_ID);
        mobileClientID = getLong(src, JsonFieldName.MOBILE_CLIENT_ID);
        messageCategory = getInt(src, JsonFieldName.MSG_CATEGORY);
        messageType = getInt(src, JsonFieldName.MSG_TYPE);
        // These keys are literal strings rather than JsonFieldName constants, so their spelling
        // must match the server's field names exactly.
        sender = getString(src, "Sender");
        serviceName = getString(src, "Servicename");
        serviceReference = getString(src, "Serviceref");
        phoneNumber = getString(src, JsonFieldName.PHONE_NUMBER);
        receivedDate = getDate(src, JsonFieldName.RECEIVED_DATE_TIME);
        pushedDate = getDate(src, "Pusheddatetime");
        pulled = getBoolean(src, "Pulled");
        datas = new ArrayList<>();
        // Data fields are numbered 1 to 5, and entry i pairs the value under DATA + i with the
        // status under UPDATE_STATUS + i, so list index 0 holds field 1. A missing pair still
        // yields an entry, with null data and status 0.
        for (int i = 1; i <= 5; i++) {
            datas.add(new MessageData(getString(src, JsonFieldName.DATA + i), getInt(src, JsonFieldName.UPDATE_STATUS + i)));
        }
    }

    /**
     * Joins the external ID and the message ID with no separator; if getExternalID returns "AB"
     * and messageID is 12, the result is "AB12".
     */
    public String getUniqueID() {
        return getExternalID() + Long.toString(messageID);
    }

    public List<MessageData> getDatas() {
        return datas;
    }

    /**
     * Replaces the list reference itself, and getDatas returns that same reference, so callers
     * share the list they pass or receive.
     */
    public void setDatas(List<MessageData> datas) {
        this.datas = datas;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public long getMobileClientID() {
        return mobileClientID;
    }

    public void setMobileClientID(long mobileClientID) {
        this.mobileClientID = mobileClientID;
    }

    public int getMessageCategory() {
        return messageCategory;
    }

    public void setMessageCategory(int messageCategory) {
        this.messageCategory = messageCategory;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceReference() {
        return serviceReference;
    }

    public void setServiceReference(String serviceReference) {
        this.serviceReference = serviceReference;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public DateWrapper getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(DateWrapper receivedDate) {
        this.receivedDate = receivedDate;
    }

    public DateWrapper getPushedDate() {
        return pushedDate;
    }

    public void setPushedDate(DateWrapper pushedDate) {
        this.pushedDate = pushedDate;
    }

    public boolean isPulled() {
        return pulled;
    }

    public void setPulled(boolean pulled) {
        this.pulled = pulled;
    }

    /**
     * One numbered data value with its update status, as read by the JSON constructor; neither can
     * change after construction.
     */
    public static class MessageData {
        private String data;
        private int updateStatus;

        public MessageData(String data, int updateStatus) {
            this.data = data;
            this.updateStatus = updateStatus;
        }

        public String getData() {
            return data;
        }

        public int getUpdateStatus() {
            return updateStatus;
        }
    }
}
