package com.renlerex.pet.vmeng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.renlerex.pet.vmeng.activity.MainActivity;
import com.renlerex.pet.vmeng.common.CommonApi;
import com.renlerex.pet.vmeng.network.NetworkManage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import vmeng.server.VMengServer;

/**
 * Test support: one server replacement per JVM (vmeng.server and vmeng.wx.server point at it), waiting for
 * the app's AsyncTasks and handlers, reading toasts, and making users through the server's own API.
 */
public final class AppTestSupport {

	private static final AtomicInteger COUNTER = new AtomicInteger();

	private AppTestSupport() {
	}

	/** Starts the server replacement once per JVM, before Constant is first read. */
	public static String server() {
		String url = System.getProperty("vmeng.server");
		if (url == null) {
			url = VMengServer.start(0).baseUrl();
			System.setProperty("vmeng.server", url);
			System.setProperty("vmeng.wx.server", url);
		}
		return url;
	}

	/** A name no other test has used in this JVM (6 to 13 characters). */
	public static String uniqueName(String prefix) {
		return prefix + System.nanoTime() % 100000 + COUNTER.incrementAndGet();
	}

	/** Idles the main looper until the condition holds; the app's AsyncTasks run on real threads. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the activity starts another activity, and returns that intent. */
	public static Intent waitForStarted(final Activity activity) {
		final Intent[] found = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found[0] = shadowOf(activity).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Waits until a toast with this text (plain or MyToast) has been shown. */
	public static void waitForToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text) || customToastTexts().contains(text);
			}
		});
	}

	/** The texts of every toast with a custom view (MyToast) shown so far. */
	public static List<String> customToastTexts() {
		List<String> texts = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (toast.getView() != null) {
				texts.addAll(visibleTexts(toast.getView()));
			}
		}
		return texts;
	}

	/** The texts of the TextViews under this view that are not gone. */
	public static List<String> visibleTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return Collections.emptyList();
		}
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(visibleTexts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	/** A small JPEG file to upload as a photo. */
	public static String photoFile() throws Exception {
		File file = File.createTempFile("dog", ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff8a6d3b);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	/**
	 * Registers an account user and dog through the server's /api/Register (via the app's own
	 * NetworkManage) and returns the answer's Result (LoginInfo).
	 */
	public static JSONObject registerAccount(String name, String dogName, int sex, int isMarriage, double lng,
			double lat) throws Exception {
		server();
		String[] keys = { "UserName", "PassWord", "DogName", "Sex", "DogRaceID", "IsMarriage", "Lng", "Lat",
				"Address", "LoginType" };
		String[] values = { name, "secret1", dogName, "" + sex, "84", "" + isMarriage, "" + lng, "" + lat,
				"测试地址", "0" };
		return register(keys, values);
	}

	private static JSONObject register(String[] keys, String[] values) throws Exception {
		JSONObject answer = new JSONObject(NetworkManage.getInstance().uploadImg2Server(keys, values, photoFile(),
				"/api/Register"));
		if (answer.getInt("Tag") <= 0) {
			throw new AssertionError(answer.toString());
		}
		return answer.getJSONObject("Result");
	}

	/** Stores the preferences a logged-in user has, as the login handlers do. */
	public static void storeLogin(JSONObject loginInfo, int isMarriage) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CommonApi api = CommonApi.getInstance();
		JSONObject dog = loginInfo.getJSONObject("DogInfo");
		api.setBooleanSharePreferenceContent(context, "guide", true);
		api.setIntSharePreferenceContent(context, "type", 0);
		api.setIntSharePreferenceContent(context, "userID", loginInfo.getInt("UserID"));
		api.setIntSharePreferenceContent(context, "dogID", dog.getInt("DogID"));
		api.setStringSharePreferenceContent(context, "dogName", dog.getString("DogName"));
		api.setIntSharePreferenceContent(context, "dogRaceID", dog.getInt("DogRaceID"));
		api.setStringSharePreferenceContent(context, "dogRaceName", dog.getString("DogRaceName"));
		api.setIntSharePreferenceContent(context, "dogSex", dog.getInt("Sex"));
		api.setIntSharePreferenceContent(context, "isMarrige", isMarriage);
	}

	/** The server's JSON answer to a form post made through the app's NetworkManage (keys and values alternate). */
	public static JSONObject post(String path, String... keysAndValues) throws Exception {
		String[] keys = new String[keysAndValues.length / 2];
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keysAndValues[2 * i];
			values[i] = keysAndValues[2 * i + 1];
		}
		return new JSONObject(NetworkManage.getInstance().postData2ServerSide(keys, values, path));
	}

	/** MainActivity (for the stored login) with the bottom tab of this id tapped. */
	public static MainActivity mainOnTab(int tabId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Registers a QQ (type 1) or WeChat (type 2) user and dog by openid through /api/Register; returns LoginInfo. */
	/** Pulls the pull-to-refresh list id of the activity up or down, as a finger would. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void pull(Activity activity, int id, boolean up) {
		PullToRefreshBase view = (PullToRefreshBase) activity.findViewById(id);
		PullToRefreshBase.OnRefreshListener2 listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
	}

	public static JSONObject registerOpenid(int type, String openid) throws Exception {
		server();
		String p = type == 1 ? "QQ_" : "WX_";
		String[] keys = { p + "openid", p + "access_token", p + "expires_in", "DogName", "Sex", "DogRaceID",
				"IsMarriage", "LoginType" };
		String[] values = { openid, "token1", "7200", "旺财", "0", "84", "0", "" + type };
		return register(keys, values);
	}

	/** Runs the action while every HTTP request is answered 200 with this body (an error page), not by the server. */
	public static void whileTheServerAnswers(final String body, Runnable action) throws Exception {
		final HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", exchange -> {
			byte[] data = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		page.start();
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, page.getAddress()));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			action.run();
		} finally {
			ProxySelector.setDefault(normal);
			page.stop(0);
		}
	}
}
