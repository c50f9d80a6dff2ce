/*
 * Unchecked exception carrying only a message; PhoenixSDK passes it to listeners before
 * initialization.
 */
package net.melmelor.ynpay.phoenix.sdk.exception;

public class PhoenixException extends RuntimeException {

	public PhoenixException(String detailMessage) {
		super(detailMessage);
	}

}
