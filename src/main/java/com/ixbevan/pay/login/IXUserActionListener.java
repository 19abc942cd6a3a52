/*
 * Receives login results: success with its user, logout, or failure with a message.
 */
package com.ixbevan.pay.login;

public interface IXUserActionListener {
	void onLoginSuccess(IXUser user);

	void onLoginOut();

	void onLoginFail(String pMsg);
}
