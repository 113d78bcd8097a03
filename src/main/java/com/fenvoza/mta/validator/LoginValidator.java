package com.fenvoza.mta.validator;

import android.util.Log;
import android.widget.EditText;

import com.fenvoza.mta.crypto.DESCipher;
import com.fenvoza.mta.util.StringUtils;

/**
 * The LoginValidator class validates the user id and the password values on the login user
 * interface. Currently the implementation supports only an EditText box, to get the user id or the
 * password.
 * 
 * 
 */
public class LoginValidator extends AbstractValidator {
	/** Saved user id, which is coming from a saved settings **/
	private String savedUserId;
	/** Saved password, which is coming from a saved settings **/
	private String savedPwd;
	/** User id view, which is validated against the saved settings **/
	private EditText viewUserId;

	/**
	 * Create a new validator instance for EditText views, which are here the user id and the
	 * password.
	 * 
	 * @param view
	 *            The corresponding password view
	 * @param viewUserId
	 *            The corresponding user id view
	 * @param required
	 *            The required parameter. In case of <i>true</i>, the view could not be empty. If
	 *            the view value is empty, an abstract validator checks the required parameter and
	 *            returns a validation error message.
	 * @param requiredMessage
	 *            The value for the required message. It is normally the placeholder of the
	 *            required field, which will printed out, etc. field or password field. The
	 *            requiredMessage will inject in front of the text <i>is a required field</i>, that
	 *            means that the requiredMessage should not contain the text: <i>field can not be
	 *            empty</i>, but only the verbal string for the view, like <i>password</i>.
	 * @param faultMessage
	 *            The fault message, which will return to the user interface in case of an invalid
	 *            view value.
	 */
	protected LoginValidator(EditText view, EditText viewUserId, boolean required,
			String requiredMessage, String faultMessage) {
		super(view, required, requiredMessage, faultMessage);
		this.viewUserId = viewUserId;
	}

	/**
	 * Set the saved password value, which is used to verify the user' password input.
	 * 
	 * @param savedPwd
	 *            The saved encrypted password
	 */
	public void setSavedPwd(String savedPwd) {
		this.savedPwd = savedPwd;
	}

	/**
	 * Set the saved user id value, which is used to verify the user' id input.
	 * 
	 * @param savedUserId
	 *            The saved user id
	 */
	public void setSavedUserId(String savedUserId) {
		this.savedUserId = savedUserId;
	}

	@Override
	public ValidationResult validate() {
		String encryptedPwd;
		ValidationResult result = super.validate();

		if (result == null) {
			CharSequence userId = viewUserId.getText();
			CharSequence password = getFieldValue();

			if (StringUtils.isNotEmpty(password)) {
				DESCipher cipher = new DESCipher(DESCipher.KEY);
				encryptedPwd = cipher.encryptAndEncode(password.toString());
			} else {
				encryptedPwd = "";
			}

			Log.d(TAG, String.format("Login validation: userId: %s == %s", userId,
					savedUserId));

			// check also userId, for the new log in with new user id
			// equalsIgnoreCase => ignore lower or upper case in the comparing
			if (StringUtils.isNotEmpty(userId) && userId.toString().equalsIgnoreCase(savedUserId)
					&& StringUtils.isNotEmpty(password) && encryptedPwd.equals(savedPwd)) {
				result = new ValidationResult(true);
			} else {
				result = new ValidationResult(false, getFaultMessage());
			}
		}
		return result;
	}

	@Override
	public CharSequence getFieldValue() {
		return ((EditText) getView()).getText();
	}
}
