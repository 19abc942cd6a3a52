/* Stand-in for the sign-in service's client (MSDK): the JSON object it parses switches with. */
package com.tencent.msdk.remote.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeJSONObject extends JSONObject {
	public SafeJSONObject(String json) throws JSONException {
		super(json);
	}
}
