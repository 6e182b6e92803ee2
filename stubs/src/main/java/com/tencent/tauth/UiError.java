/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth): the error a failed sign-in reports.
 */
package com.tencent.tauth;

/**
 * A sign-in failure: its code, message and detail.
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

}
