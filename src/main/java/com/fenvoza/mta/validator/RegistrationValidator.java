package com.fenvoza.mta.validator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvoza.mta.amadeus.R;
import com.fenvoza.mta.phone.PhoneCountryCode;

/**
 * RegistrationValidator checks the registration related views. The email
 * address is always verified; depending on the validation type, the password,
 * the phone number, the phone country code and the confirmation of the
 * password input are verified too. All errors are collected in a StringBuilder,
 * to show them in an alert dialog.
 * 
 * 
 */
public class RegistrationValidator {
	/** The Context for resources and the alert dialog **/
	private Context ctx;
	/** EMail Validator instance **/
	private Validator emailValidator;
	/** Password Validator instance **/
	private Validator passwordValidator;
	/** Password required Validator instance **/
	private Validator pwdRequiredValidator;
	/** Phone Number Validator instance **/
	private Validator phoneNumberValidator;
	/** Phone Country Code required Validator instance **/
	private Validator pccRequiredValidator;

	/**
	 * Create a new RegistrationValidator object for validating each registration related activity.
	 * 
	 * @param ctx
	 *            The Context
	 * @param emailView
	 *            The EditText view for the email address
	 * @param passwordView
	 *            The EditText view for the password
	 * @param confirmPwdView
	 *            The EditText for the confirmation of the password
	 * @param phoneCountry
	 *            The phone country spinner, or null 
	 * @param phoneNumberView
	 *            The EditText view for the phone number, or null 
	 */
	public RegistrationValidator(final Context ctx, final EditText emailView,
			final EditText passwordView, final EditText confirmPwdView, final Spinner phoneCountry,
			final EditText phoneNumberView) {
		this.ctx = ctx;

		emailValidator = new RegExpressionValidator(emailView, true,
				getRequiredMsg(R.string.lblEmail), this.ctx.getString(R.string.errInvalidEmail),
				"^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$");
		// password check: The first character must be a letter or a number, the
		// password must contain at least one upper case letter and one number,
		// the last character must be a letter or a number
		passwordValidator = new PasswordValidator(passwordView,
				confirmPwdView,
				emailView,
				true,
				getRequiredMsg(R.string.lblPassword),
				this.ctx.getString(R.string.errInvalidPassword),
				this.ctx.getString(R.string.errEMailPasswordEqual),
				this.ctx.getString(R.string.errConfirmPassword),
				"(?=^[a-zA-Z0-9]).*(?=.*[A-Z])(?=.*\\d).*([a-zA-Z0-9]$)");

		if (phoneNumberView != null) {
			phoneNumberValidator = new RegExpressionValidator(
					phoneNumberView,
					true,
					getRequiredMsg(R.string.lblPhoneNumber),
					this.ctx.getString(R.string.errInvalidPhoneNumber),
					"^[0-9]*$");
		}
		pwdRequiredValidator = new AbstractValidator(passwordView, true,
				getRequiredMsg(R.string.lblPassword),
				this.ctx.getString(R.string.errInvalidLogin)) {

			@Override
			public CharSequence getFieldValue() {
				return passwordView.getText();
			};
		};
		if (phoneCountry != null) {
			pccRequiredValidator = new AbstractValidator(phoneCountry, true,
					getRequiredMsg(R.string.lblPhoneCountryCode),
					this.ctx.getString(R.string.errInvalidLogin)) {

				@Override
				public CharSequence getFieldValue() {
					PhoneCountryCode.PhoneCountry tmp = (PhoneCountryCode.PhoneCountry) phoneCountry
							.getSelectedItem();

					return tmp != null && tmp.getPhoneCode() != -1 ? tmp
							.toString() : null;
				};
			};
		}

	}

	/**
	 * Start the validation of the views for this registration. For type 0, the
	 * email address and the password are checked, for type 1, only the email
	 * address is checked and for all other types, all available views are verified.
	 * 
	 * @param type
	 *            The validation type
	 * @return <i>true</i>, if all validations are OK, <i>false</i>, otherwise.
	 */
	public boolean validate(int type) {
		StringBuilder sb = new StringBuilder();
		boolean valEmail, valPwd, valPhone, valCountry;

		switch (type) {
		case 0:
			valCountry = true;
			valPhone = true;
			valEmail = validate(emailValidator, sb);
			valPwd = validate(pwdRequiredValidator, sb);
			break;
		case 1:
			valPwd = true;
			valPhone = true;
			valCountry = true;
			valEmail = validate(emailValidator, sb);
			break;
		default:
			valEmail = validate(emailValidator, sb);
			valPwd = validate(passwordValidator, sb);
			valPhone = validate(phoneNumberValidator, sb);
			valCountry = (pccRequiredValidator == null ? true : validate(
					pccRequiredValidator, sb));
		}

		boolean valid = valEmail & valPwd & valPhone & valCountry;

		// in case of an invalid result, show the error messages
		if (!valid) {
			new AlertDialog.Builder(ctx).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dlgValidation).setMessage(sb.toString()).setPositiveButton(
							android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// close the dialog
									dialog.dismiss();
								}
							})
					.create().show();
		}
		return valid;
	}

	/**
	 * Return the formatted required message for a field label.
	 * 
	 * @param resId
	 *            The string resource of the field label
	 * @return The formatted composed message in String format
	 */
	private String getRequiredMsg(int resId) {
		return ctx.getString(R.string.errRequiresMessage, ctx.getString(resId));
	}

	/**
	 * Generic validation method for a validation result. The method returns
	 * false, if <i>validator.validate</i> returns an invalid result, else true. On
	 * an invalid result, the collected error message is appended to the
	 * StringBuilder instance, separated by a line break from previous messages.
	 * 
	 * @param validator
	 *            The validator object, which checks one or several values
	 * @param sb
	 *            The StringBuilder object, which collects all error messages
	 * @return true, if the validation is successful, false, if the validation
	 *         failed and as side effect, the error message will be added to the
	 *         StringBuilder sb
	 */
	private static boolean validate(Validator validator, StringBuilder sb) {
		ValidationResult vr;

		if (validator != null && (vr = validator.validate()) != null && !vr.isValid()) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(vr.getMessage());
			return false;
		}
		return true;
	}
}
