package com.fenvoza.mta.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class the send an answer for a message.
 */
public abstract class BasicAnswer {
    /**
     * Message data is a set of parameters, which are used in the command. The 
     * answer always holds 5 of them.
     */
    private static class MessageData {
        /**
         * The actual data.
         */
        private String data = ""; //$NON-NLS-1$
        
        /**
         * The command type of it.
         */
        private int updateStatus = 0;
    }

    /**
     * This array contains the message answer data entries.
     */
    private MessageData[] datas = new MessageData[5];

    /**
     * Unique identifier of a message.
     */
    private long messageID;
    
    /**
     * MessageSequenceID is always be sent back to the server 
     * so that it can do verifications at its end.
     */
    private long messageSequenceID;
    
    /**
     * ExternalID to the calling service. 
     */
    private String externalID;
    
    /**
     * ChannelID, the way to communicate with the client. 
     */
    private int channelID;
    
    /**
     * ID of the mobile client (not the user). 
     */
    private long mobileClientID;
    
    /**
     * The phone number that is sent to receive this message.
     */
    private String phoneNumber; 

    /**
     * This is the main category of the message.
     */
    private int messageCategory;
    
    /** 
     * The message type is the type inside of the category.
     */
    private int messageType;
    
    /**
     * Indicates if the message is transmitted or not to the service.
     */
    private boolean transmitted = false;
    
    /**
     * Defines the time when this message is transmitted to the service.
     */
    private DateWrapper transmittedTime;
    
    /**
     * Defines the time when the client received this message.
     */
    private DateWrapper receivedTime;

    /**
     * Constructor for the new instances.
     */
    protected BasicAnswer() {
        // Both timestamps are the construction time, taken by two separate calls, so they may
        // differ by a millisecond. transmitted is never changed in this class and is always sent
        // as false.
        receivedTime = new DateWrapper(System.currentTimeMillis());
        transmittedTime = new DateWrapper(System.currentTimeMillis());
        
        // Every slot starts as "" and 0, so generateJson always emits all five Data and Updstatus
        // pairs, even for unused slots.
        for (int i=0; i < datas.length; i++) {
            datas[i] = new MessageData();
        }
    }

    /**
     * Update the internal value of the message ID. 
     * @param messageID the value to set in it.
     */
    public void setMessageID(long messageID) {
        this.messageID = messageID;
    }

    /**
     * Update the internal value of the message sequence ID. 
     * @param messageSequenceID the value to set in it.
     */
    public void setMessageSequenceID(long messageSequenceID) {
        this.messageSequenceID = messageSequenceID;
    }

    /**
     * Update the internal value of the external ID. 
     * @param externalID the value to set in it.
     */
    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    /**
     * Update the internal value of the channel ID. 
     * @param channelID the value to set in it.
     */
    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    /**
     * Update the internal value of the mobile client ID. 
     * @param mobileClientID the value to set in it.
     */
    public void setMobileClientID(long mobileClientID) {
        this.mobileClientID = mobileClientID;
    }

    /**
     * Update the internal value of the phone number. 
     * @param phoneNumber the value to set in it.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Update the internal value of the message category. 
     * @param messageCategory the value to set in it.
     */
    public void setMessageCategory(int messageCategory) {
        this.messageCategory = messageCategory;
    }

    /**
     * Update the internal value of the message type. 
     * @param messageType the value to set in it.
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * Adds data for a specific command in the command set.
     * @param index the index in the array (from 0 to 4).
     * @param data the message body value.
     */
    protected void addData(int index, String data) {
        // index must be 0 to 4; anything else throws ArrayIndexOutOfBoundsException.
        datas[index].data = data;
    }

    /**
     * Adds different commands to the message body.
     * @param index the index in the array (from 0 to 4).
     * @param updateStatus the used command.
     */
    protected void addUpdateStatus(int index, int updateStatus) {
        // Same index range as addData. The data and the status of a slot are set independently.
        datas[index].updateStatus = updateStatus;
    }
    
    /**
     * The method will create a suitable data structure in JSON.
     *  
     * @return the JSON representation of this class.
     * 
     * @throws JSONException as a JSON library class it can throw its exceptions.
     */
    public JSONObject generateJson() throws JSONException {
        JSONObject message = new JSONObject();
        
        // For sending
        message.put("MessageID", messageID);
        message.put("MessagesequenceID", messageSequenceID);
        // A null externalID or phoneNumber removes the key from the JSON instead of writing null.
        message.put("ExternalID", externalID);
        message.put("ChannelID", channelID);
        message.put("MobileclientID", mobileClientID);
        message.put("Phonenumber", phoneNumber);
        message.put("Messagecategory", messageCategory);
        message.put("Messagetype", messageType);
        message.put("Transmitted", transmitted);

        // Dates are sent in the "/Date(millis+0000)/" form built by DateWrapper.
        message.put("Transmitteddatetime", transmittedTime.getJsonDate());
        message.put("Receiveddatetime", receivedTime.getJsonDate());

        // Keys are 1-based: slot 0 becomes Data1 and Updstatus1, slot 4 becomes Data5 and
        // Updstatus5.
        for (int i=0; i < this.datas.length; i++) {
            message.put("Data" + (i + 1), datas[i].data);
            message.put("Updstatus" + (i + 1), datas[i].updateStatus);
        }

        return message;
    }
}
