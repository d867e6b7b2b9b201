package com.dorvavo.magclonerbase.billing;

/**
 * The answer to a billing operation: the service's response code (0 is success; -1005 the user
 * cancelled) and a message.
 */
public class BillingResult {

	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Only 0 counts as success; -1005 and every other code are failures.
	 */
	public boolean isSuccess() {
		return response == 0;
	}
}
