/*
 * Account flows driven through the real screens: registration, login, forgot password, password
 * change, phone number and logout. Each flow is checked against what the UI shows and against what
 * the ImsServer or Preference stores. Registration runs in its own activity, built from the intent
 * the main screen starts; the other flows work on the main activity and its settings dialogs.
 * Failures are produced by editing or stopping the server, and each test that stops it starts it
 * again before the test ends.
 */
package com.fenvoza.mta.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvoza.mta.AppTest;
import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.config.Preference;
import com.fenvoza.mta.crypto.DESCipher;
import com.fenvoza.mta.phone.PhoneCountryCode;
import com.fenvoza.mta.service.db.DatabaseService;

import imsserver.ImsServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3 (register), 4 (login), 5 (forgot password), 6 (change password), 7 (phone number), 9 (logout). */
public class AccountTest extends AppTest {

    private AmadeusRegistrationActivity registration;
    private Intent registrationIntent;

    /**
     * Opens the main screen, taps new user and builds the registration activity from the recorded
     * intent. The intent is kept so a result can be delivered back to main later.
     */
    private ActivityController<AmadeusRegistrationActivity> openRegistration() {
        launch();
        click(R.id.viewNewUser);
        registrationIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<AmadeusRegistrationActivity> form =
                Robolectric.buildActivity(AmadeusRegistrationActivity.class, registrationIntent).setup();
        registration = form.get();
        return form;
    }

    private void register(String email, String password, String country, String phone) {
        ((EditText) registration.findViewById(R.id.editEmail)).setText(email);
        ((EditText) registration.findViewById(R.id.editPassword)).setText(password);
        ((EditText) registration.findViewById(R.id.editConfirmPassword)).setText(password);
        // Selected by ISO country code, not by position, so a change in list order does not affect
        // the test.
        select((Spinner) registration.findViewById(R.id.spPhoneCountryCode), country);
        ((EditText) registration.findViewById(R.id.editPhone)).setText(phone);
        registration.findViewById(R.id.btnRegistration).performClick();
        idle();
    }

