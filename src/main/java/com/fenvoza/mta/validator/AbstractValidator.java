package com.fenvoza.mta.validator;

import android.util.Log;
import android.view.View;

import com.fenvoza.mta.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract validation class, which implements all basic validations and delivers the validation
 * methods, to validate a view. In general the view contains a CharSequence object, which is used to
 * get the value for the validation. In case of an empty value, an abstract validator checks the
 * required parameter and returns a validation error message. All derived children validators could
 * implement the validate method, to set several tests related to the value but they must
 * call this method to check the required parameter.
 * 
 * 
 */
public abstract class AbstractValidator implements Validator {
	/** Tag for logging **/
	protected static final String TAG = AbstractValidator.class.getSimpleName();
	/** The corresponding view for this validation **/
	private View view;
	/** The required message in case of a view, which contains a required value **/
	private String requiredMessage;
	/** The fault message in case of an invalid value **/
	private String faultMessage;
	/** The required parameter of a corresponding view **/
	private boolean required;
	/** The enable parameter, which decides whether the view could be validate or not **/
	private boolean enabled;

	/**
	 * Create a new validator instance for a view.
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
	 */
	protected AbstractValidator(View view, boolean required, String requiredMessage,
			String faultMessage) {
		this(view, required, true, requiredMessage, faultMessage);
	}

	/**
	 * Create a new validator instance for a view.
	 * 
	 * @param view
	 *            The corresponding view
	 * @param required
	 *            The required parameter. In case of <i>true</i>, the view could not be empty. If
	 *            the view value is empty, an abstract validator checks the required parameter and
	 *            returns a validation error message.
	 * @param enabled
	 *            Validate only when the enabled parameter equals <i>true</i> and returns a
	 *            successful result, otherwise.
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
	protected AbstractValidator(View view, boolean required, boolean enabled,
			String requiredMessage, String faultMessage) {
		this.view = view;
		this.required = required;
		this.enabled = enabled;
		this.faultMessage = faultMessage;
		this.requiredMessage = requiredMessage;
	}

	/**
	 * Return the fault message.
	 * 
	 * @return The stored fault message
	 */
	protected String getFaultMessage() {
		return faultMessage;
	}

	/**
	 * Return the required message.
	 * 
	 * @return The stored required message
	 */
	protected String getRequiredMessage() {
		return requiredMessage;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public ValidationResult validate() {
		ValidationResult result = null;
		Log.d(TAG, String.format("Validation required: enabled = %s / required = %s / field empty = %s", isEnabled(), isRequired(), StringUtils.isEmpty(getFieldValue())));

		// validate only when the enabled flag is set
		if (isEnabled()) {
			if (isRequired() && StringUtils.isEmpty(getFieldValue())) {
				result = new ValidationResult(false, requiredMessage);
			}
		} else {
			result = new ValidationResult(true);
		}
		return result;
	}

	/**
	 * Validate a list of validators, switches on a loop all validators and returns a list of
	 * invalid validation results.
	 * 
	 * @param validators
	 *            The validator list
	 * @return The list of invalid validation results
	 */
	public static List<ValidationResult> validateAll(final List<Validator> validators) {
		ValidationResult result;
		List<ValidationResult> invalidResults = new ArrayList<ValidationResult>();

		for (Validator v : validators) {
			if (!(result = v.validate()).isValid()) {
				invalidResults.add(result);
			}
		}

		return invalidResults;
	}

}
