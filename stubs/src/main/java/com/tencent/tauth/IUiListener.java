/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth): the callback a sign-in answers through.
 */
package com.tencent.tauth;

/**
 * Answer of a QQ sign-in: onComplete with the sign-in's JSONObject, onError, or onCancel.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();

}
