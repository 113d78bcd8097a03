/*
 * Static helpers read and write app state in one SharedPreferences file: registration and profile
 * fields, login data with the password stored encrypted through DESCipher, the push registration
 * ID with its change timestamp, client and company IDs, speed dials as a JSON array, the help desk
 * phone, the agreement flag and a back-off value. Every write goes through an editor and is saved
 * with commit, so the change is on disk when the method returns. Registration saves and resets
 * also drop the client and company IDs, which only a later doLogin or the setters store again.
 */
package com.fenvoza.mta.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvoza.mta.crypto.DESCipher;
import com.fenvoza.mta.model.SpeedDialItem;
import com.fenvoza.mta.model.UserProfile;
import com.fenvoza.mta.phone.PhoneCountryCode;
import com.fenvoza.mta.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Shared preference manager.
 */
public final class Preference {

    private static final String TAG = "Preference";

    private static final String USER_APP_AGREEMENT = "user.app.agreement";

    /***************************************************************************************
     * User registration data
     */
    public static final String BACK_OFF = "back.off";
    /**
     * Written together with the registration ID by setRegistrationID and clearRegistration, so it
     * records both setting and clearing.
     */
    public static final String LAST_REGISTRATION_CHANGE = "last.registration.change";

    private static final String FIRST_NAME = "register.first.name";
    private static final String LAST_NAME = "register.last.name";
    private static final String EMAIL = "register.email";
    private static final String PASSWORD = "register.password";
    private static final String REMEMBER_ME = "register.remember.me";
    /**
     * Holds the country code string that doLogin resolves through
     * PhoneCountryCode.getPhoneCountry.
     */
    private static final String REGISTER_PHONE_COUNTRY_CODE = "register.phone.country.code";
    private static final String REGISTER_PHONE_NUMBER = "register.phone.number";
    private static final String HELP_DESK_PHONE = "help.desk.phone";

    // Firebase and IMS
    private static final String REGISTRATION_ID = "registration.id";
    /**
     * Removed by every registration save and reset, so IDs from a previous account don't remain
     * stored after a new registration.
     */
    private static final String CLIENT_ID = "mobile.client.id";
    private static final String COMPANY_ID = "company.id";
    private static final String SPEED_DIALS = "speed.dials";

