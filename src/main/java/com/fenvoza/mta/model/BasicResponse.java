package com.fenvoza.mta.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for every reply of the IMS service: whether the call succeeded and the server's
 * message.
 */
public class BasicResponse extends Json {

    /**
     * Indicates whether the server handled the request.
     */
    public boolean success;

    /**
     * The message of the server, may be null.
     */
    private String message;

    public BasicResponse() {
        // NOP
    }

    /**
     * @param jsonResponse the reply, or null when the call failed with a non-2xx status: the
     *                     response then counts as failed.
     */
    public BasicResponse(JSONObject jsonResponse) throws JSONException {
        if (jsonResponse != null) {
            success = getBoolean(jsonResponse, "Success");
            message = getString(jsonResponse, "Message");
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
