/*
 * Checks the main screen without logging in: tab buttons switch the view flipper and title, hint
 * buttons show toasts, the about tab shows version and device data, and missing runtime
 * permissions are requested on launch. The last test builds an ImageLabelView outside any
 * activity, draws it on a bitmap canvas and reads the recorded text draws.
 */
package com.fenvoza.mta.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import com.fenvoza.mta.AppTest;
import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.gui.view.ImageLabelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

/** Jobs 2 (tabs and hints), 16 (about) and 18 (permissions), and the labelled image view. */
public class MainScreenTest extends AppTest {

    @Test
    public void tabButtonsSwitchTheFlipperAndTitle() {
        launch();
        // The message and dialogue buttons start disabled; after the loop the message button must
        // be enabled.
        assertFalse(main.findViewById(R.id.btn_message).isEnabled());
        assertFalse(main.findViewById(R.id.btn_dialogue).isEnabled());
        // Each row holds a button, the flipper index it must show and the resource of the expected
        // title.
        int[][] tabs = {{R.id.btn_settings, 3, R.string.titleSettings}, {R.id.btn_message, 1, R.string.titleMessage},
                {R.id.btn_dialogue, 2, R.string.titleDialogue}, {R.id.btn_about, 4, R.string.titleAbout},
                {R.id.btn_checkin, 5, R.string.titleCheckIn}};
        for (int[] tab : tabs) {
            click(tab[0]);
            assertEquals(tab[1], shownTab());
            assertEquals(string(tab[2]), title());
            assertTrue(main.findViewById(tab[0]).isSelected());
        }
        assertTrue(main.findViewById(R.id.btn_message).isEnabled());
    }

    @Test
    public void hintButtonsShowTheirHints() {
        launch();
        click(R.id.btnHintEmail);
        assertEquals(string(R.string.hintEmail), toast());
        click(R.id.btnHintPassword);
        assertEquals(string(R.string.hintPassword), toast());
    }

    @Test
    public void aboutTabShowsVersionPhoneAndDevice() {
        // Stored before launch, so the about tab reads it when the screen is built.
        Preference.setRegisterPhoneNumber(app, "15112345678");
        launch();
        click(R.id.btn_about);
        assertEquals("3.0.0", text(R.id.txtVersion));
        assertEquals("15112345678", text(R.id.txtPhoneNumber));
        assertEquals(Build.MODEL, text(R.id.txtModel));
        assertEquals(Build.VERSION.RELEASE, text(R.id.txtFirmware));
        assertEquals(Build.BOARD, text(R.id.txtBoard));
        assertEquals(Build.DEVICE, text(R.id.txtDevice));
        assertEquals(Build.ID, text(R.id.txtId));
    }

    @Test
    public void missingPermissionsAreRequestedAndTheResultShown() {
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // With neither permission granted, both are asked for in a single request, location first.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
        // The result is delivered by hand, with location granted and phone denied; the toast joins
        // both outcomes with "; ".
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Location granted!; Permission Phone denied!", toast());
    }

    @Test
    public void onlyTheMissingPermissionIsRequested() {
        // With location already granted, only phone state is left to request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void imageLabelViewFromALayoutFitsAndColoursItsLabelAndCounter() {
        // An empty attribute set runs the layout constructor with no custom attributes.
        ImageLabelView view = new ImageLabelView(app, Robolectric.buildAttributeSet().build());
        // UNSPECIFIED lets the view choose its own size. The view is measured again after the
        // label is set, so the final size includes the text.
        int wrap = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(wrap, wrap);
        view.setLabelAndCounter("Messages", 3);
        view.measure(wrap, wrap);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Text events come in draw order: the counter is drawn before the label.
        ShadowCanvas.TextHistoryEvent counter = shadowOf(canvas).getDrawnTextEvent(0);
        ShadowCanvas.TextHistoryEvent label = shadowOf(canvas).getDrawnTextEvent(1);
        assertEquals(app.getResources().getColor(R.color.red), counter.paint.getColor());
        assertEquals(app.getResources().getColor(R.color.light_blue), label.paint.getColor());
        assertTrue(label.paint.getTextSize() > 0);
        // The width is the label's text width truncated to int plus 16: a label measuring 50.7
        // pixels gives 66.
        assertEquals((int) label.paint.measureText("Messages") + 16, view.getMeasuredWidth());
    }
}
