/*
 * Request body for pulling messages; it holds only the mobile client ID and serializes it to JSON.
 */
package com.fenvoza.mta.model;

import android.content.Context;

import com.fenvoza.mta.config.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePullRequest {
    public long mobileClientID;

    public MessagePullRequest(Context context) {
        // Read once from preferences here, so a later change to the stored ID does not reach a
        // request that already exists.
        mobileClientID = Preference.getClientID(context);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(JsonFieldName.MOBILE_CLIENT_ID, mobileClientID);

        return object;
    }

    @Override
    public String toString() {
        return "MessagePullRequest{" +
                "mobileClientID='" + mobileClientID + '\'' +
                '}';
    }
}
