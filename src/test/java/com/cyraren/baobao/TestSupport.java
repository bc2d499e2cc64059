/*
 * Static helpers that tie tests to the stub server and to Robolectric's main looper. startServer
 * routes HTTP through the stub, and registerContacts resets contact state. waitFor pumps the main
 * looper until a condition holds, and login, send, loadCustomers and addCustomer build on it to
 * run the app's asynchronous requests step by step. The expected order is startServer in
 * @BeforeClass, registerContacts, login, then requests.
 */
package com.cyraren.baobao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.utils.ContactUtils;
import com.cyraren.baobao.service.LoginHandler;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.stubs.ContactsProviderStandIn;
import com.cyraren.baobao.stubs.StubServer;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Shared helpers of the tests and LaunchApp. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts a StubServer and makes it the HTTP proxy, so the fixed hosts (app config, push upload) reach it; loopback
	 * (its REST host) stays direct. MainApp asks for the config while the application is created, before @Before runs:
	 * call this from @BeforeClass.
	 */
	public static StubServer startServer() throws IOException {
		StubServer server = StubServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// With the property cleared, the JVM default exemption list applies.
		System.clearProperty("http.nonProxyHosts"); // the default: localhost, 127.* and [::1] are not proxied
		return server;
	}

	/**
	 * Puts a new phone's contacts database (ContactsProviderStandIn) behind authority com.android.contacts, and drops the
	 * app's process-wide caches of phone contacts and customers, which would outlive a test in the same sandbox.
	 */
	public static void registerContacts() {
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
		// Clearing the collection that getContacts returns empties the phone-contact cache it
		// holds.
		ContactUtils.getContacts(MainApp.mainApp).clear();
		try {
			Field instance = ContactsDataManager.class.getDeclaredField("contactData");
			instance.setAccessible(true);
			// Sets the static field to null by reflection. A missing or renamed field fails the
			// test with AssertionError instead of being ignored.
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper's tasks until the condition holds; fails after 5 s. */
	public static void waitFor(BooleanSupplier condition) {
		// A wall-clock deadline. Each pass first runs queued main-looper tasks, then checks, so
		// the condition is tested at least once even past the deadline. The 20 ms sleep gives
		// background threads time to deliver results.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 5 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until MainApp has the stand-in's config, so REST calls go to the stand-in. */
	public static void waitForConfig() {
		// Ends once the REST host contains the loopback address the stub listens on.
		waitFor(() -> MainApp.mainApp.getConfigInfo().getBaotongConfig().getBaoTongRestApiHost().contains("127.0.0.1"));
	}

	/** Signs uid in as the web portal hands it over, then through LoginHandler (login, access_token). */
	public static void login(String uid) {
		waitForConfig();
		PreferencesHelper.putString("userId", uid);
		PreferencesHelper.putString("sessionId", "session-" + uid);
		// Removed first, so the wait below can only end on a token from this login.
		PreferencesHelper.removeKey("accessToken");
		new LoginHandler(MainApp.mainApp, uid, "session-" + uid).login(null);
		waitFor(() -> PreferencesHelper.getString("accessToken") != null);
	}

	/** Sends one of MainHandle's requests and waits for it: the answer, or null when it failed. */
	public static String send(Consumer<RequestCallBack<String>> request) {
		// out[1] is the done flag, set on success and on failure; out[0] holds the answer and
		// stays null on failure. An array is used because the callback cannot assign to a local
		// variable.
		String[] out = new String[2];
		request.accept(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				out[0] = info.result;
				out[1] = "";
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				out[1] = "";
			}
		});
		// A request whose callback never runs fails the test after 5 s.
		waitFor(() -> out[1] != null);
		return out[0];
	}

	/** The customer list as the list tab keeps it after a server answer. */
	public static void loadCustomers() {
		// The customers answer is parsed and handed to the data manager, as the list tab does.
		ContactsDataManager.getInstance().updateLocalContacts(JSONParseUtils.parseCustomers(send(MainHandle::customers)));
	}

	/** Adds a customer on the server through the app's own request; its id. */
	public static String addCustomer(String name, String mobileNo, String birthday) throws Exception {
		// putOpt skips a null birthday, so the key is then absent from the body.
		return addCustomer(new JSONObject().put("name", name).put("mobileNo", mobileNo).putOpt("birthday", birthday));
	}

	public static String addCustomer(JSONObject c) throws Exception {
		// Encoded as UTF-8 so non-ASCII names arrive intact. getString("id") throws if the answer
		// has no id, failing the test.
		StringEntity body = new StringEntity(c.toString(), "UTF-8");
		return new JSONObject(send(cb -> MainHandle.customer(body, cb))).getString("id");
	}
}
