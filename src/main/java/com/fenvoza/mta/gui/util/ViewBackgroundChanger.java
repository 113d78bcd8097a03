package com.fenvoza.mta.gui.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

/**
 * This is an utility class to handle view's background.
 */
public final class ViewBackgroundChanger {
    private static final String TAG = ViewBackgroundChanger.class.getSimpleName();

    /**
     * The default constructor.
     */
    private ViewBackgroundChanger() {
        // To prevent anyone to instantiate
    }

    /**
     * This function will registers a layout inflater for the Android menu button to change the background color to a desired value.
     *
     * @param inflater the inflater to use.
     * @param background the background color value.
     */
    public static void setMenuBackgroundColor(LayoutInflater inflater, final int background) {
        Log.d(TAG,"Enterting setMenuBackGround");
        final LayoutInflater originalInflater = inflater;
        // An inflater accepts only one factory; setting a second throws IllegalStateException.
        // Returning null from the factory lets the inflater create the view itself.
        inflater.setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Only the menu item view, matched by its full class name, is intercepted.
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) { //$NON-NLS-1$
                    try {
                        // The name is already fully qualified, so no prefix is passed.
                        final View view = originalInflater.createView(name, null, attrs);
                        // The color is applied on a later pass of this thread's message loop,
                        // after the view has been created and set up. The Handler needs a Looper
                        // on the calling thread.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setBackgroundColor(background);
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                        // Failures are logged, and returning null falls back to default inflation.
                        Log.e(TAG, e.getMessage(), e);
                        return null;
                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, e.getMessage(), e);
                        return null;
                    }
                }
                return null;
            }
        });
    }
}
