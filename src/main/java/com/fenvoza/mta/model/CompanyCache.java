package com.fenvoza.mta.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageButton;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.util.BannerUtil;

/**
 * Singleton class for the company object. During the application lifecycle, the selected company (if any) is stored
 * inside this class.
 */
public class CompanyCache {
    /**
     * The singleton instance.
     */
    private static final CompanyCache INSTANCE = new CompanyCache();

    /**
     * The reference of the company object.
     */
    private Company company;

    /**
     * The getter function of the instance. Using it you have the internal instance not a new one.
     * @return the singleton instance of the cache.
     */
    public static CompanyCache getInstance() {
        // One instance, created when the class loads; the stored company is shared by every
        // caller.
        return INSTANCE;
    }

    /**
     * Update method to change the company of this cache.
     * 
     * @param company the new company instance.
     */
    public void setCompany(Company company) {
        this.company = company;
    }
    
    /**
     * The getter of the profile.
     * 
     * @param key value of the profile key to return.
     * @return the value of the profile.
     */
    private String getProfileValue(String key) {
        // Null when no company is set, when the company has no profiles, or when the key is
        // absent.
        return company != null ?
                company.getProfiles() != null ? company.getProfiles().get(key) : null
                :null;
    }
    
    /**
     * Helper function to get the background color from the used company.
     * 
     * @param resources the resources for the default color.
     * 
     * @return the parsed background color or the default value. 
     */
    public int getBackground(Resources resources) {
        String background = getProfileValue(Company.PROPERTY_KEY_BACKGROUND);

        if (background != null) {
            // Profile colors are stored without "#", e.g. "FF0000" becomes "#FF0000". A value
            // Color.parseColor cannot read throws IllegalArgumentException.
            return Color.parseColor("#" + background); //$NON-NLS-1$
        } else {
            return resources.getColor(R.color.background);
        }
    }

    /**
     * Helper function to get the foreground color from the used company.
     * 
     * @param resources the resources for the default color.
     * 
     * @return the parsed foreground color or the default value. 
     */
    public int getForeground(Resources resources) {
        String foreground = getProfileValue(Company.PROPERTY_KEY_FOREGROUND);

        if (foreground != null) {
            return Color.parseColor("#" + foreground); //$NON-NLS-1$
        } else {
            return resources.getColor(R.color.foreground);
        }
    }

    /**
     * Helper function to get the highlight color from the used company.
     * 
     * @param resources the resources for the default color.
     * 
     * @return the parsed highlight color or the default light blue value. 
     */
    public int getHighlight(Resources resources) {
        String highlight = getProfileValue(Company.PROPERTY_KEY_HIGHLIGHT);
        if (highlight != null) {
            return Color.parseColor("#" + highlight); //$NON-NLS-1$
        } else {
            return resources.getColor(R.color.light_blue);
        }
    }
    
    /**
     * Helper function to get the correct company logo/banner to display.
     * 
     * @param ctx the current context of the caller.
     * @param button the button to set the image.
     */
    public void changeBanner(Context ctx, ImageButton button) {
        // The background is always set. The image is replaced only when a company is set and its
        // banner decodes to a bitmap; otherwise the button keeps its current image.
        button.setBackgroundColor(getBackground(ctx.getResources()));
        button.setFocusable(false);

        if (company != null) {
            Bitmap bitmap = BannerUtil.getBannerAsBitmap(ctx, getProfileValue(Company.PROPERTY_KEY_BANNER));
            if (bitmap != null) {
                button.setImageBitmap(bitmap);
            }
        }
    }
}
