/*
 * Integer codes stored in Message.messageCategory, numbered 0 through 3.
 */
package com.fenvoza.mta.model;

public interface MessageCategory {
    int MESSAGE = 0;
    int DIALOGUE = 1;
    int LOCATION = 2;
    int ALERT = 3;
}
