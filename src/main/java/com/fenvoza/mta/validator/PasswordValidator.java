package com.fenvoza.mta.validator;

import android.util.Log;
import android.widget.EditText;

import com.fenvoza.mta.util.StringUtils;

/**
 * The PasswordValidator class validates a password text view and the corresponding confirmation
 * password text view, optional. The validation test contains the verification of the valid
 * characters in a text view and the verification of the equality between the password text field
 * and the corresponding confirmation password text field. The email address is a member of this
 * class, to reject a password which equals the email address.
 * 
 * 
 */
public class PasswordValidator extends RegExpressionValidator {
	/** Corresponding confirmation password **/
	private EditText confirmPwdView;
	/** The user id, normally the email address **/
	private String userId;
	/** The view holding the user id, read again at each validation, or null **/
	private EditText userIdView;
	/** The fault message, if the user id is equal to the password **/
	private String userIdEqualMessage;
	/** The fault message, if the reentered password is not equal to the password **/
	private String confirmMismatchMessage;

	/**
	 * Create a new validator instance for a text view, which contains a password value. The
	 * validate method will first check the userId and then all available characters of the
	 * password. An incoming confirmation password is checked against the password.
	 * 
	 * @param password
	 *            The password view to be validated
	 * @param confirmPwdView
	 *            The confirmation password view, to be compared with the password
	 * @param userId
	 *            The email address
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
	 * @param userIdEqualMessage
	 *            The fault message, in case of the user id is equal to the password
	 * @param confirmMismatchMessage
	 *            The fault message, in case of the confirmation password is not equal to the
	 *            password
	 * @param regex
	 *            The regular expression, which contains all valid characters
	 */
	public PasswordValidator(EditText password, EditText confirmPwdView, EditText userId,
			boolean required, String requiredMessage, String faultMessage, String userIdEqualMessage,
			String confirmMismatchMessage, String regex) {
		this(password, confirmPwdView, userId.getText().toString(), required, requiredMessage,
				faultMessage, userIdEqualMessage, confirmMismatchMessage, regex);
		this.userIdView = userId;
	}

	/**
	 * Create a new validator instance for a text view, which contains a password value. The
	 * validate method will first check the userId and then all available characters of the
	 * password. An incoming confirmation password is checked against the password.
	 * 
	 * @param password
	 *            The password view to be validated
	 * @param confirmPwdView
	 *            The confirmation password view, to be compared with the password
	 * @param userId
	 *            The email address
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
	 * @param userIdEqualMessage
	 *            The fault message, in case of the user id is equal to the password
	 * @param confirmMismatchMessage
	 *            The fault message, in case of the confirmation password is not equal to the
	 *            password
	 * @param regex
	 *            The regular expression, which contains all valid characters
	 */
	public PasswordValidator(EditText password, EditText confirmPwdView, String userId,
			boolean required, String requiredMessage, String faultMessage, String userIdEqualMessage,
			String confirmMismatchMessage, String regex) {
		super(password, required, requiredMessage, faultMessage, regex);
		this.confirmPwdView = confirmPwdView;
		this.userId = userId;
		this.userIdEqualMessage = userIdEqualMessage;
		this.confirmMismatchMessage = confirmMismatchMessage;
	}

	@Override
	public ValidationResult validate() {
		ValidationResult result;
		if (userIdView != null) {
			userId = userIdView.getText().toString();
		}
		Log.d(TAG, String.format("Password validation: UserId = %s", userId));

		// check User Id and Password
		if (StringUtils.isNotEmpty(getFieldValue()) && getFieldValue().toString().equalsIgnoreCase(userId)) {
			result = new ValidationResult(false, userIdEqualMessage);
		} else if (confirmPwdView != null && StringUtils.isNotEmpty(getFieldValue())
				&&
				!getFieldValue().toString().equals(confirmPwdView.getText().toString())) {
			result = new ValidationResult(false, confirmMismatchMessage);
		} else {
			result = super.validate();
		}
		return result;
	}
}
