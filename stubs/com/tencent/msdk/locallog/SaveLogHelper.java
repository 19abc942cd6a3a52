/* Stand-in for the sign-in service's client (MSDK): its local log, whose report is only logged here. */
package com.tencent.msdk.locallog;

import com.tencent.msdk.tools.Logger;

public class SaveLogHelper {
	private static final SaveLogHelper instance = new SaveLogHelper();

	public static SaveLogHelper getInstance() {
		return instance;
	}

	public void reportAllLog() {
		Logger.d("reportAllLog");
	}
}
