/*
 * One speed-dial entry with a phone number, label and index, read from and written back to JSON
 * under the same three SD_ keys.
 */
package com.fenvoza.mta.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedDialItem extends Json {
    private String phoneNumber;
    private String label;
    private int idx;

    public SpeedDialItem() {
    }

    /**
     * Missing keys give null strings and index 0, so parsing and then calling toJson turns an
     * absent index into 0.
     */
    public SpeedDialItem(JSONObject src) throws JSONException {
        phoneNumber = getString(src, JsonFieldName.SD_PHONE_NUMBER);
        label = getString(src, JsonFieldName.SD_LABEL);
        idx = getInt(src, JsonFieldName.SD_INDEX);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    /**
     * org.json's put removes the key when the value is null, so a null phone number or label is
     * left out of the output rather than written as JSON null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(JsonFieldName.SD_PHONE_NUMBER, phoneNumber);
        obj.put(JsonFieldName.SD_LABEL, label);
        obj.put(JsonFieldName.SD_INDEX, idx);

        return obj;
    }

    @Override
    public String toString() {
        return "SpeedDialItem{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", label='" + label + '\'' +
                ", idx=" + idx +
                '}';
    }
}
