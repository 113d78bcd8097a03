package com.fenvoza.mta.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all responses having the response code.
 */
public class BaseRegistrationResponse extends BasicResponse {
    
    /**
     * The response code of a response for a request.
     */
    private int responseCode;

    /**
     * Default constructor.
     */
    public BaseRegistrationResponse() {
        // NOP
    }
    
    /** 
     * The constructor used for creation with a JSON object. 
     * 
     * @param jsonResponse the source of the response object.
     * 
     * @throws JSONException in case of a JSON library issue.
     */
    public BaseRegistrationResponse(JSONObject jsonResponse) throws JSONException {
        // The base class parses the common fields first; only "ResponseCode" is added here. The
        // no-arg constructor leaves the code at 0.
        super(jsonResponse);

        responseCode = getInt(jsonResponse, "ResponseCode");
    }

    /**
     * Getter for the response code.
     * 
     * @return the response code.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Setter for the response code.
     * 
     * @param responseCode the server response.
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
