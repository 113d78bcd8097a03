package com.fenvoza.mta.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a company with all properties.
 */
public class Company extends Json {

    /**
     * The property name of the property jar which holds the companies foreground property.
     */
    public static final String PROPERTY_KEY_FOREGROUND = "foreground";
    
    /**
     * The property name of the property jar which holds the companies background property.
     */
    public static final String PROPERTY_KEY_BACKGROUND = "background";

    /**
     * The property name of the property jar which holds the companies highlight property.
     */
    public static final String PROPERTY_KEY_HIGHLIGHT = "highlight";
    
    /**
     * The property name of the property jar which holds the companies banner property.
     */
    public static final String PROPERTY_KEY_BANNER = "banner";
    
    /**
     * The property name of the property jar which holds the companies soschannel property.
     */
    public static final String PROPERTY_KEY_SOS_CHANNEL = "soschannel";

    /**
     * The json name for a property name.
     */
    private static final String PROPERTY_NAME = "Propertyname";

    /**
     * The json name for a property value.
     */
    private static final String PROPERTY_VALUE = "Propertyvalue";

    /**
     * The internal variable used for the ID.
     */
    private Long id;

    /**
     * The internal variable used for the name of this company.
     */
    private String name;

    /**
     * The date when the company profile is changed.
     */
    private DateWrapper lastModified;

    /**
     * This ID is related to the external system.
     */
    private String externalID;

    /**
     * The used profiles of the client.
     */
    private Map<String, String> profiles;

    /**
     * Empty constructor.
     */
    public Company() {
    }

    /**
     * The constructor used to recreate a Company.
     * 
     * @param json the source of the object.
     * 
     * @throws JSONException in case of a JSON library issue.
     */
    public Company(JSONObject json) throws JSONException {
        // A null JSON leaves every field null, profiles included, while a missing profile list
        // gives an empty map.
        if (json != null) {
            // Lookups are exact, so the key case here ("CompanyId", "ExternalId") must match the
            // JSON.
            id = getLong(json, "CompanyId");
            name = getString(json, "Companyname");
            lastModified = getDate(json, "Edited");
            externalID = getString(json, "ExternalId");

            JSONArray profilesArray = getArray(json, "CompanyProfileList");
            if (profilesArray != null) {
                // Presized to the array length. Entries that are JSON null or lack "Propertyname"
                // are skipped.
                profiles = new HashMap<String, String>(profilesArray.length());
                for (int i = 0; i < profilesArray.length(); i++) {
                    if (!profilesArray.isNull(i)) {
                        JSONObject profile = profilesArray.getJSONObject(i);
                        if (profile.has(PROPERTY_NAME)) {
                            // A repeated property name keeps the last value.
                            profiles.put(getString(profile, PROPERTY_NAME), getString(profile, PROPERTY_VALUE));
                        }
                    }
                }
            } else {
                // Collections.emptyMap is immutable, so entries cannot be added to it; setProfiles
                // replaces the map instead.
                profiles = Collections.emptyMap();
            }
        }
    }

    /**
     * The getter for the ID.
     * 
     * @return the Company ID.
     */
    public Long getId() {
        return id;
    }

    /**
     * The setter for the ID.
     * 
     * @param id the new ID of this company.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The getter for the profiles related to the user.
     * 
     * @return all profiles.
     */
    public Map<String, String> getProfiles() {
        // Returned without copying, so changes by the caller show up in this company.
        return profiles;
    }

    /**
     * The setter for the profiles of the client.
     * 
     * @param profiles the new profiles object.
     */
    public void setProfiles(Map<String, String> profiles) {
        this.profiles = profiles;
    }

    /**
     * The getter for the name of the company.
     * 
     * @return the company name.
     */
    public String getName() {
        return name;
    }

    /**
     * The setter for the name of the company.
     * 
     * @param name the desired value changing the original one. 
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The getter for the modification date.
     * 
     * @return the last edit time.
     */
    public DateWrapper getLastModified() {
        return lastModified;
    }

    /**
     * The setter for the modification date property. 
     * 
     * @param lastModified the modification date value.
     */
    public void setLastModified(DateWrapper lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * The getter for the external ID string.
     * 
     * @return the external ID string.
     */
    public String getExternalID() {
        return externalID;
    }

    /**
     * The setter for the external ID string.
     * 
     * @param externalID the new external ID. 
     */
    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

}
