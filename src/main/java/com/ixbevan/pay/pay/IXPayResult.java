/*
 * Carries an order id and the paying user's id and name to an IXPayListener.
 */
package com.ixbevan.pay.pay;

public class IXPayResult {
	private String orderId;
	private String userId;
	private String userName;

	public IXPayResult(String orderId, String userId, String userName) {
		this.orderId = orderId;
		this.userId = userId;
		this.userName = userName;
	}
}
