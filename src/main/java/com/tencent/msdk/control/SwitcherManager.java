package com.tencent.msdk.control;

import android.content.Context;

import com.tencent.msdk.locallog.SaveLogHelper;
import com.tencent.msdk.remote.api.SafeJSONObject;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.tools.SharedPreferencesTool;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitcherManager {
	private Context mContext;
	private boolean mIsForeignNet = false;
	/**
	 * volatile pairs with the double-checked lock in getInstance so another thread never sees a
	 * partly built instance.
	 */
	private static volatile SwitcherManager mInstance = null;
	private static final String WG_PUSH_MSDK = "WGPushMSDK";
	private static final String WG_LOCAL_LOG_REPORT = "WGLocalLogReport";
	private JSONObject mSwitchJson = null;

	public static SwitcherManager getInstance() {
		if (mInstance == null) {
			synchronized (SwitcherManager.class) {
				if (mInstance == null) {
					mInstance = new SwitcherManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * singleton SwitcherManager, to the instance's initialization work
	 * 
	 * @param context
	 *            :Context
	 */
	public void init(Context context) {
		this.mContext = context;
		// init resets the foreign flag, so setIsForeignUser must be called after init or its value
		// is lost.
		this.mIsForeignNet = false;
		// Writes the "{}" default only on the very first run. The read that follows then loads
		// whatever is stored, including switch data saved by an earlier updateSwitchData.
		saveDefaultData(); // check the switch config data existed or not
		readSwitchFromPreference(); // read the data stored in the preference
	}

	/**
	 * get switch config data from the preference data file, and parse it to the
	 * object variable JSONObject
	 * 
	 */
	private void readSwitchFromPreference() {
		String switchData = getSwitchData(); // switch data in string type
		if (switchData == null) {
			Logger.e("SwitcherMng readSwitchData value is null"); // record the
																	// error
																	// log info.
		} else {
			setCloudSwitch(switchData);
		}
	}

	/**
	 * parse the switch data, and save to the JSONObject object
	 * 
	 * @param switchData
	 *            : the switch data in string type
	 */
	private void setCloudSwitch(String switchData) {
		if (switchData != null) {
			try {
				// On a parse failure mSwitchJson keeps its previous value, so a bad payload leaves
				// the old switches in force.
				mSwitchJson = new SafeJSONObject(switchData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * get the value of key "cloud_switch" from the preference data file
	 * 
	 * @return: string value responding with the key "cloud_switch", the null
	 *          might be returned, if the relating value didn't exist
	 */
	private String getSwitchData() {
		return SharedPreferencesTool.getString(mContext, "cloud_switch", null);
	}

	/**
	 * to check whether the default config data has been saved into the
	 * preference data file before: if the key "switch_first_state" is true,
	 * nothing is done; if not, the default value "{}" is saved and
	 * "switch_first_state" is set to true
	 * 
	 */
	private void saveDefaultData() {
		boolean existed = this.isExisted();
		if (!existed) {
			saveFirstWriteData("{}");
      }
	}

	/**
	 * Check whether the content of key "switch_first_state" equals "true" or
	 * not, it means to check default config data existed or not
	 * 
	 * @return: true if the content of key "switch_first_state" equals "true" ,
	 *          otherwise false
	 */
	private boolean isExisted() {
		return SharedPreferencesTool.getBoolean(mContext, "switch_first_state", false);
	}

	/**
	 * save pair("switch_first_state", true) and pair("cloud_switch", switchData), and
	 * parse the content to the JSONObject
	 * 
	 * @param switchData
	 *            : the content of key "cloud_switch"
	 */
	private void saveFirstWriteData(String switchData) {
		SharedPreferencesTool.putDouble(mContext, "switch_first_state", true, "cloud_switch", switchData);
		this.setCloudSwitch(switchData);
	}

	/**
	 * check whether the switch "WGPushMSDK" is set to 1 in the cloud switch
	 * data
	 * 
	 * @return: true/false
	 */
	public boolean isUseMsdkPush() {
       return isHaveFunc(WG_PUSH_MSDK);
  }

	/**
	 * Foreign users always report locally; otherwise the server switch decides.
	 */
	public boolean isUseLocalLogReport() {
		boolean result;
		if (mIsForeignNet) { // 是海外用户，不管服务器怎么下发，都走本地
			Logger.d("foreignet mIsForeignNet is true");
			result = true;
		} else {
			result = isHaveFunc(WG_LOCAL_LOG_REPORT);
		}

		return result;
	}

	public void setIsForeignUser(boolean status) {
		this.mIsForeignNet = status;
	}

	// 判断功能是否存在
	private boolean isHaveFunc(String funcName) {
		// A switch is on only when its value reads as the integer 1. A missing key, a missing
		// config, 0 or a non-numeric value all give false.
		boolean result = true;
		try {
			// 没有配置该功能，只能按默认处理
			if (mSwitchJson == null || (!mSwitchJson.has(funcName))) {
				result = false; 
				return result;
			}

			if (1 == mSwitchJson.getInt(funcName)) {
				result = true;
			} else {
				result = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Evaluates the push switch in the given payload only; stored data and mSwitchJson are left
	 * untouched. Invalid JSON gives false.
	 */
	public boolean currentUseMsdkPush(String switchData) {
		boolean result = false;
		try {
			JSONObject switchJson = new SafeJSONObject(switchData);
			if (switchJson == null || (!switchJson.has(WG_PUSH_MSDK))) {
        result = false;
				return result;
			}
			if (1 == switchJson.getInt(WG_PUSH_MSDK)) {
				result = true;
			} else {
				result = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public void updateSwitchData(final String switchData) {
		// The data is persisted before it is parsed, so the log-report check below sees the new
		// switches. If parsing fails, the stored string is the new one while mSwitchJson keeps the
		// old.
		SharedPreferencesTool.putString(mContext, "cloud_switch", switchData);
		setCloudSwitch(switchData);
		
		if (isUseLocalLogReport()) {
			SaveLogHelper.getInstance().reportAllLog();
		}
    
		{
			Logger.d("msdkpush:"+isUseMsdkPush()+",localreport:"+isUseLocalLogReport()+", mIsForeignNet:"+this.mIsForeignNet);

		}

	}
	
}
