/*
 * Holds a status (success, fail or skip) and a message; the constructor turns a null message into
 * an empty string, while setMessage stores whatever it is given.
 */
package com.bbpos.bbdevice;

class CommandResult {

	static enum Status {
		SUCCESS, FAIL, SKIP;
	}

	private Status status;
	private String message;

	CommandResult(final Status status, final String message) {
		this.status = status;
		if (message == null) {
			this.message = "";
		} else {
			this.message = message;
		}
	}

	Status getStatus() {
		return status;
	}

	String getMessage() {
		return message;
	}

	void setStatus(final Status status) {
		this.status = status;
	}

	void setMessage(final String message) {
		this.message = message;
	}

}
