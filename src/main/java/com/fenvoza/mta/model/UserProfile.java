/*
 * Holds the user's contact details as entered, with the country kept as its display text rather
 * than a numeric code. getConcatenatedPhoneNumber turns that text back into a dialling prefix
 * through PhoneCountryCode.
 */
package com.fenvoza.mta.model;

import com.fenvoza.mta.phone.PhoneCountryCode;

public class UserProfile {

    public String email;
    public String firstName;
    public String lastName;
    public String phoneCountryCode;
    public String phoneNumber;
    public int appId;

    public UserProfile() {
    }

    /**
     * Leaves appId at 0.
     */
    public UserProfile(String email, String firstName, String lastName,
                       String phoneCountryCode, String phoneNumber) {
        this(email, firstName, lastName, phoneCountryCode, phoneNumber, 0);
    }

    public UserProfile(String email, String firstName, String lastName,
                       String phoneCountryCode, String phoneNumber, int appId) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneCountryCode = phoneCountryCode;
        this.phoneNumber = phoneNumber;
        this.appId = appId;
    }

    public String getConcatenatedPhoneNumber() {
        // The stored country must match one of the display forms PhoneCountry renders; if none
        // matches, the number comes back without a prefix. For example, phone code 44 with number
        // 2071234567 gives 442071234567.
        PhoneCountryCode.PhoneCountry pc = PhoneCountryCode.getPhoneCountry(phoneCountryCode);
        return (pc != null ? pc.getPhoneCode() : "") + phoneNumber;
    }
}
