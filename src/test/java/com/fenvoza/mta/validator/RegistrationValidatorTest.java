/*
 * Builds a RegistrationValidator on plain EditText fields of an empty activity and checks which
 * inputs validate(type) accepts. Type -1 checks the full registration, 0 the e-mail and a
 * non-empty password, and 1 only the e-mail.
 */
package com.fenvoza.mta.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fenvoza.mta.amadeus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The input rules of registration, login and the settings dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationValidatorTest {

    /**
     * Declared first because the field initializers below run in order and need the activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final EditText email = field("anna@example.com");
    private final EditText password = field("");
    private final EditText confirm = field("");
    private final EditText phone = field("15112345678");

    private EditText field(String text) {
        EditText field = new EditText(activity);
        field.setText(text);
        return field;
    }

    private boolean accepts(int type, String pwd, String confirmation) {
        password.setText(pwd);
        confirm.setText(confirmation);
        // Sets both password fields and builds a new validator on each call.
        return new RegistrationValidator(activity, email, password, confirm, null, phone).validate(type);
    }

    @Test
    public void passwordNeedsUpperCaseDigitAndAlphanumericEnds() {
        // A valid password has an upper-case letter and a digit, and starts and ends with a letter
        // or digit; each listed password breaks one of these rules.
        assertTrue(accepts(-1, "Journey7", "Journey7"));
        for (String bad : new String[] {"journey7", "Journey", "Journey7!", "-Journey7", ""}) {
            assertFalse(bad, accepts(-1, bad, bad));
        }
    }

    @Test
    public void passwordMustDifferFromEmailAndMatchItsConfirmation() {
        assertFalse(accepts(-1, "Journey7", "Journey8"));
        assertEquals(activity.getString(R.string.errConfirmPassword),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the screen builds its validator before the user types the e-mail address
        email.setText("");
        // Built while the e-mail is empty, yet it sees the later text, so the validator reads the
        // fields when validate runs.
        RegistrationValidator validator = new RegistrationValidator(activity, email, password, confirm, null, phone);
        email.setText("Anna1@example.com");
        // Password and e-mail differ only in case and the password meets the other rules, so the
        // rejection comes from the equality check, which ignores case.
        password.setText("anna1@Example.com");
        confirm.setText("anna1@Example.com");
        assertFalse(validator.validate(-1));
        assertEquals(activity.getString(R.string.errEMailPasswordEqual),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emailAndPhoneNumberFormats() {
        for (String bad : new String[] {"anna", "anna@example", "anna@@example.com", "an na@example.com"}) {
            email.setText(bad);
            assertFalse(bad, accepts(-1, "Journey7", "Journey7"));
        }
        email.setText("anna.b+trip@mail.example.org");
        phone.setText("+49 151");
        // The phone field refuses +49 151, with its plus sign and space, and accepts 49151.
        assertFalse(accepts(-1, "Journey7", "Journey7"));
        phone.setText("49151");
        assertTrue(accepts(-1, "Journey7", "Journey7"));
    }

    @Test
    public void loginChecksEmailAndPresenceOfPasswordForgotPasswordOnlyEmail() {
        assertTrue(accepts(0, "anything", ""));
        assertFalse(accepts(0, "", ""));
        assertTrue(accepts(1, "", ""));
        email.setText("");
        assertFalse(accepts(1, "", ""));
    }
}
