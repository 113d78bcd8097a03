/*
 * Registration request body that adds account fields to the device fields of
 * BaseRegistrationRequest. One constructor fills them from stored preferences, and the other from
 * a UserProfile and a supplied password. toJson writes the account fields only for registration
 * versions V2 and V3, so a V1 request carries only the base JSON.
 */
package com.fenvoza.mta.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.crypto.DESCipher;
import com.fenvoza.mta.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequest extends BaseRegistrationRequest {

    public String email;
    public String password;
    public String firstName;
    public String lastName;
    public String companyCode;
    public int appId;

    public RegistrationRequest(Context context) throws PackageManager.NameNotFoundException {
        super(context);
        email = Preference.getEmail(context);
        String pswd = Preference.getPassword(context);
        // An empty stored password becomes ""; otherwise the stored value is decoded and decrypted
        // by DESCipher using its KEY constant.
        password = StringUtils.isEmpty(pswd) ? "" : new DESCipher(DESCipher.KEY).decodeAndDecrypt(pswd);
        firstName = Preference.getFirstName(context);
        lastName = Preference.getLastName(context);
        companyCode = "MTA";
        // Setting V1 here means toJson adds none of the account fields this constructor fills.
        registrationVersion = RegistrationVersion.V1;
        appId = 3;
    }

    public RegistrationRequest(Context context, UserProfile profile, String password) throws PackageManager.NameNotFoundException {
        super(context);
        // This constructor sets neither companyCode nor registrationVersion, so companyCode stays
        // null and the version stays as the base class leaves it.
        this.email = profile.email;
        this.password = password;
        this.firstName = profile.firstName;
        this.lastName = profile.lastName;
        this.phoneNumber = profile.getConcatenatedPhoneNumber();
        this.appId = profile.appId;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        switch (registrationVersion) {
            case V2:
            case V3: {
                json.put(JsonFieldName.COMPANY_CODE, companyCode);
                json.put(JsonFieldName.EMAIL, email);
                json.put(JsonFieldName.PASSWORD, password);
                // Names are sent only when non-empty, while email, password and company code are
                // always put; org.json drops any key whose value is null.
                if (StringUtils.isNotEmpty(firstName)) {
                    json.put(JsonFieldName.FIRST_NAME, firstName);
                }
                if (StringUtils.isNotEmpty(lastName)) {
                    json.put(JsonFieldName.LAST_NAME, lastName);
                }
                json.put(JsonFieldName.APP_ID, appId);
            }
            break;
            case V1:
            default:
        }

        return json;
    }

    @Override
    public String toString() {
        // password and appId are left out of this text.
        return "RegistrationRequest{" +
                "systemName='" + systemName + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceType=" + deviceType +
                ", deviceToken='" + deviceToken + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", companyCode='" + companyCode + '\'' +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }
}
