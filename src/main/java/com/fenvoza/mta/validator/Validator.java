package com.fenvoza.mta.validator;

import android.view.View;

/**
 * The Validator interface collects all available validate methods. Depending on the required
 * view instance, the correct validator needs to be used for the user experience. The Validator
 * interface provides generic access for each user interface view, it contains the validation and
 * the set method of the enabled value. The enabled value is therefore needed, because not every
 * user activity provides all available views on an user interface. If the values for an user
 * interface are incomplete, the views contains an <i>enabled = false</i> flag, to disable the
 * validation for this field.
 * 
 * 
 */
public interface Validator {
	/**
	 * Validate the value of the view, depending on the class instance of this view. In case of
	 * a wrong value, the validator needs to return an invalid ValidationResult with a valid
	 * message.
	 * 
	 * @return The validation result
	 */
	public ValidationResult validate();

	/**
	 * Return the enabled value of this validator. If the enabled flag is <i>true</i>, a validator
	 * will validate the contents of the corresponding view. In case of <i>false</i>, the contents
	 * of a corresponding view will ignore.
	 * 
	 * @return The enabled flag value
	 */
	public boolean isEnabled();

	/**
	 * Set the enabled flag, on <i>enabled</i> == true, the corresponding view value is going to be
	 * validate, in case of <i>false</i>, the contents of a corresponding view will ignore.
	 * 
	 * @param enabled
	 *            The new enabled flag value
	 */
	public void setEnabled(boolean enabled);

	/**
	 * Return the View instance, which is validated by this validator.
	 * 
	 * @return The View instance
	 */
	public View getView();

	/**
	 * Returns the CharSequence value of a view, depending on the instance of this view. This value
	 * is used by the validators, to check whether the field is empty and whether it is valid.
	 * 
	 * @return The view value or <i>null</i>, child class decides.
	 */
	public CharSequence getFieldValue();

	/**
	 * Return the required parameter of this view, this value is delivered in the abstract
	 * validator during the creation of an instance. In case of a true value, the corresponding
	 * view needs to return some input, otherwise a validation message will returns back.
	 * 
	 * @return The required flag value
	 */
	public boolean isRequired();
}
