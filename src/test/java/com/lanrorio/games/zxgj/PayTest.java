package com.lanrorio.games.zxgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import com.ixbevan.pay.IXProxy;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.session.PrefsHelper;
import com.ixbevan.pay.util.ApiClient;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plug.UnipayPlugService;
import com.tencent.unipay.request.UnipayGameRequest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameTestCase {

	/**
	 * A pay needs both a login and role data; this gives the puid of that login.
	 */
	private String loginWithRole() throws Exception {
		String puid = login(0).getString("puid");
		game.doSubmitExtandData(12, "Hero", "Guild", 1001L, 9);
		idle();
		return puid;
	}

	private void pay(int money) {
		// Arguments are item 2, amount, timestamp, name, user data, then fixed values, with the
		// Lua function LUA.
		game.doPay(2, money, 1000L, "元宝", "U", "A1", "3", 0, LUA);
	}

	@Test
	public void paidPayIsNotifiedAndLuaGetsResult0() throws Exception {
		loginWithRole();
		UnipayPlugService.resultCode = 0;
		int before = lua().size();
		// A function id other than LUA shows that the pay's answer goes to the function given with
		// the pay.
		game.doPay(2, 65, 1000L, "元宝", "U", "A1", "3", 0, LUA + 1);
		assertEquals(0, nextLua(before).getInt("result"));
		assertTrue(lua().get(before).startsWith((LUA + 1) + ":"));
		LoginRet record = new LoginRet();
		WGPlatform.WGGetLoginRecord(record);
		UnipayGameRequest request = (UnipayGameRequest) UnipayPlugService.lastRequest;
		assertEquals(record.open_id, request.openId);
		assertEquals(record.getTokenByType(2), request.openKey);
		assertEquals("kp_actoken", request.sessionType);
		assertEquals("1", request.zoneId);
		// An amount of 65 reaches the pay app as save value "6".
		assertEquals("6", request.saveValue);
		assertEquals(32, BitmapFactory.decodeByteArray(request.resData, 0, request.resData.length).getWidth());
		assertTrue(logged("SdkServer", "/pm/paynotify/tencent/1000001?orderId="));
		assertTrue(logged("AStatAgent", "status=ok"));
		// After the pay, logoff still answers the login's function LUA, not the pay's.
		game.doLogoff();
		assertEquals("", nextLua(before + 1).getString("puid"));
		assertTrue(lua().get(before + 1).startsWith(LUA + ":"));
	}

	@Test
	public void unpaidAndCancelledPaysFailWithoutLua() throws Exception {
		loginWithRole();
		// Unpaid is the default from setup and toasts "[-1]"; code 2 is a cancel, which only logs
		// a stat reason and shows no toast.
		pay(65);
		waitFor(() -> "[-1]:未支付".equals(toast()));
		UnipayPlugService.resultCode = 2;
		int toasts = ShadowToast.shownToastCount();
		pay(65);
		waitFor(() -> logged("AStatAgent", "reason=支付取消."));
		assertEquals(toasts, ShadowToast.shownToastCount());
		// The one message is the login's; failed pays send nothing to Lua.
		assertEquals(1, lua().size());
	}

	@Test
	public void payChecksLoginRoleListenerAmountAndName() throws Exception {
		// The checks come in this order: login, role data, amount 0, then the game-coin count, the
		// name's form and the listener.
		pay(65);
		idle();
		assertEquals("请先登录!", toast());
		login(0);
		pay(65);
		idle();
		assertEquals("请先设置玩家游戏信息!", toast());
		game.doSubmitExtandData(12, "Hero", "Guild", 1001L, 9);
		pay(0);
		idle();
		assertEquals("金额不能为0!", toast());
		pay(5);
		idle();
		assertEquals("游戏币数量不能为0或负数!", toast());
		IXPayListener listener = ReflectionHelpers.getField(game, "mPayListener");
		IXProxy.getInstance().pay(game, listener, "U", "2", "元宝", 10);
		assertEquals("商品名称需要使用name=xx&count=xx的形式!", toast());
		IXProxy.getInstance().pay(game, null, "U", "2", "name=元宝&count=1", 10);
		assertEquals("客户端支付回调不能为空!", toast());
	}

	@Test
	public void refusedOrCancelledOrderToasts() throws Exception {
		loginWithRole();
		IXPayListener listener = ReflectionHelpers.getField(game, "mPayListener");
		// An empty product id makes the server refuse the order, which toasts.
		IXProxy.getInstance().pay(game, listener, "U", "", "name=元宝&count=1", 10);
		waitFor(() -> "下单失败，请重新下单!".equals(toast()));
		// A do-nothing executor keeps the order task from running, so cancelling its dialog toasts
		// and the pay app is never asked.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		pay(65);
		idle();
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> "下单被取消".equals(toast()));
		assertEquals(null, UnipayPlugService.lastRequest);
	}

	@Test
	public void unfinishedOrdersAreRenotifiedAfterLogin() throws Exception {
		String puid = login(0).getString("puid");
		// A real order is made on the server so that its id can be found when it is notified
		// again.
		String orderId = ApiClient.requestOrder(game, puid, "元宝", "2", "10", "U", "", "0", new IXUserGameData()).orderId;
		long now = System.currentTimeMillis();
		// One known order, one the server doesn't know and one 8 days old (8 × 86400000 ms); after
		// login only the unknown recent one is kept.
		JSONObject orders = new JSONObject().put(orderId, now).put("UNKNOWN", now).put("OLD", now - 8 * 86400000L);
		String key = "unfinished_orders_" + puid;
		PrefsHelper.putString(game, key, new JSONObject().put("orders", orders).toString(), "ix_tencent_orders");
		game.doLogin(LUA);
		String kept = new JSONObject().put("orders", new JSONObject().put("UNKNOWN", now)).toString();
		waitFor(() -> kept.equals(PrefsHelper.getString(game, key, "", "ix_tencent_orders")));
		assertTrue(logged("SdkServer", "orderId=" + orderId + "&op=budan&newToken=openid%3D" + puid));
	}

	@Test
	public void resumeNotifiesAPayThatTheCompatiblePayAppLeftPending() throws Exception {
		loginWithRole();
		UnipayPlugService.answers = false;
		int before = lua().size();
		int toasts = ShadowToast.shownToastCount();
		pay(65);
		waitFor(() -> UnipayPlugService.lastRequest != null);
		controller.pause().resume();
		// Two seconds of main-looper time let the delayed check after resume run; it sends result
		// 0 with an empty order id and no toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("{\"result\":0,\"orderID\":\"\"}", nextLua(before).toString());
		assertTrue(logged("SdkServer", "/pm/paynotify/tencent/1000001?orderId="));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
