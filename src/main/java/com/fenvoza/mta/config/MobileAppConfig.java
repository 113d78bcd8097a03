/*
 * Serves values from a properties resource on the classpath through one shared instance. The
 * resource is read once, when the class loads, and each getter falls back to a fixed default when
 * its key is absent.
 */
package com.fenvoza.mta.config;

import java.io.IOException;
import java.util.Properties;

/**
 * Holds the configurable values.
 */

public class MobileAppConfig {

    private final static Properties CONFIG = new Properties();

    private static MobileAppConfig ourInstance = new MobileAppConfig();

    static {
        try {
            CONFIG.load(
                    MobileAppConfig.class.getClassLoader().getResourceAsStream(
                            "com/fenvoza/mta/config/mobile_app_config.properties"
                    )
            );
        } catch (IOException e) {
            // A read failure ends class initialization with an error, so no getter can run without
            // a loaded config.
            throw new IllegalArgumentException("Missing RPC config", e);
        }
    }

    public static MobileAppConfig getInstance() {
        return ourInstance;
    }

    private MobileAppConfig() {
    }

    public String getSenderId() {
        return CONFIG.getProperty("gcm.sender.id", "");
    }

    public String getDBName()
    {
        return CONFIG.getProperty("mta.db.name", "mta.db");
    }

    /**
     * A missing key and a non-numeric value both give -1; for example, "30" yields 30 and "abc"
     * yields -1.
     */
    public int getMessageStorageDays()
    {
        try {
            return Integer.parseInt(
                    CONFIG.getProperty("message.storage.days", "-1"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
