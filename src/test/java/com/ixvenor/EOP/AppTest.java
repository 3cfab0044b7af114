package com.ixvenor.EOP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.ActivityUtils;
import com.briroza.platform.im.manager.XmppManager;
import com.ixvenor.EOP.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import eop.server.EopServer;

/**
 * Runs the app against a fresh stand-in server. Statics that a real process would lose between
 * starts are reset here.
 */
public abstract class AppTest {
    protected EopServer server;

    @Before
    public void startServer() throws Exception {
        server = new EopServer(0).start();
        CommConstants.IS_RUNNING = false;
        CommConstants.isLogin = false;
        MainActivity.activity = null;
        // the main thread's clock starts again in each test; a tap of an earlier test is no fast tap
        java.lang.reflect.Field lastClick = ActivityUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    /** Lets the calls that the test started end within it. */
    @After
    public void stopServer() throws Exception {
        settle();
        server.stop();
        XmppManager.getInstance().disconnect();
        UserDao.getInstance(null).deleteDb();
    }

    /** A user who has entered the server code and seen the guide pages. */
    protected void serverCodeEntered() {
        MFSPHelper.setString("ip", server.address());
        CommConstants.setServer(server.address());
        MFSPHelper.setBoolean("isshowtour", false);
        MFSPHelper.setInteger("originalversion", 102);
        MFSPHelper.setInteger("xmppPort", server.xmppPort());
        server.data.getJSONObject("version").put("versionName", "1.0.2");
    }

    /** A user whose last sign-in is kept, so the start signs in again by itself. */
    protected void signedInBefore(String password) {
        serverCodeEntered();
        MFSPHelper.setBoolean("isFirstStart", false);
        MFSPHelper.setBoolean("isAutoLogin", true);
        MFSPHelper.setString("username", "zhangsan");
        MFSPHelper.setString("password", password);
    }

    /** Waits for every call in flight and runs the answers they posted before they ended. */
    public static void settle() throws Exception {
        waitFor(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, 50 ms of its clock at a time, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits for the activity to start the next screen, and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Waits for a start of the given screen, passing over the starts of others. */
    public static Intent started(final Activity from, final Class<?> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        return started[0];
    }

    /** The texts a person sees on the screen. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            s.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
