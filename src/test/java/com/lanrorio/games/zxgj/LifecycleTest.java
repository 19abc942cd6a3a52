package com.lanrorio.games.zxgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.session.PlatformManager;
import com.ixbevan.pay.session.TencentPay;
import com.ixbevan.stat.config.StatConfig;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.tools.SharedPreferencesTool;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends GameTestCase {

	@Test
	public void startInitialisesTheSdkAndHandsOnALaunchFromTheQqApp() throws Exception {
		// setup in startGame has already run onCreate, so init has been logged by the time the
		// test starts.
		assertTrue(logged("AStatAgent", "init"));
		assertTrue(logged("APushAgent", "pay channel tencent"));
		assertTrue(logged("WeGame", "Initialized"));
		assertNotNull(StatConfig.config);
		assertTrue(SharedPreferencesTool.getBoolean(game, "switch_first_state", false));

		// A second activity built with the QQ platform and an open id logs that account in without
		// a tap; no login came before, so its message is at index 0.
		Intent launch = new Intent().putExtra("platform", WeGame.QQPLATID).putExtra("openid", "LAUNCHED");
		Robolectric.buildActivity(Zxgj.class, launch).setup();
		assertEquals("LAUNCHED", nextLua(0).getString("puid"));
	}

	@Test
	public void exitAsksFirstAndDestroyEndsTheProcess() {
		game.doExit();
		idle();
		assertTrue(logged("AStatAgent", "exit 0"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(game.isFinishing());

		game.doExit();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
		// Finishing doesn't kill the process; the kill comes only with destroy.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Pauses and resumes the game as if the pause began that many seconds ago. */
	private void pauseFor(long seconds) {
		controller.pause();
		// pauseTime is in seconds, so putting it that many seconds back makes resume see a pause
		// that long.
		ReflectionHelpers.setField(PlatformManager.getInstance(), "pauseTime", System.currentTimeMillis() / 1000L - seconds);
		controller.resume();
	}

	@Test
	public void resumeLogsInAgainOnlyAfterAPauseOver1800Seconds() throws Exception {
		String puid = login(0).getString("puid");
		int before = lua().size();
		// 1790 seconds is under the 1800 limit, so no login is made; 1801 is over it and logs in
		// again the same account, with exactly one new message.
		pauseFor(1790);
		assertTrue(logged("WeGame", "do not start auto login"));
		pauseFor(1801);
		assertEquals(puid, nextLua(before).getString("puid"));
		assertEquals(before + 1, lua().size());
	}

	@Test
	public void restartStopAndActivityResultReachTheSignInClient() {
		controller.pause().stop();
		assertTrue(logged("WeGame", "WGPlatform onStop"));
		controller.restart();
		assertTrue(logged("WeGame", "WGPlatform onRestart"));
		// RESULT_OK is -1, which the logged line shows after request code 7.
		shadowOf(game).callOnActivityResult(7, Activity.RESULT_OK, null);
		assertTrue(logged("WeGame", "WGPlatform onActivityResult 7 -1"));
	}

	@Test
	public void payChannelAndAppIdComeFromTheConfigAndManifest() {
		assertEquals("tencent", game.doGetPayChannel());
		assertEquals("1000001", game.doGetIXSDKAPPID());
	}

	@Test
	public void exceptionShowsItsDialogWithoutBlockingTheGameThenEndsTheProcess() throws Exception {
		Thread main = Thread.currentThread();
		// If HandleException blocked the calling thread, this thread would interrupt it after 5
		// seconds; it is itself interrupted once the call returns.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(5000);
				main.interrupt();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		Zxgj.HandleException(42);
		idle();
		watchdog.interrupt();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// The dialog is posted from another thread, so it is awaited rather than read at once.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("code = 42"));
		// The 24 hours pass: the game's waiting thread is woken, once it sleeps.
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				// Finds the game's waiting thread by a Zxgj inner class in its stack and a sleep
				// call on top, and interrupts it, since the process is killed only after that wait
				// ends.
				if (Arrays.toString(t.getValue()).contains("Zxgj$") && t.getValue()[0].getMethodName().startsWith("sleep")) {
					t.getKey().interrupt();
				}
			}
			return ShadowProcess.wasKilled(Process.myPid());
		});
	}

	@Test
	public void initApplicationSetsTheStatTypeAndAMissingPayListenerToasts() {
		ShadowLog.clear();
		PlatformManager.getInstance().initApplication(game.getApplication());
		assertTrue(logged("AStatAgent", "init type pay ixbevan@3000"));
		IXPayListener listener = ReflectionHelpers.getField(game, "mPayListener");
		// With the game's own listener nothing is shown; with null the listener-missing toast
		// appears.
		TencentPay.getInstance().notifyMissingListener(game, listener, "U", "2");
		assertEquals(0, ShadowToast.shownToastCount());
		TencentPay.getInstance().notifyMissingListener(game, null, "U", "2");
		assertEquals("客户端支付回调不能为空!", toast());
	}
}
