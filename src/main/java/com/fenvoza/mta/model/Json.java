/*
 * Static helpers that read one field from a JSONObject for the model classes' parsing
 * constructors, returning a default instead of failing when the key is absent: null for strings,
 * dates, arrays and objects, 0 for numbers and false for booleans. A key that is present but holds
 * a value of the wrong type still makes org.json throw JSONException.
 */
package com.fenvoza.mta.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Json {
    protected static String getString(JSONObject src, String fldName) throws JSONException {
        return src.has(fldName) ? src.getString(fldName) : null;
    }

    protected static int getInt(JSONObject src, String fldName) throws JSONException {
        return src.has(fldName) ? src.getInt(fldName) : 0;
    }

    protected static long getLong(JSONObject src, String fldName) throws JSONException {
        return src.has(fldName) ? src.getLong(fldName) : 0L;
    }

    protected static double getDouble(JSONObject src, String fldName) throws JSONException {
        return src.has(fldName) ? src.getDouble(fldName) : 0D;
    }
    
    protected static boolean getBoolean(JSONObject src, String fldName) throws JSONException {
        return src.has(fldName) ? src.getBoolean(fldName) : false;
    }

    /**
     * A present value is read as a string and wrapped in a new DateWrapper, which does the
     * parsing.
     */
    protected static DateWrapper getDate(JSONObject src, String fldName) throws JSONException {
        return src.has(fldName) ? new DateWrapper(src.getString(fldName)) : null;
    }

    protected static JSONArray getArray(JSONObject src, String fldName) throws JSONException {
        return src.has(fldName) ? src.getJSONArray(fldName) : null;
    }

    protected static JSONObject getObject(JSONObject src, String fldName) throws JSONException {
        return src.has(fldName) ? src.getJSONObject(fldName) : null;
    }
}
