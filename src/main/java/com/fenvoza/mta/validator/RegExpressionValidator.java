package com.fenvoza.mta.validator;

import android.util.Log;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RegExpressionValidator class for a regular expression check of a text view. If the pattern
 * is not found in the view value, an invalid result is returned.
 * 
 * 
 */
public class RegExpressionValidator extends AbstractValidator {
	/** Precompiled pattern with the regular expression for better performance **/
	private Pattern regex;

	/**
	 * Create a new regular expression validator instance for a text view. The validate method will
	 * check all available characters against the regular expression.
	 * 
	 * @param view
	 *            The corresponding view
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
	 * @param regex
	 *            The regular expression, which contains all valid characters
	 */
	public RegExpressionValidator(EditText view, boolean required, String requiredMessage,
			String faultMessage, String regex) {
		super(view, required, requiredMessage, faultMessage);
		this.regex = Pattern.compile(regex);
	}

	@Override
	public ValidationResult validate() {
		ValidationResult result = super.validate();

		if (result == null) {
			Matcher matcher = regex.matcher(getFieldValue());
			boolean found = matcher.find();

			Log.d(TAG, String.format("Validation regEx pattern: pattern = %s / found = %s", regex.pattern(), found));
			if (found) {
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