    /**
     * Scans every item and selects each match, so the last match wins. With no match the selection
     * stays as it was, and the test only fails later, in its assertions.
     */
    private static void select(Spinner spinner, String countryCode) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((PhoneCountryCode.PhoneCountry) spinner.getItemAtPosition(i)).getCode().equals(countryCode)) {
                spinner.setSelection(i);
            }
        }
    }

    @Test
    public void newUserRegistersAndReturnsToHome() throws Exception {
        openRegistration();
        register("nora@example.com", "Journey7", "DE", "1701234567");
        assertEquals(string(R.string.registration_success), dialogMessage());
        // The stored number is the country's calling code followed by the typed digits: DE gives
        // 49, so 1701234567 becomes 491701234567.
        assertEquals("491701234567", ims.account("nora@example.com").getString("Phonenumber"));
        // optString instead of getString, so a missing password gives an empty string and a
        // readable assertion failure rather than a JSONException.
        assertEquals("Journey7", ims.account("nora@example.com").optString("Password"));
        assertEquals("nora@example.com", Preference.getEmail(app));

        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(registration.isFinishing());
        // Pressing OK on the success dialog finishes the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        // Switches to settings first, so the return to tab 0 is shown to come from the delivered
        // result and not from the starting state.
        click(R.id.btn_settings);
        shadowOf(main).receiveResult(registrationIntent, Activity.RESULT_OK, null);
        assertEquals(0, shownTab());
    }

    @Test
    public void registrationShowsValidationAndServerOutcomes() throws Exception {
        openRegistration();
        // An invalid address is rejected inside the app, and the server holds no account for it
        // afterwards.
        register("not-an-address", "Journey7", "DE", "1701234567");
        assertTrue(dialogMessage().contains(string(R.string.errInvalidEmail)));
        assertEquals(null, ims.account("not-an-address"));

        // EMAIL already exists in the server data, so the server refuses a second registration for
        // it.
        register(EMAIL, "Journey7", "DE", "1701234567");
        assertEquals(string(R.string.err_already_registered), dialogMessage());

        ims.stop();
        // With the server stopped, every "AMADEUS" in the data file becomes "OTHER", and a new
        // server is started on that file, so registration now gets the unknown-company-code error.
        Files.write(data, new String(Files.readAllBytes(data)).replace("\"AMADEUS\"", "\"OTHER\"").getBytes());
        ims = new ImsServer(data);
        ims.start();
        register("otto@example.com", "Journey7", "DE", "1701234567");
        assertEquals(string(R.string.err_unknown_company_code), dialogMessage());

        ims.stop();
        // With the server down, the call fails and the generic server error is shown.
        register("paul@example.com", "Journey7", "DE", "1701234567");
        assertEquals(string(R.string.err_server), dialogMessage());
        ims.start();
    }

    @Test
    public void loginStoresCredentialsCompanyAndBanner() throws Exception {
        launch();
        ((CheckBox) main.findViewById(R.id.chkRemember)).setChecked(true);
        login(EMAIL, PASSWORD);
        assertEquals(1, shownTab());
        assertEquals(EMAIL, Preference.getEmail(app));
        // The password is stored encrypted, so the expected value is computed with the same cipher
        // and key.
        assertEquals(new DESCipher(DESCipher.KEY).encryptAndEncode(PASSWORD), Preference.getPassword(app));
        assertTrue(Preference.isRememberMe(app));
        assertEquals(ims.account(EMAIL).getLong("MobileclientID"), Preference.getClientID(app));
        // The company must also be in the local company table with its name, which shows that
        // login copies it into the database.
        assertEquals(7, Preference.getCompanyID(app));
        assertEquals("Amadeus Travel Services", DatabaseService.instance(app).getCompanyDAO().retrieveCompany(7).getName());
        // The banner is saved in the app's private images directory; a length above zero shows it
        // was downloaded and written.
        assertTrue(new File(app.getDir("images", Context.MODE_PRIVATE), "amadeus.png").length() > 0);
        assertEquals(Preference.getRegistrationID(app), ims.account(EMAIL).getString("Devicetoken"));
    }

    @Test
    public void loginFailuresShowTheirDialogs() throws Exception {
        launch();
        // Each row is email, password and expected dialog message. The loop reuses one main
        // screen, so every failed login must leave the home tab shown for the next try.
        String[][] cases = {{"nobody@example.com", PASSWORD, string(R.string.err_not_registered)},
                {"newcomer@example.com", "Welcome2024", string(R.string.err_not_activated)},
                {EMAIL, "Wrong2024", string(R.string.err_wrong_pwd)}};
        for (String[] failure : cases) {
            login(failure[0], failure[1]);
            assertEquals(failure[2], dialogMessage());
            assertEquals(0, shownTab());
        }
        ims.stop();
        login(EMAIL, PASSWORD);
        assertEquals(string(R.string.err_server), dialogMessage());
        // After a failed login no password is kept; Preference gives an empty string here, not
        // null.
        assertEquals("", Preference.getPassword(app));
        ims.start();
    }

    @Test
    public void forgotPasswordSendsANewOne() throws Exception {
        launch();
        type(R.id.editEmail, EMAIL);
        // Forgot password uses the address in the email field and asks for confirmation before
        // calling the server.
        click(R.id.txtForgotPassword);
        assertEquals(string(R.string.dlgPasswordMessage), dialogMessage());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.forgot_pwd_success), dialogMessage());
        // Only checks that the server's password changed, because the new value is generated by
        // the server.
        assertNotEquals(PASSWORD, ims.account(EMAIL).getString("Password"));

        // An account that is not activated gets the not-activated error instead.
        type(R.id.editEmail, "newcomer@example.com");
        click(R.id.txtForgotPassword);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.err_not_activated), dialogMessage());
    }

    private AlertDialog openSettingsDialog(int view) {
        click(R.id.btn_settings);
        click(view);
        return dialog();
    }

    /**
     * Fills in the current password, the new one and its confirmation, presses OK and returns the
     * dialog's error text; an empty string means the change went through.
     */
    private String changePassword(AlertDialog dialog, String current, String next) {
        ((EditText) dialog.findViewById(R.id.editCurrentPassword)).setText(current);
        ((EditText) dialog.findViewById(R.id.editPassword)).setText(next);
        ((EditText) dialog.findViewById(R.id.editConfirmPassword)).setText(next);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return ((TextView) dialog.findViewById(R.id.txtError)).getText().toString();
    }

    @Test
    public void passwordChangesTwiceInARow() throws Exception {
        launch();
        login(EMAIL, PASSWORD);
        AlertDialog dialog = openSettingsDialog(R.id.viewChangePassword);
        assertEquals("", changePassword(dialog, PASSWORD, "Voyage2025"));
        assertFalse(dialog.isShowing());
        assertEquals("Voyage2025", ims.account(EMAIL).getString("Password"));

        // The second change must accept Voyage2025 as the current password, so the app has taken
        // over the result of the first change.
        dialog = openSettingsDialog(R.id.viewChangePassword);
        assertEquals("", changePassword(dialog, "Voyage2025", "Voyage2026"));
        assertEquals("Voyage2026", ims.account(EMAIL).getString("Password"));
        assertEquals(new DESCipher(DESCipher.KEY).encryptAndEncode("Voyage2026"), Preference.getPassword(app));
    }

    @Test
    public void passwordChangeShowsWhatIsWrong() throws Exception {
        launch();
        login(EMAIL, PASSWORD);
        AlertDialog dialog = openSettingsDialog(R.id.viewChangePassword);
        // Three input errors in turn, all in one dialog: wrong current password, a new password
        // the app rejects as invalid, and a new password equal to the email.
        assertEquals(string(R.string.err_wrong_pwd), changePassword(dialog, "Guess2024", "Voyage2025"));
        assertEquals(string(R.string.errInvalidPassword), changePassword(dialog, PASSWORD, "voyage"));
        assertEquals(string(R.string.errEMailPasswordEqual), changePassword(dialog, PASSWORD, EMAIL));
        // Changing the password only on the server makes the same input that worked before fail.
        // The dialog stays open, and the server's password is left untouched.
        ims.account(EMAIL).put("Password", "Changed2024");
        assertEquals(string(R.string.err_wrong_pwd), changePassword(dialog, PASSWORD, "Voyage2025"));
        assertTrue(dialog.isShowing());
        assertEquals("Changed2024", ims.account(EMAIL).getString("Password"));
    }

    @Test
    public void phoneNumberIsValidatedSentAndStored() throws Exception {
        launch();
        login(EMAIL, PASSWORD);
        AlertDialog dialog = openSettingsDialog(R.id.viewPhoneNumber);
        EditText number = (EditText) dialog.findViewById(R.id.editPhone);
        Spinner country = (Spinner) dialog.findViewById(R.id.spPhoneCountryCode);
        // The dialog opens with the number from the account data and no country selected, so OK
        // first reports the missing country code.
        assertEquals("4915112345678", number.getText().toString());
        assertEquals(string(R.string.pleaseSelectItem), ((PhoneCountryCode.PhoneCountry) country.getSelectedItem()).getName());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.errRequiresMessage, string(R.string.lblPhoneCountryCode)),
                ((TextView) dialog.findViewById(R.id.txtError)).getText().toString());

        // After DE and a number are chosen, OK sends the calling code plus the number to the
        // server and stores locally the country's display text and the bare number.
        select(country, "DE");
        number.setText("1701234567");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("491701234567", ims.account(EMAIL).getString("Phonenumber"));
        assertEquals("49 - Germany (DE)", Preference.getRegisterPhoneCountryCode(app));
        assertEquals("1701234567", Preference.getRegisterPhoneNumber(app));

        // The spinner and field found in the first dialog are read again, so these checks hold
        // only if the reopened dialog shows those same views with the stored values.
        dialog = openSettingsDialog(R.id.viewPhoneNumber);
        assertEquals("DE", ((PhoneCountryCode.PhoneCountry) country.getSelectedItem()).getCode());
        assertEquals("1701234567", number.getText().toString());
    }

    @Test
    public void logoutAsksAndClearsTheLogin() throws Exception {
        launch();
        ((CheckBox) main.findViewById(R.id.chkRemember)).setChecked(true);
        login(EMAIL, PASSWORD);
        click(R.id.btn_home);
        // While logged in, the home button asks for confirmation before logging out.
        assertEquals(string(R.string.dlgLogoutMessage), dialogMessage());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, shownTab());
        assertEquals("", Preference.getPassword(app));
        assertFalse(Preference.isRememberMe(app));
        // Logout clears the stored password and the remember-me flag, even though remember me was
        // on, and empties the email field.
        assertEquals("", text(R.id.editEmail));
    }
}
