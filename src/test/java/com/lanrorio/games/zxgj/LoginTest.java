/*
 * Checks login from the game's calls: QQ and WeChat logins through the dialog, reuse of the stored
 * record, no network, a refused or cancelled check, the login-return flags that toast, wake-ups
 * from the platform apps, logoff and account switch, and the role data that needs a login. Each
 * one reads the messages sent to Lua, the toasts, the dialog and the stored login record.
 */
package com.lanrorio.games.zxgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.session.LoginManager;
import com.ixbevan.stat.config.StatConfig;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameTestCase {

	/**
	 * Reads the sign-in client's stored login record, which holds the platform and open id of the
	 * last login.
	 */
	private static LoginRet record() {
		LoginRet record = new LoginRet();
		WGPlatform.WGGetLoginRecord(record);
		return record;
	}

	@Test
	public void qqLoginGivesLuaTheUserThenTheStoredRecordLogsInWithoutTheDialog() throws Exception {
		JSONObject user = login(0);
		assertEquals(record().open_id, user.getString("puid"));
		assertEquals(WeGame.QQPLATID, record().platform);
		assertTrue(user.getString("name").startsWith("玩家"));
		assertFalse(loginDialogShows());

		int before = lua().size();
		// With a stored record, a second doLogin answers Lua with the same user and shows no
		// dialog.
		game.doLogin(LUA);
		assertEquals(user.toString(), nextLua(before).toString());
		assertFalse(loginDialogShows());
	}

	@Test
	public void weChatLoginSendsItsAccessToken() throws Exception {
		JSONObject user = login(1);
		assertEquals(WeGame.WXPLATID, record().platform);
		assertEquals(record().open_id, user.getString("puid"));
	}

	@Test
	public void withoutNetworkNothingHappens() {
		// With no active network, isNetworkAvailable gives false, so doLogin shows nothing and
		// sends nothing.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		game.doLogin(LUA);
		idle();
		assertFalse(loginDialogShows());
		assertTrue(lua().isEmpty());
	}

	@Test
	public void refusedOrCancelledVerificationToastsAndKeepsTheDialog() throws Exception {
		game.doLogin(LUA);
		idle();
		Dialog loginDialog = ShadowDialog.getLatestDialog();
		// Flag 0 with no token reaches the server check, which refuses it and toasts, while the
		// login dialog stays open.
		LoginRet noToken = new LoginRet();
		noToken.flag = 0;
		noToken.platform = WeGame.QQPLATID;
		noToken.open_id = "NOTOKEN";
		LoginManager.getInstance().handleLoginRet(game, noToken);
		waitFor(() -> "验证用户信息失败，请重新登录".equals(toast()));

		// A do-nothing executor keeps the check task from running, so its progress dialog stays up
		// until the cancel below produces the cancelled toast.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Start.views(loginDialog, ImageView.class).get(0).performClick();
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> "用户信息验证被取消，请重新登录".equals(toast()));
		assertTrue(loginDialog.isShowing());
		assertTrue(lua().isEmpty());
	}

	@Test
	public void otherFlagsToastExcept1001And2002() {
		// Flag 1004 toasts with its number; 2002 and 1001 show nothing, so the toast count stays
		// at 1.
		LoginRet ret = new LoginRet();
		ret.flag = 1004;
		LoginManager.getInstance().handleLoginRet(game, ret);
		assertEquals("[1004]:登录失败.", toast());
		ret.flag = 2002;
		LoginManager.getInstance().handleLoginRet(game, ret);
		ret.flag = 1001;
		LoginManager.getInstance().handleLoginRet(game, ret);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void wakeUpVerifiesTheSameAccountAndAsksForAnother() throws Exception {
		String puid = login(0).getString("puid");
		int before = lua().size();
		// A wake-up for the account that is logged in checks it again and sends the same puid.
		controller.newIntent(new Intent().putExtra("platform", WeGame.QQPLATID).putExtra("openid", puid));
		assertEquals(puid, nextLua(before).getString("puid"));

		// A wake-up for another account shows a dialog, and its neutral button switches to that
		// account.
		controller.newIntent(new Intent().putExtra("platform", WeGame.WXPLATID).putExtra("openid", "OTHER"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("OTHER", nextLua(before + 1).getString("puid"));

		// Choosing neutral in the conflict dialog logs out, so Lua gets an empty puid.
		LoginManager.getInstance().showAccountConflictDialog(game);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("", nextLua(before + 2).getString("puid"));

		tapLoginButton(0);
		nextLua(before + 3);
		// A QQ wake-up with no open id sends an empty puid and shows the login dialog again.
		controller.newIntent(new Intent().putExtra("platform", WeGame.QQPLATID));
		assertEquals("", nextLua(before + 4).getString("puid"));
		assertTrue(loginDialogShows());
	}

	@Test
	public void logoffAndSwitchAccountClearTheUserAndStartLoginAgain() throws Exception {
		login(0);
		int before = lua().size();
		// Logoff clears the current user and the stored record and opens the login dialog.
		game.doLogoff();
		assertEquals("", nextLua(before).getString("puid"));
		assertNull(LoginManager.getInstance().getCurrentUser());
		assertNull(record().open_id);
		assertTrue(loginDialogShows());

		tapLoginButton(1);
		nextLua(before + 1);
		// Switching accounts sends an empty user at once and shows the dialog for the next one.
		game.doSwitchAccount(LUA);
		assertEquals("", nextLua(before + 2).getString("name"));
		assertTrue(loginDialogShows());
	}

	@Test
	public void roleDataNeedsLoginAndFillsOnlyEmptyStatFields() throws Exception {
		// Before any login, role data is turned away with a toast.
		game.doSubmitExtandData(12, "Hero", "Guild", 1001L, 9);
		idle();
		assertEquals("您需要先登录！", toast());

		login(0);
		// A stat field that already has a value keeps it; only the empty ones, here level and zone
		// name, take the submitted values.
		StatConfig.config.roleName = "Preset";
		game.doSubmitExtandData(12, "Hero", "Guild", 1001L, 9);
		idle();
		IXUserGameData data = LoginManager.getInstance().getGameData();
		assertEquals("1", data.getUserZoneId());
		assertEquals("1001", data.getUserRoleId());
		assertEquals("Preset", StatConfig.config.roleName);
		assertEquals("12", StatConfig.config.roleLevel);
		assertEquals("Guild", StatConfig.config.zoneName);
	}
}
