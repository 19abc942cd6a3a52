/*
 * Holds a user as login reports it: the channel, the channel's user id and name, and a token. Only
 * the id and name have getters.
 */
package com.ixbevan.pay.login;

public class IXUser {
	private String channel;
	private String channelUserId;
	private String channelUserName;
	private String token;

	public IXUser(String channel, String channelUserId, String channelUserName, String token) {
		this.channel = channel;
		this.channelUserId = channelUserId;
		this.channelUserName = channelUserName;
		this.token = token;
	}

	public String getChannelUserId() {
		return channelUserId;
	}

	public String getChannelUserName() {
		return channelUserName;
	}
}