    /**
     * Every accessor opens the same private file, named after the package name, so all keys share
     * one namespace.
     */
    private static SharedPreferences get(Context context)
    {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getRegisterPhoneCountryCode(Context context)
    {
        return get(context).getString(REGISTER_PHONE_COUNTRY_CODE, "");
    }

    public static String getRegisterPhoneNumber(Context context)
    {
        return get(context).getString(REGISTER_PHONE_NUMBER, "");
    }

    /**
     * Changes only the number; the stored country code stays as it was.
     */
    public static void setRegisterPhoneNumber(Context context, String phoneNumber)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REGISTER_PHONE_NUMBER, phoneNumber);
        // The boolean result of commit is ignored, so a failed write goes unnoticed by the caller.
        editor.commit();
    }

    public static void setRegisterPhoneNumber(Context context, String countryCode, String phoneNumber)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REGISTER_PHONE_COUNTRY_CODE, countryCode);
        editor.putString(REGISTER_PHONE_NUMBER, phoneNumber);
        editor.commit();
    }

    /**
     * Stores the password in encrypted, encoded form and resets remember-me to false until the
     * next login sets it.
     */
    public static void saveRegistration(Context context, String email, String password, String phoneCountry, String phoneNumberWithoutCode)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        DESCipher cipher = new DESCipher(DESCipher.KEY);

        editor.putBoolean(REMEMBER_ME, false);
        editor.putString(EMAIL, email);
        editor.putString(PASSWORD, cipher.encryptAndEncode(password));
        editor.putString(REGISTER_PHONE_COUNTRY_CODE, phoneCountry);
        editor.putString(REGISTER_PHONE_NUMBER, phoneNumberWithoutCode);
        // just in case
        editor.remove(CLIENT_ID);
        editor.remove(COMPANY_ID);

        editor.commit();
    }

    /**
     * Unlike the credential variant, this one removes any stored password instead of writing one.
     */
    public static void saveRegistration(Context context, UserProfile data)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        DESCipher cipher = new DESCipher(DESCipher.KEY);

        editor.putBoolean(REMEMBER_ME, false);
        editor.putString(FIRST_NAME, data.firstName);
        editor.putString(LAST_NAME, data.lastName);
        editor.putString(EMAIL, data.email);
        editor.putString(REGISTER_PHONE_COUNTRY_CODE, data.phoneCountryCode);
        editor.putString(REGISTER_PHONE_NUMBER, data.phoneNumber);
        // just in case
        editor.remove(PASSWORD);
        editor.remove(CLIENT_ID);
        editor.remove(COMPANY_ID);

        editor.commit();

    }

    /**
     * Updates only profile fields; the password, remember-me flag and IDs are left as they were.
     */
    public static void saveProfileData(Context context, UserProfile data)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(FIRST_NAME, data.firstName);
        editor.putString(LAST_NAME, data.lastName);
        editor.putString(EMAIL, data.email);
        editor.putString(REGISTER_PHONE_COUNTRY_CODE, data.phoneCountryCode);
        editor.putString(REGISTER_PHONE_NUMBER, data.phoneNumber);

        editor.commit();
    }

    /**
     * Removes registration and login fields but keeps the registration ID, help desk phone, speed
     * dials, agreement flag and back-off value.
     */
    public static void resetRegistrationData(Context context)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(FIRST_NAME);
        editor.remove(LAST_NAME);
        editor.remove(REMEMBER_ME);
        editor.remove(EMAIL);
        editor.remove(PASSWORD);
        editor.remove(REGISTER_PHONE_COUNTRY_CODE);
        editor.remove(REGISTER_PHONE_NUMBER);
        // just in case
        editor.remove(CLIENT_ID);
        editor.remove(COMPANY_ID);

        editor.commit();
    }

    /**
     * Removes only the remember-me flag and password; the email and IDs stay, so the email can
     * still be shown after logout.
     */
    public static void clearLoginData(Context context)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(REMEMBER_ME);
        editor.remove(PASSWORD);
        editor.commit();
    }

    /**
     * Stores the credentials and IDs. The incoming phone number replaces the stored one only when
     * none is stored, when the stored country code does not resolve, or when the number does not
     * start with that country's phone code. For example, with code 49 stored, "495551234" keeps
     * the stored number and "5551234" replaces it. phoneNumber must be non-null whenever that last
     * check is reached.
     */
    public static void doLogin(Context context, String email, String password, boolean remember, String phoneNumber, long clientId, Long companyId)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        // the phone number may vary from login to login
        String storedPhoneNumber = preferences.getString(REGISTER_PHONE_NUMBER, "");

        DESCipher cipher = new DESCipher(DESCipher.KEY);

        editor.putBoolean(REMEMBER_ME, remember);
        editor.putString(EMAIL, email);
        editor.putString(PASSWORD, cipher.encryptAndEncode(password));

        // Save the phone number
        String phoneCode = preferences.getString(REGISTER_PHONE_COUNTRY_CODE, "");
        PhoneCountryCode.PhoneCountry country = PhoneCountryCode.getPhoneCountry(phoneCode);
        if(StringUtils.isEmpty(storedPhoneNumber) || country == null || !phoneNumber.startsWith(String.valueOf(country.getPhoneCode()))) {
            editor.putString(REGISTER_PHONE_NUMBER, phoneNumber);
        }

        editor.putLong(CLIENT_ID, clientId);
        // A null companyId leaves any company ID already stored unchanged.
        if(companyId != null)
            editor.putLong(COMPANY_ID, companyId);

        editor.commit();
    }

    /**
     * Same as the other doLogin, except that it stores the help desk phone instead of the
     * remember-me flag, which therefore keeps its earlier value.
     */
    public static void doLogin(Context context, String email, String password, String helpDeskPhone, String phoneNumber, long clientId, Long companyId)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        // the phone number may vary from login to login
        String storedPhoneNumber = preferences.getString(REGISTER_PHONE_NUMBER, "");

        DESCipher cipher = new DESCipher(DESCipher.KEY);

        editor.putString(HELP_DESK_PHONE, helpDeskPhone);
        editor.putString(EMAIL, email);
        editor.putString(PASSWORD, cipher.encryptAndEncode(password));

        // Save the phone number
        String phoneCode = preferences.getString(REGISTER_PHONE_COUNTRY_CODE, "");
        PhoneCountryCode.PhoneCountry country = PhoneCountryCode.getPhoneCountry(phoneCode);
        if(StringUtils.isEmpty(storedPhoneNumber) || country == null || !phoneNumber.startsWith(String.valueOf(country.getPhoneCode()))) {
            editor.putString(REGISTER_PHONE_NUMBER, phoneNumber);
        }

        editor.putLong(CLIENT_ID, clientId);
        if(companyId != null)
            editor.putLong(COMPANY_ID, companyId);

        editor.commit();
    }

    /**
     * Identical to clearLoginData.
     */
    public static void doLogout(Context context)
    {
        clearLoginData(context);
    }

    public static String getFirstName(Context context) {
        return get(context).getString(FIRST_NAME, "");
    }

    public static String getLastName(Context context) {
        return get(context).getString(LAST_NAME, "");
    }

    public static String getEmail(Context context) {
        return get(context).getString(EMAIL, "");
    }

    /**
     * Returns the stored encrypted, encoded form, not the plain password, and "" when none is
     * stored.
     */
    public static String getPassword(Context context) {
        return get(context).getString(PASSWORD, "");
    }

    public static void setPassword(Context context, String password)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PASSWORD, new DESCipher(DESCipher.KEY).encryptAndEncode(password));

        editor.commit();
    }

    public static boolean isRememberMe(Context context) {
        return get(context).getBoolean(REMEMBER_ME, false);
    }

    public static String getRegistrationID(Context context)
    {
        return get(context).getString(REGISTRATION_ID, "");
    }

    /**
     * The timestamp is written in the same commit as the ID, so the two always change together;
     * the log line then reads both back from storage.
     */
    public static void setRegistrationID(Context context, String registrationID)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(REGISTRATION_ID, registrationID);
        // set a timestamp indicating the update
        editor.putLong(LAST_REGISTRATION_CHANGE, System.currentTimeMillis());

        editor.commit();

        Log.d(TAG, String.format("Set the registration ID = %s (%s) / Timestamp = %s",
                registrationID, getRegistrationID(context), getLastRegistrationChange(context)));
    }

    /**
     * -1 means no client ID is stored.
     */
    public static long getClientID(Context context)
    {
        return get(context).getLong(CLIENT_ID, -1l);
    }

    public static void setClientID(Context context, long clientID)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(CLIENT_ID, clientID);

        editor.commit();
    }


    /**
     * -1 means no company ID is stored.
     */
    public static long getCompanyID(Context context)
    {
        return get(context).getLong(COMPANY_ID, -1l);
    }

    public static void setCompanyID(Context context, long companyID)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(COMPANY_ID, companyID);

        editor.commit();
    }

    /**
     * Parses the stored JSON array, skips null entries and sorts the items by idx in ascending
     * order; for example, idx values 3, 1, 2 come back as 1, 2, 3. An empty value or a parse error
     * gives an immutable empty list, so callers must not add to the result.
     */
    public static List<SpeedDialItem> getSpeedDialItems(Context context)
    {
        SharedPreferences preferences = get(context);
        String json = preferences.getString(SPEED_DIALS, "");

        if(StringUtils.isNotEmpty(json)) {
            try {

                JSONArray array = new JSONArray(new JSONTokener(json));
                List<SpeedDialItem> dials = new ArrayList<>(array.length());
                for(int i = 0; i < array.length(); i++) {
                    if(!array.isNull(i)) {
                        dials.add(new SpeedDialItem(array.getJSONObject(i)));
                    }
                }
                Collections.sort(dials, new Comparator<SpeedDialItem>() {
                    @Override
                    public int compare(SpeedDialItem s1, SpeedDialItem s2) {
                        return Integer.valueOf(s1.getIdx()).compareTo(s2.getIdx());
                    }
                });
                return dials;
            } catch (JSONException e) {
                Log.e(TAG, String.format("Could not parse the json string = %s", json));
            }
        }

        return Collections.emptyList();
    }

    /**
     * A null or empty list is stored as "", which the getter reads as no dials. A JSONException
     * from toJson skips the commit and keeps the previous value.
     */
    public static void setSpeedDialItems(Context context, List<SpeedDialItem> items)
    {
        JSONArray result = null;
        try {
            if(items != null) {
                if(!items.isEmpty()) {

                    result = new JSONArray();
                    for (SpeedDialItem item : items) {
                        result.put(item.toJson());
                    }
                }
            }

            SharedPreferences preferences = get(context);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(SPEED_DIALS, result != null ? result.toString() : "");

            editor.commit();
        } catch (JSONException e) {
            Log.e(TAG, String.format("Could not create the json string for %s", items));
        }
    }

    public static String getHelpDeskPhone(Context context)
    {
        return get(context).getString(HELP_DESK_PHONE, "");
    }

    public static void setHelpDeskPhone(Context context, String phone)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        // A null phone is stored as "", the same value the getter returns when nothing was set.
        editor.putString(HELP_DESK_PHONE, phone != null ? phone : "");

        editor.commit();
    }



    /**
     * False until setUserAgreement stores a value.
     */
    public static boolean hasUserAgreed(Context context)
    {
        return get(context).getBoolean(USER_APP_AGREEMENT, false);
    }

    public static void setUserAgreement(Context context, boolean agree)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(USER_APP_AGREEMENT, agree);

        editor.commit();
    }

    /**
     * 0 when no registration change has been recorded.
     */
    public static long getLastRegistrationChange(Context context)
    {
        return get(context).getLong(LAST_REGISTRATION_CHANGE, 0l);
    }

    /**
     * Returns 30000 until setBackOffTime stores a value.
     */
    public static long getBackOffTime(Context context)
    {
        return get(context).getLong(BACK_OFF, 30000l);
    }

    public static void setBackOffTime(Context context, long time)
    {
        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putLong(BACK_OFF, time);

        editor.commit();
    }

    /**
     * Removes the ID but records a new timestamp, so getRegistrationID returns "" while
     * getLastRegistrationChange still moves forward.
     */
    public static void clearRegistration(Context context)
    {
        Log.d(TAG, "Cleaning the cached registration data!");

        SharedPreferences preferences = get(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(REGISTRATION_ID);
        // set a timestamp indicating the update
        editor.putLong(LAST_REGISTRATION_CHANGE, System.currentTimeMillis());

        editor.commit();
    }
}
