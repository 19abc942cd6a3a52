/*
 * Stand-in for the Cocos2d-x engine's activity: the engine and its Lua scripts are not here, only
 * the calls that the game's Lua side makes on the activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
	public abstract void doExit();

	public abstract void doLogin(int callbackfunc);

	public abstract void doLogoff();

	public abstract void doSwitchAccount(int callbackfunc);

	public abstract void doPay(int nItemID, int nItemNum, long timeInMillis, String ItemName, String UserID,
			String OrderID, String ServerID, int Platform_ID, int callbackfunc);

	public abstract void doSubmitExtandData(int nPlayerLevel, String szRoleName, String szPlayerAgency,
			long nRoleID, int nZoneID);

	public abstract String doGetPayChannel();

	public abstract String doGetIXSDKAPPID();
}
