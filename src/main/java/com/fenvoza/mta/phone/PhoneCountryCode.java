/*
 * Loads a comma-separated table of countries and their dialling codes from a classpath resource
 * once, when the class initializes, and keeps it as a sorted read-only list. Lookups scan that
 * list either by country code or by the display text a PhoneCountry renders. A UI can therefore
 * store the chosen row's text and later map it back to the country. Because the table is built in
 * a static initializer, any read or parse error makes the class itself fail to load.
 */
package com.fenvoza.mta.phone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhoneCountryCode {

    /**
     * Tie-breaker: among countries sharing a dialling code, this one sorts first.
     */
    private static final String US = "US";
    /**
     * Sorted by dialling code and never changed after class initialization.
     */
    protected static final List<PhoneCountry> countryCodes;

    static {
        BufferedReader in = null;
        try {
            List<PhoneCountry> codes = new ArrayList<PhoneCountry>(300);
            String line;
            in = new BufferedReader(new InputStreamReader(PhoneCountryCode.class.getResourceAsStream("phoneCountryCodes.txt")));
            while(null != (line = in.readLine())) {
                // Fields are name, code, ISO3 code, phone code and an optional additional phone.
                // String.split drops trailing empty fields, so a line ending in a comma yields
                // four values.
                String[] values = line.split(",");
                PhoneCountry pc = null;
                // A non-blank fifth field selects the five-argument form. Any other line with four
                // or more fields uses only the first four, and lines with three or fewer fields
                // are skipped. A non-numeric phone code throws NumberFormatException.
                if(values.length == 5 && null != values[4] && values[4].trim().length() > 0) {
                    pc = new PhoneCountry(values[0], values[1], values[2], Integer.parseInt(values[3]), Integer.parseInt(values[4]));     
                } else if(values.length > 3) {
                    pc = new PhoneCountry(values[0], values[1], values[2], Integer.parseInt(values[3]));                
                }
                if(null != pc) {
                    codes.add(pc); 
                }
            }
            // Sorts by ascending dialling code; equal codes put US first and order the rest by
            // code. For example, (1, CA), (1, US) and (7, AB) sort as US, CA, AB.
            Collections.sort(codes, new Comparator<PhoneCountry>() {
                @Override
                public int compare(PhoneCountry lhs, PhoneCountry rhs) {
                    boolean firstIs = lhs.phoneCode <= rhs.phoneCode;
                    boolean secondIs = lhs.phoneCode >= rhs.phoneCode;
                    int res = 0;
                    if(firstIs) {
                        if(lhs.phoneCode < rhs.phoneCode) {
                            res = -1;
                        } else {
                            // Both sides share a dialling code here, so a US entry on the left
                            // wins.
                            if(US.equals(lhs.code)){
                                res = -1;
                            } else {
                                if(!US.equals(rhs.code)){
                                    res = lhs.code.compareTo(rhs.code);
                                } else {
                                    res = 1;
                                }
                            }
                        }
                    } else {
                        if(secondIs) {
                            if(lhs.phoneCode > rhs.phoneCode) {
                                res = 1;
                            } else {
                                if(US.equals(rhs.code)){
                                    res = 1;
                                } else {
                                    if(!US.equals(lhs.code)){
                                        res = lhs.code.compareTo(rhs.code);
                                    } else {
                                        res = -1;
                                    }
                                }
                            }
                        }
                    }
                    return res;
                }
            });
            countryCodes = Collections.unmodifiableList(codes);
        } catch (Exception ex) {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError on
            // first use, and the class then stays unusable.
            throw new IllegalStateException("Could not parse the phone country code table!", ex);
        } finally {
            if(null != in) {
                // A close failure is ignored, since by then the table is either built or has
                // already failed.
                try { in.close(); } catch (IOException e) { }
            }
        }
    }

    /**
     * Uses the locale's country; for example, Locale.US gives "US".
     */
    public static PhoneCountry getPhoneCode(Locale loc) {
        return getPhoneCode(loc.getCountry());
    }

    /**
     * Exact, case-sensitive match on the code field. Returns the first entry in sorted order, or
     * null when nothing matches or the argument is null.
     */
    public static PhoneCountry getPhoneCode(String countryCode) {
        if(null != countryCode) {
            for(PhoneCountry pc: countryCodes) {
                if(pc.getCode().equals(countryCode)) {
                    return pc;
                }
            }
        }
        return null;
    }

    /**
     * Accepts either display form. For example, an entry with phone code 44, name Foo and code FO
     * matches "44 - Foo (FO)" or "Foo (44)". Returns null if nothing matches.
     */
    public static PhoneCountry getPhoneCountry(String phoneCountry) {
        if(null != phoneCountry) {
            for(PhoneCountry pc: countryCodes) {
                if(pc.toString().equals(phoneCountry) || pc.toStringOldVersion().equals(phoneCountry)) {
                    return pc;
                }
            }        
        }
        return null;
    }
    
    /**
     * Returns a new mutable list in the same sorted order, holding the same PhoneCountry
     * instances, so setters called on them change what the lookups see.
     */
    public static List<PhoneCountry> getAvailablePhoneCountryCodes() {
        List<PhoneCountry> codes = new ArrayList<PhoneCountry>(countryCodes.size());
        for(PhoneCountry pc: countryCodes) {
            codes.add(pc);
        }
        return codes;
    }
    
    /**
     * Static access only.
     */
    private PhoneCountryCode() { }

    public static class PhoneCountry {

        private String name;
        private String code;
        private String iso3Code;
        private int phoneCode;
        /**
         * Null when the table line had no fifth field.
         */
        private Integer additionalPhone;

        public PhoneCountry(String name, String code, String iso3Code, int phoneCode) {
            this.name = name;
            this.code = code;
            this.iso3Code = iso3Code;
            this.phoneCode = phoneCode;
            this.additionalPhone = null;
        }

        public PhoneCountry(String name, String code, String iso3Code, int phoneCode, int additionalPhone) {
            this.name = name;
            this.code = code;
            this.iso3Code = iso3Code;
            this.phoneCode = phoneCode;
            this.additionalPhone = additionalPhone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getIso3Code() {
            return iso3Code;
        }

        public void setIso3Code(String iso3Code) {
            this.iso3Code = iso3Code;
        }

        public int getPhoneCode() {
            return phoneCode;
        }

        public void setPhoneCode(int phoneCode) {
            this.phoneCode = phoneCode;
        }

        public Integer getAdditionalPhone() {
            return additionalPhone;
        }

        public void setAdditionalPhone(Integer additionalPhone) {
            this.additionalPhone = additionalPhone;
        }

        @Override
        public String toString() {
            // getPhoneCountry matches this text, so changing the format stops it from matching
            // values saved in the current form.
            return phoneCode + " - " + name + " ("+code+")";
        }

        /**
         * Older display form, still matched by getPhoneCountry.
         */
        public String toStringOldVersion() {
            return name + " ("+phoneCode+")";
        }
    }
}
