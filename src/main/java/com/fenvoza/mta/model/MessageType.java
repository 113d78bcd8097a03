/*
 * Integer codes stored in Message.messageType, numbered 0 through 7.
 */
package com.fenvoza.mta.model;

public interface MessageType {
    int WELCOME = 0;
    int FLIGHT = 1;
    int CAR = 2;
    int HOTEL = 3;
    int DESTINATION = 4;
    int FEEDBACK = 5;
    int LOCATION = 6;
    int ALERT = 7;
}
