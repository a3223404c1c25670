/*
 * Checked client exception that can carry a numeric error code alongside its message and cause.
 */
package com.obronix.client;

public class SnsException extends Exception {

	/**
	 * errCode stays 0 unless the four-argument constructor sets it.
	 */
	public static final int ERR_SOCKET_TIMEOUT = 1001;

	private int errCode;
    public SnsException() {
        super();
    }

    public SnsException(String message) {
        super(message);
    }

    public SnsException(String message, Throwable cause) {
        super (message, cause);
    }

    public SnsException(String message, Throwable cause, int errCode) {
        super(message, cause);
        this.errCode = errCode;
    }
    public int getErrCode() {
        return errCode;
    }
}
