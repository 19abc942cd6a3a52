/* Stand-in for the sign-in service's client (MSDK): a login's answer and record. */
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
	public int flag = -1;
	public String desc = "";
	public int platform = 0;
	public String open_id;
	public String pf = "";
	public String pf_key = "";
	public Vector<TokenRet> token = new Vector<TokenRet>();

	public String getTokenByType(int type) {
		for (TokenRet t : token) {
			if (t.type == type) {
				return t.value;
			}
		}
		return "";
	}
}
