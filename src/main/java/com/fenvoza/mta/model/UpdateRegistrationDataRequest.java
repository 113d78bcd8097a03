/*
 * Builds the body of a registration-update call by adding client ID, email, optional names and app
 * ID on top of the JSON the base request produces. One constructor fills the fields from stored
 * preferences and marks the request V2 with appId 3. The other copies them from a UserProfile,
 * marks it V1 and also sets the phone number with its country prefix. toJson is then called to
 * produce the object that is sent.
 */
package com.fenvoza.mta.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRegistrationDataRequest extends BaseRegistrationRequest {

    public long mobileClientID;
    public String email;
    public String firstName;
    public String lastName;
    public int appId;

    /**
     * Reads the identity from stored preferences; phoneNumber is left as the base constructor set
     * it.
     */
    public UpdateRegistrationDataRequest(Context ctx) throws PackageManager.NameNotFoundException {
        super(ctx);
        this.registrationVersion = RegistrationVersion.V2;
        this.mobileClientID = Preference.getClientID(ctx);
        this.email = Preference.getEmail(ctx);
        this.firstName = Preference.getFirstName(ctx);
        this.lastName = Preference.getLastName(ctx);
        this.appId = 3;
    }

    public UpdateRegistrationDataRequest(Context ctx, UserProfile profile) throws PackageManager.NameNotFoundException {
        super(ctx);
        this.registrationVersion = RegistrationVersion.V1;
        this.mobileClientID = Preference.getClientID(ctx);
        this.email = profile.email;
        this.firstName = profile.firstName;
        this.lastName = profile.lastName;
        // The profile's country text is resolved to its numeric dialling prefix and joined to the
        // number with no separator.
        this.phoneNumber = profile.getConcatenatedPhoneNumber(); 
        this.appId = profile.appId;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Base fields are serialized first, so the puts below add to that object and overwrite any
        // key it already holds.
        JSONObject data = super.toJson();
        data.put("MobileclientID", mobileClientID);
        // Email is put even when empty; org.json's put removes the key when the value is null.
        data.put("Email", email);
        // Names are sent only when non-empty, so an empty name never appears as a blank field.
        if (StringUtils.isNotEmpty(firstName)) {
            data.put("FirstName", firstName);
        }
        if (StringUtils.isNotEmpty(lastName)) {
            data.put("LastName", lastName);
        }

        data.put("AppID", appId);
        return data;
    }

    @Override
    public String toString() {
        // Debug text; appId and registrationVersion are not included.
        return "RegistrationRequest{" +
                "systemName='" + systemName + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceType=" + deviceType +
                ", deviceToken='" + deviceToken + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", mobileClientID=" + mobileClientID +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }

}
