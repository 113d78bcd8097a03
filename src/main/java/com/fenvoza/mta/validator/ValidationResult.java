package com.fenvoza.mta.validator;

/**
 * The outcome of a validation: valid or not, and the message to show when not.
 */
public class ValidationResult {
	/** The valid flag **/
	private final boolean valid;
	/** The message for the user interface, null for a valid result **/
	private final String message;

	public ValidationResult(boolean valid) {
		this(valid, null);
	}

	public ValidationResult(boolean valid, String message) {
		this.valid = valid;
		this.message = message;
	}

	public boolean isValid() {
		return valid;
	}

	public String getMessage() {
		return message;
	}
}
