/*
 * Walks a first launch end to end. The launcher intent opens MainActivity, which must forward to
 * LoginActivity. Logging in with a server account returns the intent back to MainActivity, whose
 * four tab buttons and home fragment are then checked. The last step waits for the update dialog
 * that a fresh login brings up, found by scanning the support fragment manager in updateOffer.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.widget.Button;

import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTestBase {

    @Test
    public void launcherOpensLoginAndAServerUserLogsInToTheFourTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent toLogin = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // logIn returns the intent the login screen started, so its component names the screen
        // that comes next.
        Intent toMain = logIn("13800000002", "abc123");
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("13800000002", MyApplication.getLoginUser().getUsername());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertTrue(main.findViewById(R.id.content) != null);
        // Joining the four buttons' texts in id order checks both the labels and their order with
        // one assertion.
        String tabs = "";
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4}) {
            tabs += ((Button) main.findViewById(id)).getText();
        }
        assertEquals("首页消息我的设置", tabs);
        assertTrue(main.home.isVisible());

        // just logged in: one update check, which offers the server's newer version
        idleUntil(() -> updateOffer(main));
        // The wait's condition is asserted again, so the test fails if the dialog still has not
        // appeared.
        assertTrue(updateOffer(main));
    }

    private static boolean updateOffer(MainActivity main) {
        // Any ConfirmDialog among the attached fragments counts as the offer; its text is not
        // checked.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                return true;
            }
        }
        return false;
    }
}
