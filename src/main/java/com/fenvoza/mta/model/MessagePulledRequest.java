/*
 * Pull request that also sends a Timestamp, taken from the sent date, along with the client ID.
 */
package com.fenvoza.mta.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePulledRequest extends MessagePullRequest {
    public DateWrapper sent;

    public MessagePulledRequest(Context context, DateWrapper sent) {
        super(context);
        this.sent = sent;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // sent must be non-null here and in toString, or a NullPointerException is thrown.
        JSONObject object = super.toJson();
        object.put("Timestamp", sent.getJsonDate());

        return object;
    }

    @Override
    public String toString() {
        return "MessagePulledRequest{" +
                "mobileClientID='" + mobileClientID + '\'' +
                ", sent=" + sent.getTimeInMillis() +
                '}';
    }
}
