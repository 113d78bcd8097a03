package com.fenvoza.mta.gui.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.fenvoza.mta.amadeus.R;

/**
 * Utility class to handle the UI specific issues.
 */
public final class ViewHelper {

    /**
     * Default constructor. 
     */
    private ViewHelper() {
        // To prevent instantiation
    }
    
    /**
     * Helper method to create the application name with highlighted letters at fixed positions.
     * 
     * @param ctx the context to load the string. The context is the UI context.
     * 
     * @return the nice looking string based on the original. 
     */
    public static SpannableString getFormattedAppName(Context ctx) {
        SpannableString amm = new SpannableString(ctx.getString(R.string.amm));
        
        // Colors the single characters at indices 0, 8 and 15. The string must be at least 16
        // characters long, or setSpan throws IndexOutOfBoundsException.
        amm.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.ama)), 0, 1, 0);
        amm.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.ama)), 8, 9, 0);
        amm.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.ama)), 15, 16, 0);
        
        return amm;
    }

}
