/*
 * Holds the role data the game reports as strings, numeric ids included. ApiClient.requestOrder
 * sends the zone id and the role id with each order. LoginTest shows doSubmitExtandData(12,
 * "Hero", "Guild", 1001L, 9) storing zone "1" and role "1001".
 */
package com.ixbevan.pay.login;

/** The player's role data that the game reports once it enters a zone. */
public class IXUserGameData {
	private String userRoleId;
	private String userRoleName;
	private String userBalance;
	private String userRoleLevel;
	private String userVipLevel;
	/**
	 * Sent as zoneId with each order.
	 */
	private String userZoneId;
	private String userZoneName;
	private String userPartyName;

	public String getUserRoleId() {
		return userRoleId;
	}

	public void setUserRoleId(String userRoleId) {
		this.userRoleId = userRoleId;
	}

	public String getUserRoleName() {
		return userRoleName;
	}

	public void setUserRoleName(String userRoleName) {
		this.userRoleName = userRoleName;
	}

	/**
	 * Balance and VIP level have setters only; no getter returns them.
	 */
	public void setUserBalance(String userBalance) {
		this.userBalance = userBalance;
	}

	public String getUserRoleLevel() {
		return userRoleLevel;
	}

	public void setUserRoleLevel(String userRoleLevel) {
		this.userRoleLevel = userRoleLevel;
	}

	public void setUserVipLevel(String userVipLevel) {
		this.userVipLevel = userVipLevel;
	}

	public String getUserZoneId() {
		return userZoneId;
	}

	public void setUserZoneId(String userZoneId) {
		this.userZoneId = userZoneId;
	}

	public String getUserZoneName() {
		return userZoneName;
	}

	public void setUserZoneName(String userZoneName) {
		this.userZoneName = userZoneName;
	}

	public String getUserPartyName() {
		return userPartyName;
	}

	public void setUserPartyName(String userPartyName) {
		this.userPartyName = userPartyName;
	}
}
