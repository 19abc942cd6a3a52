/*
 * The start. Under Robolectric it does the host's part and no more: the device, the pay app
 * stand-in (package com.tencent.unipay) and the player's taps. It starts the stand-in server,
 * launches Zxgj through its lifecycle, then makes the Lua side's calls given in -Dplay, in order:
 *   login:qq, login:wx               doLogin, then a tap on that button if the login dialog shows
 *   role:level:name:zone:roleId:zoneId   doSubmitExtandData
 *   pay:item:count:name              doPay
 *   logoff, switch, exit             doLogoff, doSwitchAccount, doExit (its dialog confirmed)
 * and prints what Lua gets and every toast shown.
 */
package com.lanrorio.games.zxgj;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixbevan.server.SdkServer;
import com.tencent.unipay.plug.UnipayPlugService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final int LUA_FUNCTION = 1;
	private int toastsShown = 0;

	@Test
	public void play() throws Exception {
		SdkServer.start();
		installPayApp();
		Zxgj game = Robolectric.buildActivity(Zxgj.class).setup().get();
		for (String call : System.getProperty("play", "login:qq").trim().split("\\s+")) {
			String[] a = call.split(":");
			System.out.println("> " + call);
			if ("login".equals(a[0])) {
				game.doLogin(LUA_FUNCTION);
				settle();
				List<ImageView> buttons = views(ShadowDialog.getLatestDialog(), ImageView.class);
				if (ShadowDialog.getLatestDialog().isShowing() && buttons.size() == 2) {
					buttons.get("wx".equals(a[1]) ? 1 : 0).performClick();
				}
			} else if ("role".equals(a[0])) {
				game.doSubmitExtandData(Integer.parseInt(a[1]), a[2], a[3], Long.parseLong(a[4]), Integer.parseInt(a[5]));
			} else if ("pay".equals(a[0])) {
				game.doPay(Integer.parseInt(a[1]), Integer.parseInt(a[2]), System.currentTimeMillis(), a[3],
						"", "A1", "1", 0, LUA_FUNCTION);
			} else if ("logoff".equals(a[0])) {
				game.doLogoff();
			} else if ("switch".equals(a[0])) {
				game.doSwitchAccount(LUA_FUNCTION);
			} else if ("exit".equals(a[0])) {
				game.doExit();
				settle();
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			} else {
				System.out.println("unknown call " + call);
			}
			settle();
		}
		if (game.isFinishing()) {
			System.out.println("the game has finished");
		}
	}

	/** Installs the pay app stand-in and binds its service for the intent UnipayPlugAPI uses. */
	static void installPayApp() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.unipay";
		info.versionName = "2.5.0";
		info.versionCode = 12;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.tencen.unipay.plug.UnipayPulgService").setPackage(info.packageName),
				new ComponentName(info.packageName, UnipayPlugService.class.getName()), new UnipayPlugService());
	}

	/** Runs the main thread until nothing has happened on it for two seconds, printing new toasts. */
	private void settle() throws InterruptedException {
		for (int quiet = 0; quiet < 20; quiet++) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = 0;
			}
			List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
			for (; toastsShown < toasts.size(); toastsShown++) {
				System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
			}
			Thread.sleep(100);
		}
	}

	static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
		List<T> found = new ArrayList<T>();
		List<View> queue = new ArrayList<View>();
		if (dialog != null) {
			queue.add(dialog.getWindow().getDecorView());
		}
		while (!queue.isEmpty()) {
			View v = queue.remove(0);
			if (type.isInstance(v)) {
				found.add(type.cast(v));
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				queue.add(((ViewGroup) v).getChildAt(i));
			}
		}
		return found;
	}
}
