package com.calvilin.lent.maike;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.calvilin.lent.maike.activitys.MainActivity;
import com.calvilin.lent.maike.activitys.SplashActivity;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the back end from stubs/ on a free port, the app's baseUrl pointed at
 * it, and helpers that follow the app from one screen to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;
    protected MyApplication app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0, "1.0");
        app = MyApplication.getInstance();
        app.baseUrl = "http://127.0.0.1:" + backend.getPort() + "/";
        // a device has an ANDROID_ID (the app's client_id) and mounted storage; Robolectric's has neither
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Idles the main looper until the condition holds, as Volley answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static void waitForToast(String text) {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    /** Stores a logged-in user as LoginActivity does. */
    protected void loggedIn(String userid, String username) {
        SharedPreferencesUtil.setParam(app, "username", username);
        SharedPreferencesUtil.setParam(app, "userid", userid);
    }

    /** Waits for the activity to start another one, and starts that one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The controller that started the activity, to take it on through its lifecycle. */
    protected static <T extends Activity> ActivityController<T> controller(T activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Starts the app at its launcher, the splash, which asks the back end for its version. */
    protected static SplashActivity launch() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens that earlier steps opened are left behind
        }
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Lets the splash's 2 s wait pass, then starts the screen it opens. */
    protected static <T extends Activity> T afterSplash(SplashActivity splash, Class<T> expected) {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return next(splash, expected);
    }

    protected static <T extends Activity> T startApp(Class<T> expected) {
        return afterSplash(launch(), expected);
    }

    /** The logged-in user "test" at the app's start, on the main screen's tab. */
    protected MainActivity startOnTab(int tabId) {
        loggedIn("1", "test");
        MainActivity main = startApp(MainActivity.class);
        click(main, tabId);
        return main;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Installs an app with a launcher activity, as the user would install a task's app. */
    protected void installApp(String packageName) {
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** The newest window that is not an activity's, e.g. a popup. */
    protected static View topWindow() {
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return views.get(views.size() - 1);
    }

    /** A back end that offers another version of the app. */
    protected void backendWithVersion(String version) throws Exception {
        backend.stop();
        backend = new BackendServer(0, version);
        app.baseUrl = "http://127.0.0.1:" + backend.getPort() + "/";
    }
}
