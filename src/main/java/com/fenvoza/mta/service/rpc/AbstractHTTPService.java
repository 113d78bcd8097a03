/*
 * Holds a base URL and one HTTP client that subclasses reuse for every request they make. The URL
 * comes from the caller or, when absent, from the json.rpc.url key of a classpath properties
 * resource.
 */
package com.fenvoza.mta.service.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractHTTPService
{
    protected String httpUrl;
    protected DefaultHttpClient httpClient;

    protected AbstractHTTPService()
    {
        this(getDefaultUrl());
    }

    protected AbstractHTTPService(String httpUrl)
    {
        // A null argument falls back to the configured default, so passing null behaves like the
        // no-argument constructor.
        this.httpUrl = httpUrl != null ? httpUrl : getDefaultUrl();
        httpClient = new DefaultHttpClient();
    }

    public static String getDefaultUrl()
    {
        Properties properties = new Properties();
        try (InputStream in = AbstractHTTPService.class.getClassLoader()
                .getResourceAsStream("com/fenvoza/mta/service/rpc/rpc.properties"))
        {
            properties.load(in);
            // A missing key and a failed read both surface as IllegalArgumentException, so
            // construction fails instead of keeping a null URL.
            if (!properties.containsKey("json.rpc.url"))
            {
                throw new IllegalArgumentException("Missing Url definition! " + properties.toString());
            }
            return properties.getProperty("json.rpc.url");
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Missing RPC config", e);
        }
    }
}
