/*
 * Parsed registration reply holding the client ID, company object, a separate company ID, the
 * help-desk number and the speed-dial list, with the base response fields read first by the
 * superclass. Each field has a getter and a setter, and the list's getter and setter use the name
 * speedDialItems although the field is named items.
 */
package com.fenvoza.mta.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationResponse extends BaseRegistrationResponse {
    private long mobileClientID;
    private Company company;
    private long companyId;
    private String helpDeskPhone;
    private List<SpeedDialItem> items;

    public RegistrationResponse() {
        // Only this constructor guarantees a non-null list.
        this.items = new ArrayList<>();
    }

    public RegistrationResponse(JSONObject src) throws JSONException {
        super(src);
        mobileClientID = getLong(src, JsonFieldName.MOBILE_CLIENT_ID);
        // Company is built even when the field is missing, and in that case it receives null.
        company = new Company(getObject(src, JsonFieldName.COMPANY));
        companyId = getLong(src, JsonFieldName.COMPANY_ID);
        helpDeskPhone = getString(src, JsonFieldName.HELP_DESK_PHONE);
        JSONArray array = getArray(src, JsonFieldName.SPEED_DIALS);
        // Without the array, items stays null; null array entries are skipped.
        if(array != null) {
            items = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    items.add(new SpeedDialItem(array.getJSONObject(i)));
                }
            }
        }
    }

    public long getMobileClientID() {
        return mobileClientID;
    }

    public void setMobileClientID(long mobileClientID) {
        this.mobileClientID = mobileClientID;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getHelpDeskPhone() {
        return helpDeskPhone;
    }

    public void setHelpDeskPhone(String helpDeskPhone) {
        this.helpDeskPhone = helpDeskPhone;
    }

    public List<SpeedDialItem> getSpeedDialItems() {
        return items;
    }

    /**
     * Stores the given list reference as it is, so null is accepted.
     */
    public void setSpeedDialItems(List<SpeedDialItem> items) {
        this.items = items;
    }
}
