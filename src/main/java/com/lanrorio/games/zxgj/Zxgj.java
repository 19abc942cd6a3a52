/*
 * Runs the Cocos2d-x game activity and connects its Lua-facing hooks (login, logoff, account
 * switch, pay, role data, exit) to the IXProxy SDK. Each hook stores any Lua callback id and posts
 * a Message to the static handleMsg. The handler's handleMessage runs on the thread that executed
 * onCreate and makes the SDK call there. SDK results come back through mUserActionListener and
 * mPayListener, which turn them into JSON strings passed to the stored Lua function ids. Several
 * steps branch on the pay channel name to adjust product ids, goods names, zone ids and which
 * lifecycle events are forwarded.
 */
package com.lanrorio.games.zxgj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alnenor.ixbevan.ProductInfoConfig;
import com.lanrorio.util.Image;
import com.ixbevan.pay.IXProxy;
import com.ixbevan.pay.app.IXAppExitListener;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Zxgj extends Cocos2dxActivity{
	static {
        // Loads the native game library when the class is initialized, before any activity code
        // runs.
        System.loadLibrary("game");
    }
	/**
	 * Login and account switch share this slot, so login and logout results go to the most recently
	 * registered of them. A pay result goes to the pay's own function, which is then released.
	 */
	private int m_nLuaFunctionId;
	private int m_nPayLuaFunctionId;
	/**
	 * Message codes dispatched in handleMessage; each posting method puts its data in arg1 or obj.
	 */
	private static final int  MSG_EXCEPTION=1;
	private static final int MSG_ENTERGAME=2;
	private static final int MSG_EXIT = 3;
	private static final int MSG_LOGIN = 4;
	private static final int MSG_PAY = 5;
	private static final int MSG_SWITCH_ACCOUNT = 6;
	private static final int MSG_LOGOFF = 7;
	/**
	 * Assigned in onCreate and static so the static HandleException can post to it; the
	 * no-argument Handler binds to the looper of the thread that ran onCreate.
	 */
	private static Handler handleMsg;

	/**
	 * The code travels in arg1, and handleMessage turns it into the blocking dialog of
	 * _dealWithException.
	 */
	public static void HandleException(int e)
	{
		Message m = new Message();
		m.what = MSG_EXCEPTION;
		m.arg1 = e;
		handleMsg.sendMessage(m);
	}
	
	public static int getTargetChannel(){
	return 10;
	}
	
	
	 	
	 	private void initTencentLoginBG()
	 	{
	 		// Gives the SDK a background image path inside the assets; the MSG_LOGIN branch calls
	 		// this only for the tencent channel, before login opens.
	 		Intent data = new Intent();
	 		data.putExtra("assets_login_back", "res/ccbResources/resources/background/bg_001.jpg");
	 		IXProxy.getInstance().extFunc(Zxgj.this, null, 6001, data);
	 	}
	 
	
	//弹出异常对话框，另起线程等待直至进程被结束
	protected void _dealWithException(final int iExceptionCode) {
	    // This thread prepares its own Looper so the dialog can be created and receive its click
	    // here; Looper.loop() then keeps the thread alive.
	    new Thread ()
	    {
	    	public void run() 
	    	{
	    		Looper.prepare();
	    		
	    		String message = String.format("游戏遇到严重的问题(code = %d)\n"+"您需要重新启动游戏。我们深表歉意！", iExceptionCode);
	    		AlertDialog.Builder builder = new AlertDialog.Builder(Zxgj.this);
	    		builder.setTitle("游戏异常").setMessage(message).setCancelable(false).setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// The only button ends the process, and setCancelable(false) leaves no
						// other way out of the dialog.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
	    		
	    		AlertDialog dialog = builder.create();
	    		dialog.show();
	    		
	    		Looper.loop();
	    	}
	    }.start();
	    
	    // If the button is never pressed, this thread kills the process after 86,400,000 ms (24
	    // hours); an interrupt ends the wait early and kills it at once.
	    new Thread ()
	    {
	    	public void run()
	    	{
	    		try {
	    			Thread.sleep(86400000);
	    		} catch (InterruptedException e) {}
	    		
	    		android.os.Process.killProcess(android.os.Process.myPid());
	    	}
	    }.start();
	}
    
	@Override
	public void doExit()
	{
		// Only posts; the SDK exit flow and any dialog run later in the MSG_EXIT branch.
		Message msg = new Message();
		msg.what = MSG_EXIT;
		handleMsg.sendMessage(msg);
	}
	
	@Override
	public void doLogin(int callbackfunc)
	{
		// Stored before posting so that onGotUserInfo, fired later by the login listener, reaches
		// this callback.
		m_nLuaFunctionId = callbackfunc;
		
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		handleMsg.sendMessage(msg);
		
		doGetIXSDKAPPID();
		
	}
	@Override
	public void doLogoff(){
		Message msg = new Message();
		msg.what = MSG_LOGOFF;
		handleMsg.sendMessage(msg);
	}
	
	@Override
	public void doSwitchAccount(int callbackfunc)
	{
		// The handler only logs out; onLoginOut then reports empty user info to this callback and
		// opens login again.
		m_nLuaFunctionId = callbackfunc;
		
		Message msg = new Message();
		msg.what = MSG_SWITCH_ACCOUNT;
		handleMsg.sendMessage(msg);
	}
	
	@Override
	public void doPay(int nItemID, int nItemNum, long timeInMillis, String ItemName, String UserID, String OrderID, String ServerID, int Platform_ID, int callbackfunc)
	{
		m_nPayLuaFunctionId = callbackfunc;
		
		// Joins order, server, time and item with underscores, e.g. "A7", "5", 1234 and 3 give
		// "A7_5_1234_3"; the SDK pay call gets it unchanged.
		String userData = OrderID + '_' + ServerID + '_' + timeInMillis + '_' + nItemID;
		
		Message msg = new Message();
		msg.what = MSG_PAY;
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("userData", userData);
		obj.put("name", ItemName);
		// nItemNum becomes the pay amount, and nItemID the one-based product id that the channel
		// branches index with.
		obj.put("money", nItemNum);
		obj.put("productId", nItemID);
		msg.obj = obj;
		handleMsg.sendMessage(msg);
		
	}
	
	@Override
	public void doSubmitExtandData(int nPlayerLevel, String szRoleName,
			String szPlayerAgency, long nRoleID, int nZoneID)
	{
		String payChannel = IXProxy.getInstance().getPayChannel(this);
		// On tencent the zone id is always 1, whatever the caller passed.
		if("tencent".equals(payChannel))
		{
			nZoneID = 1;
		}
		Message msg = new Message();
		msg.what = MSG_ENTERGAME;
		
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("roleLevel", nPlayerLevel);
		obj.put("roleName", szRoleName);
		obj.put("zoneName", szPlayerAgency);
		obj.put("roleId", nRoleID);
		obj.put("zoneId", nZoneID);
		msg.obj = obj;
		
		handleMsg.sendMessage(msg);
	}

	@Override
	public String doGetPayChannel() {
		return IXProxy.getInstance().getPayChannel(this);
	}
	
	@Override
	public String doGetIXSDKAPPID() {
		String metaValue = "";
		try {
			// A missing IXBEVAN_APPID key gives the string "null", and a NameNotFoundException
			// leaves "".
			metaValue = String.valueOf(getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.get("IXBEVAN_APPID"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return metaValue;
	}
	
	public void onGotUserInfo(String puid, String name)
	{
		JSONObject usrInfo = new JSONObject();
		try
		{
			usrInfo.put("puid", puid);
			usrInfo.put("name", name);
		}
		catch( JSONException e)
		{
			e.printStackTrace();
		}
		
		
		// Unlike onGotPayInfo, this leaves the Lua function registered, so repeated login and
		// logout reports reuse it.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_nLuaFunctionId, usrInfo.toString());
	}
	
	public void onGotPayInfo(int result,String orderID)
	{
		JSONObject payInfo = new JSONObject();
		try
		{
			payInfo.put("result", result);
			payInfo.put("orderID", orderID);
		}
		catch( JSONException e)
		{
			e.printStackTrace();
		}
		
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_nPayLuaFunctionId, payInfo.toString());
		// This releases the pay's function after its result, so a later pay must register a new
		// one.
		Cocos2dxLuaJavaBridge.releaseLuaFunction(m_nPayLuaFunctionId); // 释放
	}

    @Override
    protected void onCreate(Bundle savedInstanceState){   	
    	super.onCreate(savedInstanceState);
    	IXProxy.getInstance().launchActivityCreate(this);
    	
    	//设置登陆登出回调函数
    	IXProxy.getInstance().setUserActionListener(mUserActionListener);
    	
		// Handles every posted hook in one place, keeping all SDK calls on this handler's thread.
		handleMsg = new Handler() {
			public void handleMessage(final Message msg) {
				if(msg.what == MSG_EXCEPTION)
				{
					_dealWithException(msg.arg1);
				}else if(msg.what == MSG_LOGIN){
					//腾讯平台，登录前先更改背景
					if("tencent".equals(IXProxy.getInstance().getPayChannel(Zxgj.this))){
						initTencentLoginBG();
					}
					IXProxy.getInstance().userLogin(Zxgj.this);
				}else if(msg.what == MSG_LOGOFF){
					// oppo skips the SDK logout on logoff; every other channel logs out.
					if(!IXProxy.getInstance().getPayChannel(Zxgj.this).equals("oppo")){
						IXProxy.getInstance().userLogout(Zxgj.this);
					}
				}else if(msg.what == MSG_PAY){
					
					Map<String, Object> obj = (Map<String, Object>)msg.obj;
					String userData = (String)obj.get("userData");
					String name = (String)obj.get("name");
					int money = (Integer)obj.get("money");
					int productId = (Integer)obj.get("productId");
					//support uucun
					String channelId = IXProxy.getInstance().getPayChannel(Zxgj.this);
					String goodName = name;
					// lenovo swaps the one-based id for its own product id, e.g. productId 3 reads
					// lenovoGoodsID[2] = 2968; this branch and the next two need ids 1 to 9.
					if ("lenovo".equals(channelId)) {
						productId = ProductInfoConfig.lenovoGoodsID[productId - 1];
					}else if ("oppo".equals(channelId)) {
						// oppo and uucun ignore the caller's name and build one from the tables,
						// e.g. productId 2 gives "name=元宝&count=100".
						goodName = ProductInfoConfig.getGoodName(productId, ProductInfoConfig.GoodsName[productId-1], ProductInfoConfig.GoodsCount[productId-1]);
					}else if ("uucun".equals(channelId)) {
						goodName = ProductInfoConfig.getGoodName(productId, ProductInfoConfig.GoodsName[productId-1], ProductInfoConfig.GoodsCount[productId-1]);
					}else if ("tencent".equals(channelId)) {
						// tencent first hands the SDK a half-scaled item icon as bytes, then
						// builds the name from money/10, e.g. money 60 gives count 6; if the asset
						// read fails the name stays unchanged and the pay still goes ahead.
						AssetManager am = Zxgj.this.getAssets();
						try {
							String path = "res/ccbResources/resources/item/2.png";
							InputStream inputStream = am.open(path);
							Bitmap icon = BitmapFactory.decodeStream(inputStream);
							inputStream.close();
							float rate = 0.5f;
							icon = Image.resize(icon, rate, rate);
							byte[] data = Image.Bitmap2Bytes(icon);
							Intent intent = new Intent();
							intent.putExtra("goods_res",data);
							IXProxy.getInstance().extFunc(Zxgj.this, null, 6002, intent);
							
							goodName = ProductInfoConfig.getGoodName(productId, name, money/10);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// productId reaches the SDK as a string: the lenovo id on that channel, the
					// original id elsewhere.
					IXProxy.getInstance().pay(Zxgj.this, mPayListener, userData, String.valueOf(productId), goodName, money);
				}
				else if (msg.what == MSG_EXIT)
				{
					// When exitApp is true the game's own confirm dialog is shown; when it is
					// false the SDK session is destroyed and the activity finishes at once.
					IXProxy.getInstance().applicationExit(Zxgj.this, new IXAppExitListener() {
						
						@Override
						public void onExit(Activity activity, boolean exitApp) {
							if(exitApp){
								showExitDialog();
							} else{
								IXProxy.getInstance().applicationDestroy(Zxgj.this);
								finish();
							}
						}
					});
				}
				else if (msg.what == MSG_SWITCH_ACCOUNT)
				{
					// Only logs out; onLoginOut in mUserActionListener starts the new login.
					IXProxy.getInstance().userLogout(Zxgj.this);
				}
				else if (msg.what == MSG_ENTERGAME)
				{
					Map<String, Object> obj = (Map<String, Object>)msg.obj;
					
					// Balance, VIP level and party name are fixed values; the other fields come
					// from doSubmitExtandData's map via String.valueOf, so a null role name
					// becomes "null".
					IXUserGameData userGameData = new IXUserGameData();
					userGameData.setUserRoleId(String.valueOf(obj.get("roleId")));
					userGameData.setUserRoleName(String.valueOf(obj.get("roleName")));
					userGameData.setUserBalance("0");
					userGameData.setUserRoleLevel(String.valueOf(obj.get("roleLevel")));
					userGameData.setUserVipLevel("0");
					userGameData.setUserZoneId(String.valueOf(obj.get("zoneId")));
					userGameData.setUserZoneName(String.valueOf(obj.get("zoneName")));
					userGameData.setUserPartyName("");

					IXProxy.getInstance().setUserGameData(Zxgj.this, userGameData);
				}
			}
		};
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	IXProxy.getInstance().activityResume(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	IXProxy.getInstance().activityPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// SDK teardown runs before Cocos2dxHelper.terminateProcess ends the whole process.
    	IXProxy.getInstance().applicationDestroy(this);
    	Cocos2dxHelper.terminateProcess();
    }
    
    @Override  
    protected void onNewIntent(Intent intent){  
        super.onNewIntent(intent);  
        String payChannel = IXProxy.getInstance().getPayChannel(this);
        // Only tencent gets the new intent, restart and stop events through extFunc; other
        // channels see none of them.
        if("tencent".equals(payChannel)){
        	IXProxy.getInstance().extFunc(this, null, 1, intent);
        }
    } 
    
    @Override
	  protected void onRestart() {
		super.onRestart();
		String payChannel = IXProxy.getInstance().getPayChannel(this);
		if ("tencent".equals(payChannel)) {
			IXProxy.getInstance().extFunc(this, null, 2, null);
		}
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		String payChannel = IXProxy.getInstance().getPayChannel(this);
		if ("tencent".equals(payChannel)) {
			IXProxy.getInstance().extFunc(this, null, 0, null);
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded so the SDK can finish flows it started from this
        // activity.
        IXProxy.getInstance().activityResult(this, requestCode, resultCode, data);
    }
    
    
    private IXUserActionListener mUserActionListener = new IXUserActionListener() {

		@Override
		public void onLoginSuccess(IXUser user) {
			if (user != null) {
				String name = user.getChannelUserName();
				// A missing or empty channel user name becomes a default label, so Lua gets a
				// non-empty name; a null user sends no report at all.
				if(name == null || name.length() == 0){
					name = "默认账号";
				}
				onGotUserInfo( user.getChannelUserId(), name);
			}
		}
		
		@Override
		public void onLoginOut() {
			//必须添加,用户登出回调
			onGotUserInfo("", "");
			// Login is reopened right after the empty report, so a logout or an account switch
			// leads back to the SDK login.
			IXProxy.getInstance().userLogin(Zxgj.this);
		}

		@Override
		public void onLoginFail(String pMsg) {
		}
	};
	
	private IXPayListener mPayListener = new IXPayListener() {
		
		@Override
		public void onSuccess(IXPayResult result) {
            // On the tianyi channel neither success nor pending reaches Lua; elsewhere both report
            // result 0 with an empty order id.
            if (!"tianyi".equals(IXProxy.getInstance().getPayChannel(Zxgj.this))) {
                onGotPayInfo(0, "");
            }
		}
		
		@Override
		public void onPending(IXPayResult result) {
            // Same report as onSuccess, so Lua cannot tell a pending pay from a finished one.
            if (!"tianyi".equals(IXProxy.getInstance().getPayChannel(Zxgj.this))) {
                onGotPayInfo(0, "");
            }
		}
		
		@Override
		public void onFail(String pMsg) {
		}
	};
	
	/**
	 * 显示游戏退出对话框
	 */
	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确定退出游戏？");
		builder.setTitle("提示");

		// Confirm dismisses, tears down the SDK and finishes the activity; cancel only dismisses
		// and the game keeps running.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				IXProxy.getInstance().applicationDestroy(Zxgj.this);
				Zxgj.this.finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
}
