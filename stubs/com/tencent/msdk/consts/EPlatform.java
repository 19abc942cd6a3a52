/* Stand-in for the sign-in service's client (MSDK): the platforms a player logs in with. */
package com.tencent.msdk.consts;

public enum EPlatform {
	ePlatform_Weixin, ePlatform_QQ
}
