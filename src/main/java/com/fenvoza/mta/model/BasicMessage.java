package com.fenvoza.mta.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common part for all SOS messages.
 */
public class BasicMessage extends Json {
    /**
     * Unique identifier for the message.
     */
    public Long messageID;

    /**
     * Unique order number of the message. 
     */
    public Long messageSequenceID;

    /**
     * This ID is related to the external system.
     */
    private String externalID;

    /**
     * The default constructor used for transmission of messages.
     */
    public BasicMessage() {
        // NOP
    }

    /**
     * The constructor from a JSON object.
     * 
     * @param json the source JSON object. 
     * 
     * @throws JSONException in case of a JSON library exception.
     */
    public BasicMessage(JSONObject json) throws JSONException {
        // Keys are matched exactly, including the lower-case s in "MessagesequenceID". The no-arg
        // constructor instead leaves all three fields null.
        messageSequenceID = getLong(json, "MessagesequenceID");
        messageID = getLong(json, "MessageID");
        externalID = getString(json, "ExternalID");
    }

    /**
     * The getter for the message id.
     * 
     * @return the message id.
     */
    public Long getMessageID() {
        return messageID;
    }

    /**
     * The setter for the ID of the message.
     * 
     * @param messageID the ID of this message.
     */
    public void setMessageID(Long messageID) {
        this.messageID = messageID;
    }


    /**
     * The getter for the message sequence id.
     * 
     * @return the message sequence id.
     */
    public Long getMessageSequenceID() {
        return messageSequenceID;
    }

    /**
     * The setter for the ID of the expected message order.
     * 
     * @param messageSequenceID the ID of this message.
     */
    public void setMessageSequenceID(Long messageSequenceID) {
        this.messageSequenceID = messageSequenceID;
    }

    /**
     * The getter for the external ID.
     * 
     * @return the external ID.
     */
    public String getExternalID() {
        return externalID;
    }

    /**
     * The setter for the external ID.
     * 
     * @param externalID the new external ID.
     */
    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }
}
