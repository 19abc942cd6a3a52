/*
 * Gets a pay's outcome: success or pending with an IXPayResult, or failure with a message.
 */
package com.ixbevan.pay.pay;

public interface IXPayListener {
	void onSuccess(IXPayResult result);

	void onPending(IXPayResult result);

	void onFail(String pMsg);
}
