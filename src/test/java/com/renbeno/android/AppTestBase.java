/*
 * Base class for app tests. Each test restarts the backend replacement, nulls the process-wide
 * singletons and model fields by reflection, then launches FragmentHolderActivity through
 * Robolectric and drives the paused main looper by hand. Waiting means idling that looper in 100
 * ms steps while replies come in on loopj's HTTP threads and on AsyncTask threads, polling either
 * a condition or those pools' idleness. Helpers reach the gateway's private client and thread pool
 * by reflection, so tests can watch requests or rewrite replies. launch or start must run before
 * shown, waitUntil or waitForScreen, because they read activity.
 */
package com.renbeno.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.fragments.SplashFragment;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.CategoryModel;
import com.renbeno.android.providers.MessageResponseProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement with fresh state and the launcher as the phone would, and waits
 * for screens that come from the backend's replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<FragmentHolderActivity> controller;
	protected FragmentHolderActivity activity;

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		// The system's sticky network broadcast, which the launcher's category receiver gets.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The gateway, the provider and the models are process-wide; each test starts a new process.
		clearStatic(ApiGateway.class, "instance");
		clearStatic(MessageResponseProvider.class, "instance");
		// getDeclaredField throws NoSuchFieldException if a field is renamed, so every test then
		// fails at setup instead of carrying state over.
		clear(CategoryModel.getInstance(), "categories");
		clear(ApplicationModel.getInstance(), "loginData");
		clear(ApplicationModel.getInstance(), "facebookLogin");
	}

	@After
	public void closeApp() throws Exception {
		// controller is null when a test never launched, and then there is nothing to tear down.
		if (controller != null) {
			// Replies and parsing still under way would land in the next test's looper.
			waitForReplies();
			// The activity goes through pause, stop and destroy in the order Android uses.
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Runs the main looper until no request or parsing has been under way for a while (5 s at
	 * most); the gateway hands each request to the HTTP threads from a thread of its own.
	 */
	protected void waitForReplies() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		int quiet = 0;
		// quiet counts rounds in a row in which both pools and the looper were idle. Ten such
		// rounds end the wait. After 5 s of wall time the method returns without failing.
		while (System.currentTimeMillis() < end && quiet < 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			boolean idle = idle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR) && idle(httpThreads())
					&& shadowOf(Looper.getMainLooper()).isIdle();
			// Any busy round resets the count: a reply parsed in round 3 means at least ten more
			// rounds must follow.
			quiet = idle ? quiet + 1 : 0;
		}
	}

	private static boolean idle(ThreadPoolExecutor executor) {
		// Both checks are needed, because getActiveCount misses tasks still queued and the queue
		// misses tasks already running. Both values are only approximate while a pool is busy,
		// which is why several quiet rounds are required.
		return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
	}

	/**
	 * Reads ApiGateway's private client field, then loopj's private threadPool field inside it. It
	 * uses whatever ApiGateway.getInstance() returns at the time of the call.
	 */
	protected static ThreadPoolExecutor httpThreads() throws Exception {
		Field client = ApiGateway.class.getDeclaredField("client");
		client.setAccessible(true);
		Field pool = AsyncHttpClient.class.getDeclaredField("threadPool");
		pool.setAccessible(true);
		return (ThreadPoolExecutor) pool.get(client.get(ApiGateway.getInstance()));
	}

	/** The gateway's HTTP client, to watch its requests or change the replies it gets. */
	protected static DefaultHttpClient gatewayClient() throws Exception {
		Field client = ApiGateway.class.getDeclaredField("client");
		client.setAccessible(true);
		return (DefaultHttpClient) ((AsyncHttpClient) client.get(ApiGateway.getInstance())).getHttpClient();
	}

	/** From now on each reply the gateway gets has this status and body, as from a failing backend. */
	protected static void everyReplyBecomes(final int status, final String body) throws Exception {
		// Nothing removes this interceptor, so every later reply on this client is rewritten,
		// including requests the app makes on its own.
		gatewayClient().addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context) throws IOException {
				response.setStatusCode(status);
				response.setEntity(new StringEntity(body));
			}
		});
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		clear(type, null, name);
	}

	private static void clear(Object model, String name) throws Exception {
		clear(model.getClass(), model, name);
	}

	/**
	 * A null owner sets a static field; if the field is not static, Field.set throws
	 * NullPointerException. Only fields declared on the class itself are found, not inherited
	 * ones.
	 */
	private static void clear(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, null);
	}

	/** Stores the device and token that the backend's seed has for Jane, as after an earlier login. */
	protected void signedInAsJane() {
		// commit writes synchronously, so the values are already stored when launch reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("device", "dev-jane").putString("token", "tok-jane").commit();
	}

	/** Starts the launcher and lets the splash's delayed device check run. */
	protected FragmentHolderActivity launch(Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible.
		controller = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup();
		activity = controller.get();
		// Moves the paused main looper's clock 3 s ahead so delayed posts due within that time
		// run. Work posted later from other threads is not waited for here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return activity;
	}

	protected FragmentHolderActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/**
	 * Starts the launcher and waits until the splash has routed. Push registration runs on a
	 * background thread and may hand over to the splash's delayed check after launch()'s wait.
	 */
	protected void start() throws Exception {
		launch();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait also ends while the splash is still shown if its wizardHolder is
				// visible; that counts as routed.
				return !(shown() instanceof SplashFragment) || activity.findViewById(R.id.wizardHolder).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Runs the main looper, its clock moving on, until the condition holds; replies arrive on
	 * loopj's threads, and work they start may be delayed (the splash's first check).
	 */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// Unlike waitForReplies, this fails the test after 30 s of wall time. Each round moves the
		// looper clock 100 ms, then sleeps 20 ms of real time so background threads can post.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** The fragment shown in the launcher's container. */
	protected Fragment shown() {
		// Null until a fragment has been added to the container.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** A screen laid over another hides it, and takes a tap on an empty part (its top right corner). */
	protected static void assertCoversTheScreenBelow(Fragment screen) {
		View root = screen.getView();
		// Full alpha (0xFF) means the screen below can't show through. A background that isn't a
		// ColorDrawable fails the cast with ClassCastException.
		assertEquals(0xFF, Color.alpha(((ColorDrawable) root.getBackground()).getColor()));
		// A down event at (width - 1, 1), with times 0, must be consumed by the root, so it never
		// reaches the screen below.
		assertTrue(root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, root.getWidth() - 1, 1, 0)));
	}

	protected <T extends Fragment> T waitForScreen(final Class<T> type) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also waiting for isResumed means the screen is fully up before the caller uses
				// it.
				return type.isInstance(shown()) && shown().isResumed();
			}
		});
		// shown() is read again here; the condition had just found it to be an instance of type.
		return type.cast(shown());
	}
}
