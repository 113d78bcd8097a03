/*
 * Parsed login reply: the base response fields come first, then the client ID, company, phone,
 * activation flag, help-desk number and speed-dial entries, each read with the Json defaults when
 * missing.
 */
package com.fenvoza.mta.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseRegistrationResponse {
    public long mobileClientID;
    public Company company;
    public String phoneNumber;
    public boolean activated;
    public String helpDeskPhone;
    public List<SpeedDialItem> speedDialItems;

    public LoginResponse(JSONObject src) throws JSONException {
        super(src);
        mobileClientID = getLong(src, JsonFieldName.MOBILE_CLIENT_ID);
        // A Company is built even when the field is absent, and in that case it receives null.
        company = new Company(getObject(src, JsonFieldName.COMPANY));
        phoneNumber = getString(src, JsonFieldName.PHONE_NUMBER);
        activated = getBoolean(src, JsonFieldName.ACTIVATED);
        helpDeskPhone = getString(src, JsonFieldName.HELP_DESK_PHONE);
        JSONArray speedDialArray = getArray(src, JsonFieldName.SPEED_DIALS);
        // Without the array the list stays null; null entries inside the array are skipped rather
        // than parsed.
        if (speedDialArray != null) {
            speedDialItems = new ArrayList<>(speedDialArray.length());
            for (int i = 0; i < speedDialArray.length(); i++) {
                if (!speedDialArray.isNull(i)) {
                    speedDialItems.add(new SpeedDialItem(speedDialArray.getJSONObject(i)));
                }
            }
        }
    }
}
