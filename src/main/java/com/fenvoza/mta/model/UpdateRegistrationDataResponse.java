/*
 * Parses the server's reply to a registration update: the help-desk phone number and the list of
 * speed-dial entries, beyond what the base response reads. The JSON constructor fills both from
 * the object. The no-argument constructor starts with an empty list for callers that set the
 * fields themselves.
 */
package com.fenvoza.mta.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRegistrationDataResponse extends BaseRegistrationResponse {

    private String helpDeskPhone;
    private List<SpeedDialItem> items;

    public UpdateRegistrationDataResponse() {
        this.items = new ArrayList<SpeedDialItem>();
    }

    public UpdateRegistrationDataResponse(JSONObject data)
            throws JSONException {
        super(data);
        this.helpDeskPhone = getString(data, "HelpdeskPhone");

        // If getArray yields null, items is never assigned and stays null, so callers of
        // getSpeedDialItems must handle null as well as an empty list.
        JSONArray sds = getArray(data, "SpeedDials");
        if (sds != null) {
            this.items = new ArrayList<SpeedDialItem>(sds.length());
            for (int i = 0; i < sds.length(); i++) {
                // Null elements are skipped, so the list can be shorter than the array; for
                // example, [obj, null, obj] gives two items.
                if (!sds.isNull(i)) {
                    this.items.add(new SpeedDialItem(sds.getJSONObject(i)));
                }
            }
        }
    }

    public String getHelpDeskPhone() {
        return helpDeskPhone;
    }

    public void setHelpDeskPhone(String helpDeskPhone) {
        this.helpDeskPhone = helpDeskPhone;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in this response.
     */
    public List<SpeedDialItem> getSpeedDialItems() {
        return items;
    }

    public void setSpeedDialItems(List<SpeedDialItem> items) {
        this.items = items;
    }
}
