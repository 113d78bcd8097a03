package com.fenvoza.mta.model;

import android.telephony.PhoneNumberUtils;

/**
 * Describes the button types used for the commands.
 */
public enum ButtonType {

    /**
     * The address field of the push message. 
     */
    ADDRESS("adr:"), 
    /**
     * This button is a phone button. You can call someone. 
     */
    PHONE("tel:"), 
    /**
     * You can open a http address on the device. 
     */
    URL("http:"), 

    /**
     * This initiate a mta software processing.
     */
    MTA("mta"), 

    /**
     * The text would not identify any button.  
     */
    NONE(null);

    /**
     * This is the mapping back to the text prefix.
     */
    private String type;

    /**
     * The constructor for the enumation.
     * 
     * @param type the prefix of the text to identify this enum.
     */
    private ButtonType(String type) {
        this.type = type;
    }

    /**
     * Helper method to determine the content type of the message.
     * 
     * @param msg the value position to check.
     * 
     * @return the appropriate value.
     */
    public static ButtonType getType(String msg) {
        if (msg != null) {
            // Prefixes are tested in this order and are case-sensitive. MTA is never returned
            // here; null or any other text gives NONE.
            if (msg.startsWith(ADDRESS.getType())) {
                return ADDRESS;
            } else if (msg.startsWith(PHONE.getType())) {
                return PHONE;
            } else if (msg.startsWith(URL.getType())) {
                return URL;
            }
        }

        return NONE;
    }

    /**
     * Getter for the type (prefix) value. 
     * @return the prefix to identify the text and value.
     */
    public String getType() {
        return type;
    }

    /**
     * @return whether this type is really a button (not simply a text).
     */
    public boolean isButton() {
        return this != NONE;
    }
    
    /**
     * @param msg the message to parse.
     * 
     * @return the parsed value of the type. 
     */
    public String parse(String msg) {
        // ADDRESS and PHONE drop their prefix, and PHONE is also formatted as a phone number. URL
        // and the rest return the text unchanged, prefix included. NONE has no prefix, so it must
        // not reach the prefix cases.
        switch (this) {
        case ADDRESS:
            return msg.substring(type.length()); 
        case PHONE:
            return PhoneNumberUtils.formatNumber(msg.substring(type.length()));
        default:
            return msg;
        }
    }

}
