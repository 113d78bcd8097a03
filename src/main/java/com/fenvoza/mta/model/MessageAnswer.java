package com.fenvoza.mta.model;

/**
 * Plain holder that pairs an answer string with a long sent value.
 */
public class MessageAnswer {
    public String value;
    public long sent;
}
