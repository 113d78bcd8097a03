/*
 * Parsed message-list response: base response fields, then a timestamp and a list holding one
 * Message for each non-null entry of MessageList.
 */
package com.fenvoza.mta.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageContainer extends BasicResponse {
    private DateWrapper timestamp;
    private List<Message> messages;

    public MessageContainer() {
    }

    public MessageContainer(JSONObject src) throws JSONException {
        super(src);
        timestamp = getDate(src, "Timestamp");
        JSONArray array = getArray(src, "MessageList");
        if (array != null) {
            messages = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // Null array entries are skipped, so the list can be shorter than the array.
                if (!array.isNull(i)) {
                    messages.add(new Message(array.getJSONObject(i)));
                }
            }
        } else {
            // With no MessageList, the list is the shared immutable empty list. After JSON parsing
            // getMessages never returns null, but adding to this list throws
            // UnsupportedOperationException.
            messages = Collections.emptyList();
        }
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public DateWrapper getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateWrapper timestamp) {
        this.timestamp = timestamp;
    }
}
