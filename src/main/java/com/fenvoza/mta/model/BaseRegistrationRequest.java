package com.fenvoza.mta.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.phone.PhoneCountryCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class to create the Registration request for backend.
 */
public class BaseRegistrationRequest {
    /**
     * The tag for logging.
     */
    private static final String TAG = BaseRegistrationRequest.class.getSimpleName();

    /**
     * Defines the versions of the registration request.
     */
    public enum RegistrationVersion {
        /**
         * registrationVersion is not set by the constructor, and toJson does not send it.
         */
        V1,
        V2,
        V3
    }

    /**
     * Defines the version for this request request. 
     */
    public RegistrationVersion registrationVersion;

    /**
     * The model (or short name) of the device. 
     */
    public String deviceModel;

    /**
     * Describes the system name of the used device.
     */
    public String systemName;
    
    /**
     * Describes the retrieved push id of the device. 
     */
    public String deviceToken;
    
    /**
     * The version name of the application.
     */
    public String appVersion;
    
    /**
     * Describes the registered phone number of the client, prefixed with the country phone code.
     */
    public String phoneNumber; 

    /**
     * Indicates the value with is stored by the backend. It is always 
     * set to 3. 
     */
    public int deviceType;

    /**
     * Describes the actually used Android platform version.
     */
    public String systemVersion;

    /**
     * Creates the request with the values loaded from the preferences and the system.
     * 
     * @param ctx the context to query the system.
     * 
     * @throws PackageManager.NameNotFoundException if the context cannot get its package name.
     */
    public BaseRegistrationRequest(Context ctx) throws PackageManager.NameNotFoundException {
        deviceModel = Build.MODEL;
        systemName = "Android"; //$NON-NLS-1$
        
        PhoneCountryCode.PhoneCountry country = PhoneCountryCode.getPhoneCountry(Preference.getRegisterPhoneCountryCode(ctx));
        // The country phone code is prefixed to the stored number, e.g. "+1" and "5550100" give
        // "+15550100". An unknown country code leaves the bare number.
        phoneNumber = (country == null ? "" : country.getPhoneCode()) + Preference.getRegisterPhoneNumber(ctx);
        
        deviceType = 3; // always
        deviceToken = Preference.getRegistrationID(ctx);

        // Throws NameNotFoundException if the package manager does not know this package.
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        appVersion = info.versionName;
        
        systemVersion = android.os.Build.VERSION.RELEASE;
    }

    /**
     * Creates the json request.
     * 
     * @return the JSON representation from this object.
     *  
     * @throws JSONException in case of a JSON library interface issue.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject request = new JSONObject();

        // Key spellings form the request format and are matched exactly. A null value, such as a
        // missing device token, makes JSONObject.put drop that key instead of writing null.
        request.put("Systemname", systemName);
        request.put("Devicemodel", deviceModel);
        request.put("Devicetoken", deviceToken);
        request.put("Clientversion", appVersion);
        request.put("Devicetype", deviceType);
        request.put("Systemversion", systemVersion);
        request.put("Phonenumber", phoneNumber);

        return request;
    }
}
