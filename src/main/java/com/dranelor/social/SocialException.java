/*
 * Checked exception for social login and requests. It carries an ErrorCode that callers branch on
 * and an optional reason string that is kept apart from the exception message.
 */
package com.dranelor.social;

public class SocialException extends Exception {

	public static enum ErrorCode {
		/**
		 * The Facebook login maps access_denied to USER_DENIED, while HTTP errors and other
		 * callback errors use UNEXPECTED.
		 */
		UNEXPECTED, USER_DENIED
	}

	/**
	 * Only the three-string constructor and setReason fill this; the other constructors leave it
	 * null.
	 */
	protected String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
    
	private final ErrorCode errorCode;

	public SocialException(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public SocialException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public SocialException(ErrorCode errorCode, String message, String reason) {
        super(message);
        this.errorCode = errorCode;
        this.reason = reason;
    }

	public SocialException(ErrorCode errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public SocialException(ErrorCode errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

}
