/* Stand-in for the sign-in service's client (MSDK): the game's ids with QQ, WeChat and the pay service. */
package com.tencent.msdk.api;

public class MsdkBaseInfo {
	public String qqAppId;
	public String qqAppKey;
	public String wxAppId;
	public String wxAppKey;
	public String offerId;
}
