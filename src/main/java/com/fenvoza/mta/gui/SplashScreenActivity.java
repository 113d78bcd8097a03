/*
 * Shows a splash layout for 1500 ms and then opens AmadeusMainActivity, asking IMSService for a
 * mobile data update on each creation. The delayed start is a Runnable posted to a Handler. The
 * overridden finish cancels that Runnable and opens the main activity at once, while
 * startMainActivity closes this activity through the base finish. A static flag skips the splash
 * entirely.
 */
package com.fenvoza.mta.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.service.ims.IMSService;

public class SplashScreenActivity extends Activity {

  private static final String TAG = SplashScreenActivity.class.getSimpleName();
  
  /**
   * When true, onCreate skips the splash layout and hands over to the main activity at once.
   */
  public static boolean appIsRunning = false;

  protected static final int SPLASH_TIME = 1500;
  protected static final int ANIMATION_TIME = 5000;

  private Runnable action;
  private Handler handler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The update is requested before the appIsRunning check, so each creation of this activity
    // asks for one.
    IMSService.runIntentInService(this, new Intent("com.fenvoza.mta.ims.intent.update.mobile.data"));
    
    if (appIsRunning) {
      finish();
      return;
    }
    setContentView(R.layout.amadeus_splash_screen);
       
    action = new Runnable() {
      public void run() {
        SplashScreenActivity.this.startMainActivity();
      }
    };

    // The handler was created on the UI thread along with the activity, so startMainActivity runs
    // there after SPLASH_TIME.
    handler.postDelayed(action, SPLASH_TIME);
  }

  /**
   * Any call to finish, including the appIsRunning path and default back handling, cancels the
   * pending delayed start and opens the main activity immediately. On the appIsRunning path,
   * action is still null.
   */
  @Override
  public void finish() {
    if (action != null) {
      handler.removeCallbacks(action);
    }
    startMainActivity();
  }

  private void startMainActivity() {
	    startActivity(new Intent(this, AmadeusMainActivity.class));
	    // Calls the base finish directly, because the overridden finish would start the main
	    // activity a second time.
	    super.finish();
  }

  
  /**
   * Returns the installed versionName, or "Unknown" when the package manager cannot find this
   * package.
   */
  private String getVersion() {
    String version = "Unknown";
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 
          PackageManager.GET_CONFIGURATIONS);
      version = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(TAG, "Could not evaluate the application version!", e);
    }
    return version;
  }

  /**
   * Rotates a view about the Y axis between two angles while moving it along the camera's Z axis.
   */
  private class Rotate3dAnimation extends Animation {
      private final float fromDegrees;
      private final float toDegrees;
      private float centerX;
      private float centerY;
      private final float depthZ;
      private final boolean reverse;
      private Camera camera;

      private Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
              boolean reverse) {
          this.fromDegrees = fromDegrees;
          this.toDegrees = toDegrees;
          this.centerX = centerX;
          this.centerY = centerY;
          this.depthZ = depthZ;
          this.reverse = reverse;
          logIt();
      }

      private void logIt() {
        Log.d(TAG, String.format("Rotate3dAnimation: fromDegrees = %s / toDegrees = %s / centerX = %s / centerY = %s / depthZ = %s / reverse = %s", 
            fromDegrees, toDegrees, centerX, centerY, depthZ, reverse));
      }
      
      @Override
      public void initialize(int width, int height, int parentWidth, int parentHeight) {
          super.initialize(width, height, parentWidth, parentHeight);
          Log.d(TAG, String.format("Initialize: width = %s / height = %s / parentWidth = %s / parentHeight = %s",
              width, height, parentWidth, parentHeight));
          camera = new Camera();
          // A zero centre is replaced by the view's middle, so a width of 320 gives a centerX of
          // 160.
          if (centerX == 0.0f) {
            centerX = width / 2.0f;
          }

          if (centerY == 0.0f) {
            centerY = height / 2.0f;
          }
          logIt();
      }

      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
          // The angle changes linearly, so rotating from 0 to 90 degrees gives 45 at an
          // interpolatedTime of 0.5.
          final float animation = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
          final Matrix matrix = t.getMatrix();

          camera.save();
          // With reverse, the depth grows from 0 to depthZ; otherwise it shrinks from depthZ to 0.
          if (reverse) {
              camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
          } else {
              camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
          }
          camera.rotateY(animation);
          camera.getMatrix(matrix);
          camera.restore();

          // Moving the pivot to the origin before the rotation and back after it makes the view
          // turn about (centerX, centerY) rather than its top-left corner.
          matrix.preTranslate(-centerX, -centerY);
          matrix.postTranslate(centerX, centerY);
      }
  }
}
