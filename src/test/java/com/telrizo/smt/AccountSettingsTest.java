/*
 * Drives the settings tab of MainActivity under Robolectric against the test server: logging out,
 * the update check with its download service and notification, help, feedback, the guide page and
 * the about screen. Each test first logs in through settings(), which keeps the activity in main
 * for the helpers. The update tests edit the server's shared version record and put its fields
 * back in finally, so later tests see the values they expect.
 */
package com.telrizo.smt;

import static com.telrizo.smt.AccountTest.confirmDialog;
import static com.telrizo.smt.AccountTest.get;
import static com.telrizo.smt.AccountTest.next;
import static com.telrizo.smt.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.ProgressDialog;
import com.telrizo.smt.service.UpdateService;
import com.telrizo.smt.utils.FileUtils;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.Md5Util;
import com.telrizo.smt.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends ServerTestBase {

    /**
     * Set by settings(); progressDialog and the dialog lookups read the activity from here.
     */
    MainActivity main;

    /** Logs in and opens the settings tab; returns its view. */
    private View settings(String username, String password) throws Exception {
        Intent toMain = logIn(username, password);
        MyApplication.update = false;
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // btn4 opens the settings tab; the fragment shows after the click, so the test waits for
        // it to be visible before taking its view.
        main.findViewById(R.id.btn4).performClick();
        idleUntil(() -> main.settingFragment.isVisible());
        return main.settingFragment.getView();
    }

    @Test
    public void settingsShowTheVersionAndLogOutEndsTheSessionAndTheChat() throws Exception {
        View settings = settings("13800000002", "abc123");
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.versionName)).getText().toString());
        assertTrue(EMClient.getInstance().isConnected());

        settings.findViewById(R.id.exit).performClick();
        // Cancelling the dialog must leave the user logged in.
        confirmDialog(main).getView().findViewById(R.id.cancel).performClick();
        assertEquals("13800000002", MyApplication.getLoginUser().getUsername());

        settings.findViewById(R.id.exit).performClick();
        confirmDialog(main).getView().findViewById(R.id.ok).performClick();
        assertFalse(SpUtils.getBoolean(main, "login", true)); // at once, whatever the logout request's outcome
        next(main, LoginActivity.class);
        assertNull(MyApplication.getLoginUser());
        assertFalse(EMClient.getInstance().isConnected());
        // Checked again after waiting, so the flag is still false once the logout request has had
        // time to finish.
        idleUntil(() -> !SpUtils.getBoolean(main, "login", true));
        assertFalse(SpUtils.getBoolean(main, "login", true));
    }

    @Test
    public void upToDateThenAnOptionalUpdateIsDownloadedWithItsNotificationAndChecked() throws Exception {
        // The server's live version record: changes here are what the next check reads.
        JSONObject version = server.data.getJSONObject("version");
        View settings = settings("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(FileUtils.getUserDiskDir(app), "download/1.0.1.apk");
        try {
            // With verCode 1 the check reports the app as current; with 2 it offers the update in
            // a confirm dialog.
            version.put("verCode", 1);
            settings.findViewById(R.id.check_update).performClick();
            toast("已经是最新版本");

            version.put("verCode", 2);
            settings.findViewById(R.id.check_update).performClick();
            confirmDialog(main).getView().findViewById(R.id.ok).performClick();
            Intent start = shadowOf(main).getNextStartedService();
            assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
            // Robolectric records the service start without running it, so the test builds
            // UpdateService from that intent and calls startCommand with flags 0 and start id 1.
            Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Waits for notification 1000 to show 100%; text() returns null while there is none
            // yet.
            idleUntil(() -> "100%".equals(text(shadowOf(nm).getNotification(1000))));
            Notification n = shadowOf(nm).getNotification(1000);
            assertEquals("视觅通更新", n.extras.getString(Notification.EXTRA_TITLE));
            // The notification must name a channel registered with the manager.
            assertTrue(nm.getNotificationChannel(n.getChannelId()) != null);
            // the stand-in's file is no package signed like the app: it is deleted, not installed
            idleUntil(() -> !apk.exists());
            assertFalse(apk.exists());
        } finally {
            version.put("verCode", 2);
        }
    }

    private static String text(Notification n) {
        // String.valueOf on a missing EXTRA_TEXT gives the string "null", not null, so such a
        // notification never matches 100%.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void aForcedUpdateReplacesABadCachedFileAndOpensTheInstaller() throws Exception {
        JSONObject version = server.data.getJSONObject("version");
        View settings = settings("13800000001", "123456");
        File apk = new File(FileUtils.getUserDiskDir(main), "download/1.0.1.apk");
        String md5 = version.getString("md5");
        apk.getParentFile().mkdirs();
        // A one-byte file sits where the download goes; after the update its MD5 must equal the
        // server's.
        Files.write(apk.toPath(), "b".getBytes());
        try {
            version.put("must", true);
            settings.findViewById(R.id.check_update).performClick();
            Intent[] install = new Intent[1];
            // Drains started activities until one has ACTION_VIEW; the one-slot array lets the
            // lambda hand it out.
            idleUntil(() -> {
                Intent i = shadowOf(main).getNextStartedActivity();
                if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
                return install[0] != null;
            });
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertEquals(version.getString("md5"), Md5Util.getFileMD5String(apk));
            // The progress dialog is removed later, so the test waits for it to be gone.
            idleUntil(() -> progressDialog() == null);
            assertNull(progressDialog());

            version.put("md5", "0"); // a download that fails its check
            settings.findViewById(R.id.check_update).performClick();
            toast("软件下载失败");
            // The failed download also leaves no progress dialog.
            assertNull(progressDialog());
        } finally {
            version.put("must", false);
            version.put("md5", md5);
        }
    }

    private ProgressDialog progressDialog() {
        // Returns the first ProgressDialog among the activity's fragments, or null.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ProgressDialog) return (ProgressDialog) f;
        return null;
    }

    @Test
    public void helpEntriesOpenTheirPagesAndFeedbackIsSaved() throws Exception {
        View settings = settings("13800000003", "888888");
        settings.findViewById(R.id.help).performClick();
        HelpActivity help = next(main, HelpActivity.class);
        ListView list = help.findViewById(R.id.list_view);
        // Entries arrive from the server, so the test waits for three; populateItems then lays out
        // the rows so getChildAt finds them.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals("3.如何升级会员", ((TextView) list.getChildAt(2)).getText().toString());
        shadowOf(list).performItemClick(2);
        HelpDetailActivity detail = next(help, HelpDetailActivity.class);
        String url = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
        // get downloads the page from the server, so its body is checked, not just the URL.
        assertTrue(get(url).contains("如何升级会员"));

        settings.findViewById(R.id.feedback).performClick();
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        // Saving with empty content is refused with a toast.
        feedback.findViewById(R.id.save).performClick();
        toast("请填写意见！");
        ((EditText) feedback.findViewById(R.id.content)).setText("地图加载慢");
        ((RadioButton) feedback.findViewById(R.id.radio2)).setChecked(true);
        feedback.findViewById(R.id.save).performClick();
        toast("保存成功！");
        assertTrue(feedback.isFinishing());
        // The saved record carries type 2 from the second radio button and the logged-in user's
        // number.
        JSONObject saved = server.find("contacts", "content", "地图加载慢");
        assertEquals("2", saved.getString("type"));
        assertEquals("13800000003", saved.getString("mobile"));
    }

    @Test
    public void teachingShowsTheServersGuideAndAboutTheAppsNameAndVersion() throws Exception {
        View settings = settings("13800000003", "888888");
        settings.findViewById(R.id.teaching).performClick();
        TeachingActivity teaching = next(main, TeachingActivity.class);
        String url = shadowOf((WebView) teaching.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The guide loads from the server's /teaching path.
        assertEquals(HttpConfig.BASE_URL + "/teaching", url);
        assertTrue(get(url).contains("使用教程"));

        settings.findViewById(R.id.about).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("视觅通", ((TextView) about.findViewById(R.id.name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
