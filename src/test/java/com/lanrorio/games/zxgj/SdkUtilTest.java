/*
 * Robolectric tests for the SDK's helper classes. Each class is checked through what it leaves
 * behind: SwitcherManager through the app's preferences and logs, DbManager through sqlite_master,
 * RSAUtils by decrypting its output with SdkServer's private key, and InfoStore by giving it text
 * that SdkServer encrypted. The server helper reaches the private SdkServer methods by reflection,
 * so no HTTP server is started.
 */
package com.lanrorio.games.zxgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixbevan.pay.util.InfoStore;
import com.ixbevan.pay.util.RSAUtils;
import com.ixbevan.server.SdkServer;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.control.SwitcherManager;
import com.tencent.msdk.db.DbManager;
import com.tencent.msdk.tools.SharedPreferencesTool;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Calls the named private static SdkServer method by reflection and declares every argument as
	 * a String, so only all-String methods can be reached. The result is inferred as a String,
	 * which decryptRsa and encrypt both return.
	 */
	private static String server(String method, String... args) {
		ClassParameter<?>[] params = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = ClassParameter.from(String.class, args[i]);
		}
		return ReflectionHelpers.callStaticMethod(SdkServer.class, method, params);
	}

	@Test
	public void switchesAreStoredOnFirstInitUpdatedAndReadAgain() {
		SwitcherManager switches = SwitcherManager.getInstance();
		switches.init(context);
		// The first init on fresh preferences is expected to store an empty JSON object as the
		// switch data and to set the first-state flag.
		assertEquals("{}", SharedPreferencesTool.getString(context, "cloud_switch", null));
		assertTrue(SharedPreferencesTool.getBoolean(context, "switch_first_state", false));
		assertFalse(switches.isUseMsdkPush());

		// A value of 1 turns a switch on: push becomes active, and local log reporting makes
		// WeGame log reportAllLog.
		switches.updateSwitchData("{\"WGPushMSDK\":1,\"WGLocalLogReport\":1}");
		assertTrue(switches.isUseMsdkPush());
		assertTrue(GameTestCase.logged("WeGame", "reportAllLog"));
		// Text that is not JSON is still stored verbatim, but the push state already in memory
		// keeps its last value.
		switches.updateSwitchData("not json");
		assertTrue(switches.isUseMsdkPush());
		assertEquals("not json", SharedPreferencesTool.getString(context, "cloud_switch", null));

		// Clears the captured logs so the final check sees only what follows.
		ShadowLog.clear();
		switches.updateSwitchData("{\"WGPushMSDK\":2,\"WGLocalLogReport\":0}");
		// A new init reads the stored data back: the test expects a push value of 2 to read as
		// off, and a local log value of 0 to emit no reportAllLog.
		switches.init(context);
		assertFalse(switches.isUseMsdkPush());
		assertFalse(switches.isUseLocalLogReport());
		assertFalse(GameTestCase.logged("WeGame", "reportAllLog"));
	}

	@Test
	public void foreignUsersReportLocallyUntilInitAndCurrentPushReadsOnlyTheGivenText() {
		SwitcherManager switches = SwitcherManager.getInstance();
		switches.init(context);
		// Marking the user foreign turns local log reporting on at once; the next init recomputes
		// it from the stored switches and turns it off again.
		switches.setIsForeignUser(true);
		assertTrue(switches.isUseLocalLogReport());
		switches.init(context);
		assertFalse(switches.isUseLocalLogReport());

		// currentUseMsdkPush judges only the text it is given (1 on, 0 off, unparsable text off)
		// and leaves isUseMsdkPush unchanged.
		assertTrue(switches.currentUseMsdkPush("{\"WGPushMSDK\":1}"));
		assertFalse(switches.currentUseMsdkPush("{\"WGPushMSDK\":0}"));
		assertFalse(switches.currentUseMsdkPush("{"));
		assertFalse(switches.isUseMsdkPush());
	}

	@Test
	public void databaseHasItsSevenTablesAndAVersionChangeRebuildsThem() {
		WeGame.getInstance().setActivity(Robolectric.setupActivity(Activity.class));
		DbManager manager = (DbManager) DbManager.gDefault.get();
		SQLiteDatabase db = manager.getWritableDatabase();
		// Leaves out Android's metadata table and SQLite's internal tables, so only the manager's
		// own tables are counted.
		String tables = "type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'";
		assertEquals(7, DatabaseUtils.queryNumEntries(db, "sqlite_master", tables));
		// Runs once as an upgrade and once as a downgrade. Each run expects the inserted
		// qq_login_info row to be gone while the table count stays at seven, so both paths rebuild
		// the tables rather than keep rows.
		for (boolean upgrade : new boolean[] { true, false }) {
			db.execSQL("INSERT INTO qq_login_info (open_id) VALUES (?)", new Object[] { "O" });
			if (upgrade) {
				manager.onUpgrade(db, 22, 23);
			} else {
				manager.onDowngrade(db, 23, 22);
			}
			assertEquals(0, DatabaseUtils.queryNumEntries(db, "qq_login_info"));
			assertEquals(7, DatabaseUtils.queryNumEntries(db, "sqlite_master", tables));
		}
	}

	@Test
	public void rsaEncryptsEachChunkAsUpperCaseHexForTheKeysPrivateHalf() {
		StringBuilder text = new StringBuilder();
		// Each piece is 17 characters (21 UTF-8 bytes, since the two CJK characters take three
		// each). Twelve pieces give 204 characters, or 252 bytes.
		while (text.length() < 200) {
			text.append("openId=O&name=玩家&");
		}
		String hex = RSAUtils.encrypt(text.toString());
		// 768 uppercase hex digits are 384 bytes of ciphertext. decryptRsa reads blocks of
		// MODULUS.bitLength() / 8 * 2 digits, so the length must be a whole number of blocks for
		// the round trip to work.
		assertTrue(hex.matches("[0-9A-F]{768}"));
		assertEquals(text.toString(), server("decryptRsa", hex));
	}

	@Test
	public void infoStoreGivesOneStoredItemOrNothing() {
		assertEquals("", InfoStore.loadRandomInfo(context));
		// The saved text comes from SdkServer.encrypt (AES keyed by the MD5 digest of its key
		// argument, Base64 without wraps). loadRandomInfo is therefore expected to undo that and
		// return one of the comma-separated items.
		InfoStore.saveInfo(context, "", server("encrypt", "", "a,b,c"));
		assertTrue(Arrays.asList("a", "b", "c").contains(InfoStore.loadRandomInfo(context)));
		// The test expects randomItem to stay empty even after saveInfo.
		assertEquals("", InfoStore.randomItem(context));
	}
}
