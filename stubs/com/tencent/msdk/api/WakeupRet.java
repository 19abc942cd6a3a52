/* Stand-in for the sign-in service's client (MSDK): the answer to a wake-up from the QQ/WeChat app. */
package com.tencent.msdk.api;

public class WakeupRet {
	public int flag = -1;
	public String desc = "";
	public int platform = 0;
	public String open_id;
}
