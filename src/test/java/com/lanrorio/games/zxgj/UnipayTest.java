/*
 * Robolectric tests of UnipayPlugAPI. It hands pay and net requests to the pay app's service and
 * relays the answers, either to callback stubs or, for H5 pages, into a WebView as javascript:
 * URLs. Every callback appends a short line to answers, so one list comparison checks which
 * callbacks fired and in what order. Each launch is followed by idle() before the test reads
 * UnipayPlugService.lastRequest, answers or the last loaded URL. UnipayPlugService.resultCode is
 * set before a launch to choose how the service answers.
 */
package com.lanrorio.games.zxgj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import com.tencent.unipay.plug.UnipayPlugService;
import com.tencent.unipay.plugsdk.IUnipayNetServiceCallBack;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.tencent.unipay.request.UnipayMonthRequest;
import com.tencent.unipay.request.UnipayNetRequest;
import com.tencent.unipay.request.UnipayPayBaseRequest;
import com.tencent.unipay.request.UnipaySubscribeRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnipayTest extends GameTestCase {
	/**
	 * Prefix that marks a WebView message as a bridge call; a message without it gets no answer,
	 * as the end of the H5 test shows.
	 */
	private static final String H5 = "wsj_js_bridge_";
	private final List<String> answers = new ArrayList<String>();

	private final IUnipayServiceCallBackPro.Stub payAnswer = new IUnipayServiceCallBackPro.Stub() {
		public void UnipayCallBack(UnipayResponse response) {
			answers.add("pay " + response.resultCode);
		}

		public void UnipayNeedLogin() {
			// The first test expects this answer, not a pay result, for a request that has no
			// openId or openKey.
			answers.add("login");
		}
	};

	/**
	 * Records the part each outcome is checked by: the JSON on finish, the code on error and the
	 * request type on stop.
	 */
	private final IUnipayNetServiceCallBack.Stub netAnswer = new IUnipayNetServiceCallBack.Stub() {
		public void UnipayNetServiceFinish(String reqType, String json) {
			answers.add("finish " + json);
		}

		public void UnipayNetServiceError(String reqType, int code, String msg) {
			answers.add("error " + code);
		}

		public void UnipayNetServiceStop(String reqType) {
			answers.add("stop " + reqType);
		}
	};

	@Test
	public void launchPayHandsEachRequestToThePayApp() {
		UnipayPlugAPI api = new UnipayPlugAPI(game);
		for (UnipayPayBaseRequest request : Arrays.asList(new UnipayGameRequest(), new UnipayGoodsRequest(),
				new UnipaySubscribeRequest(), new UnipayMonthRequest())) {
			request.openId = "O";
			request.openKey = "K";
			// A real drawable id; the test expects resData to be filled before the request reaches
			// the service.
			request.resId = android.R.drawable.ic_menu_add;
			api.LaunchPay(request, payAnswer);
			idle();
			assertSame(request, UnipayPlugService.lastRequest);
			assertNotNull(request.resData);
		}
		api.LaunchPay(new UnipayGameRequest(), payAnswer);
		idle();
		assertEquals(Arrays.asList("pay -1", "pay -1", "pay -1", "pay -1", "login"), answers);
		// The test expects every service binding to be released once its answer has come.
		assertTrue(shadowOf(game.getApplication()).getBoundServiceConnections().isEmpty());
		assertEquals("1.0", api.getUnipayPlugVersion());
	}

	@Test
	public void launchPayNeedsARequestACallbackAndThePayApp() {
		UnipayPlugAPI api = new UnipayPlugAPI(game);
		api.LaunchPay(null, payAnswer);
		// A null request or a null callback is refused with a toast ("request parameters cannot be
		// empty", "callback cannot be empty").
		assertEquals("请求参数不能为空", toast());
		api.LaunchPay(new UnipayGameRequest(), null);
		assertEquals("回调不能为空", toast());
		// With the pay app's package removed, the launch must neither reach the service nor answer
		// the callback.
		shadowOf(game.getPackageManager()).deletePackage("com.tencent.unipay");
		api.LaunchPay(new UnipayGameRequest(), payAnswer);
		idle();
		assertNull(UnipayPlugService.lastRequest);
		assertTrue(answers.isEmpty());
	}

	@Test
	public void netRequestAnswersFinishErrorAndStop() {
		UnipayPlugAPI api = new UnipayPlugAPI(game);
		UnipayNetRequest request = new UnipayNetRequest();
		request.reqType = "mp";
		// Code 0 gives a finish with JSON holding the code and request type, UNPAID gives an error
		// with code -1, and 2 gives a stop.
		for (int code : new int[] { 0, UnipayPlugService.UNPAID, 2 }) {
			UnipayPlugService.resultCode = code;
			api.LaunchNetRequest(request, netAnswer);
			idle();
		}
		assertEquals(Arrays.asList("finish {\"resultCode\":0,\"reqType\":\"mp\"}", "error -1", "stop mp"), answers);
	}

	@Test
	public void h5InitLoadsTheBridgeAndEachFuncAnswersIntoTheWebView() {
		UnipayPlugAPI api = new UnipayPlugAPI(game);
		WebView view = new WebView(game);
		api.unipayH5Init(game, view);
		idle();
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:window.MidasJSBridge="));

		// The hook returns -2 for this bridge message, and also for the unprefixed message at the
		// end of the test.
		assertEquals(-2, api.UnipayH5PayHook(game, view, "", H5
				+ "{\"func\":\"getVersion\",\"params\":{},\"__callback_id\":\"it's 100%\"}", null));
		idle();
		assertEquals("javascript:(window.MidasJSBridge && window.MidasJSBridge._handleMsgFromMidas("
				+ "{'__msg_type':'callback','__callback_id':\"it's 100\\u0025\",'params':"
				+ "{'resultCode':'0','version':'2.3.9g','resultMsg':''}}))", shadowOf(view).getLastLoadedUrl());

		byte[] icon = { 1, 2, 3 };
		// resData arrives as Base64 without wraps, and the service must get it decoded byte for
		// byte, for example {1, 2, 3}.
		hook(api, view, "payGame", "{\"openId\":\"O\",\"openKey\":\"K\",\"resData\":\""
				+ Base64.encodeToString(icon, Base64.NO_WRAP) + "\"}");
		assertArrayEquals(icon, UnipayPlugService.lastRequest.resData);
		// The pay response goes in after 'params': as a JSON object whose resultCode is a number,
		// here -1.
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("'params':{\"resultCode\":-1,"));

		// resId comes as a "0x" hex string and must be parsed so that resData gets filled. A
		// missing openId becomes "", and the answer's resultCode is the quoted string "1018",
		// unlike payGame's number.
		hook(api, view, "payGoods", "{\"resId\":\"0x" + Integer.toHexString(android.R.drawable.ic_menu_add) + "\"}");
		assertTrue(UnipayPlugService.lastRequest instanceof UnipayGoodsRequest);
		assertEquals("", UnipayPlugService.lastRequest.openId);
		assertNotNull(UnipayPlugService.lastRequest.resData);
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"resultCode\":\"1018\""));

		hook(api, view, "paySubscribe", "{}");
		assertTrue(UnipayPlugService.lastRequest instanceof UnipaySubscribeRequest);
		hook(api, view, "payMonth", "{}");
		// Compares the exact class, where paySubscribe was checked with instanceof.
		assertTrue(UnipayPlugService.lastRequest.getClass() == UnipayMonthRequest.class);
		// resultCode has not been set yet in this test, and payNet is expected to answer "-1002".
		hook(api, view, "payNet", "{\"reqType\":\"mp\"}");
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"resultCode\":\"-1002\""));
		UnipayPlugService.resultCode = 0;
		hook(api, view, "payNet", "{\"reqType\":\"100%\"}");
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("'params':{\"resultCode\":0,\"reqType\":\"100\\u0025\"}"));
		// A func the hook does not know is answered with resultCode "-1001".
		hook(api, view, "payLater", "{}");
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("\"resultCode\":\"-1001\""));

		String last = shadowOf(view).getLastLoadedUrl();
		// Without the prefix the hook still returns -2 but loads nothing, so the last URL is
		// unchanged.
		assertEquals(-2, api.UnipayH5PayHook(game, view, "", "{\"func\":\"getVersion\",\"params\":{}}", null));
		assertEquals(last, shadowOf(view).getLastLoadedUrl());
	}

	/**
	 * Builds a bridge message whose callback id is the func name and passes a null activity,
	 * unlike the getVersion calls. idle() lets the answer load before the caller reads the
	 * WebView.
	 */
	private static void hook(UnipayPlugAPI api, WebView view, String func, String params) {
		api.UnipayH5PayHook(null, view, "", H5 + "{\"func\":\"" + func + "\",\"params\":" + params
				+ ",\"__callback_id\":\"" + func + "\"}", null);
		idle();
	}
}
