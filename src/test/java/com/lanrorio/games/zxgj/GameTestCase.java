package com.lanrorio.games.zxgj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;

import com.ixbevan.pay.session.LoginManager;
import com.ixbevan.pay.session.PlatformManager;
import com.ixbevan.pay.session.TencentPay;
import com.ixbevan.server.SdkServer;
import com.tencent.unipay.plug.UnipayPlugService;

import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as Start does, with the SDK's singletons new for each test. */
public abstract class GameTestCase {
	/**
	 * The Lua function id that doLogin and pay get; each message sent to Lua starts with it.
	 */
	protected static final int LUA = 5;
	protected ActivityController<Zxgj> controller;
	protected Zxgj game;

	@Before
	public void startGame() throws Exception {
		// Clearing each static instance makes every getInstance build a new manager, so no login
		// or pay state carries over from an earlier test.
		for (Class<?> c : new Class<?>[] { PlatformManager.class, LoginManager.class, TencentPay.class }) {
			ReflectionHelpers.setStaticField(c, "instance", null);
		}
		Cocos2dxLuaJavaBridge.received.clear();
		// Unpaid is the pay app's default answer; tests set resultCode when they want another.
		UnipayPlugService.resultCode = UnipayPlugService.UNPAID;
		UnipayPlugService.lastRequest = null;
		UnipayPlugService.answers = true;
		SdkServer.start();
		Start.installPayApp();
		controller = Robolectric.buildActivity(Zxgj.class).setup();
		game = controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, while background tasks go on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 400 rounds with 50 ms sleeps, about 20 seconds plus the idling, before the test
		// fails.
		for (int i = 0; i < 400; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	protected static List<String> lua() {
		return Cocos2dxLuaJavaBridge.received;
	}

	/** Waits for the next answer Lua gets and gives it as JSON. */
	protected static JSONObject nextLua(int before) throws Exception {
		// before is the list size read before the call, so the message at that index is the first
		// new one.
		waitFor(() -> lua().size() > before);
		String got = lua().get(before);
		// A message has the form "5:{...}"; everything after the first colon is the JSON.
		return new JSONObject(got.substring(got.indexOf(':') + 1));
	}

	/** Logs in from the game's call as the player would, tapping button 0 (QQ) or 1 (WeChat). */
	protected JSONObject login(int button) throws Exception {
		int before = lua().size();
		game.doLogin(LUA);
		// The login dialog appears only once the main looper runs, so the tap must come after
		// idle.
		idle();
		tapLoginButton(button);
		return nextLua(before);
	}

	protected static void tapLoginButton(int button) {
		Start.views(ShadowDialog.getLatestDialog(), ImageView.class).get(button).performClick();
	}

	protected static boolean loginDialogShows() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The login dialog is the latest showing dialog with exactly two image buttons.
		return d != null && d.isShowing() && Start.views(d, ImageView.class).size() == 2;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
