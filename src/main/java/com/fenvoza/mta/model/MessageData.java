/*
 * Mutable holder for one data value, its index and its update status.
 */
package com.fenvoza.mta.model;

public class MessageData {
    public String data;
    public int idx;
    public int updateStatus;

    public MessageData(String data, int idx, int updateStatus) {
        this.data = data;
        this.idx = idx;
        this.updateStatus = updateStatus;
    }
}
