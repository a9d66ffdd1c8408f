package com.telrizo.smt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Base of the app's tests: one stand-in server for the whole run, and the app pointed at it
 * (HttpConfig reads smt.base once, when it is first loaded, so this runs before any app class).
 */
public abstract class ServerTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        if (System.getProperty("smt.base") == null) {
            server = StandInServer.start(0);
            System.setProperty("smt.base", server.base());
            System.setProperty("smt.amap", server.base());
        }
    }

    /** FileProvider keeps each authority's roots in a static cache, but every Robolectric test has new directories. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Logs in through LoginActivity as a user does; returns the activity that the login starts (MainActivity). */
    protected static android.content.Intent logIn(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.fwtk)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        idleUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** loopj posts its callbacks to the main looper, which Robolectric keeps paused: run it until done. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
