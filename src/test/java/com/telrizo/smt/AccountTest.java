/*
 * Drives login, registration, password and phone changes, and account binding under Robolectric
 * against the test server, and holds the helpers the settings tests import. next() finds a started
 * activity and builds it, toast() and confirmDialog() wait for the UI, get() fetches a page,
 * newUser() adds an account to the server's users, and smsCode() requests and reads an SMS code.
 * Social sign-in results come from umeng.* system properties, each test clearing the ones it set
 * in finally, and tests that change a user work on a fresh one from newUser.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.smt.qrcode.CaptureActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

    /** The login screen asks for storage at its start: granted, as a user would. */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The activity of class `cls` that was started (waiting for a server's reply; others, such as permission requests, are passed), set up. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        // A one-slot array, since the lambda can't assign a local variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Each pass takes started intents until a match; intents with no component, such as
            // implicit ones, are passed over, and a match stops the draining, so later intents
            // stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        // Names the class in the failure when no such activity was started.
        assertNotNull(cls.getName() + " started", found[0]);
        // setup() takes the activity through create, start, resume and on to visible.
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void toast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a later toast over the expected one makes this
        // fail.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    static String get(String url) throws Exception {
        // The stream is closed by try-with-resources; the body is read whole and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static ConfirmDialog confirmDialog(FragmentActivity a) throws InterruptedException {
        // Waits until the dialog fragment has been added, as it appears after the click returns.
        idleUntil(() -> findConfirm(a) != null);
        return findConfirm(a);
    }

    private static ConfirmDialog findConfirm(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getClass() == ConfirmDialog.class) return (ConfirmDialog) f; // not its subclasses, such as the home tab's prompts
        return null;
    }

    /** A user of this test's own on the stand-in server, so that changing it touches no seeded user. */
    static String newUser(String username, String password) {
        // The id follows the list's size: with five users the new one gets 1005, unique while
        // users are only added.
        JSONObject u = new JSONObject();
        u.put("id", 1000 + server.list("users").size());
        u.put("username", username);
        u.put("password", password);
        u.put("leve", 8);
        u.put("userType", 2);
        for (String k : new String[]{"point", "adFee", "profit", "videoFee"}) u.put(k, 0);
        // Added to the server's live list, so login and later changes see it at once.
        server.list("users").add(u);
        return username;
    }

    /**
     * Taps the SMS button and reads the code the stand-in server sent to the number; then ends the screen's 60 s
     * resend countdown, whose ticks would otherwise reach the main looper of later tests.
     */
    static String smsCode(Activity a, String mobile) throws Exception {
        a.findViewById(R.id.validatebtn).performClick();
        // Waits for the server to record a code for this number before touching the screen.
        idleUntil(() -> server.find("smsCodes", "mobile", mobile) != null);
        // getDeclaredField looks only at the activity's own class, so num must be declared there,
        // not inherited.
        Field num = a.getClass().getDeclaredField("num");
        num.setAccessible(true);
        num.setInt(a, 0);
        // Lets just over a second of real time pass so the next tick is due, then runs what the
        // main looper has waiting.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        return server.find("smsCodes", "mobile", mobile).getString("code");
    }

    @Test
    public void passwordLoginStoresTheUserLogsInChatAndTheNextStartGoesStraightToMain() throws Exception {
        LoginActivity bad = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(bad, R.id.username, "13800000003");
        // A wrong password for a seeded user.
        type(bad, R.id.password, "wrong1");
        ((CheckBox) bad.findViewById(R.id.fwtk)).setChecked(true);
        bad.findViewById(R.id.login).performClick();
        toast("用户名或密码错误");
        // After the failure the login button is enabled again for another try.
        assertTrue(bad.findViewById(R.id.login).isEnabled());

        // Logging the chat client out first makes the connected check below prove that this login
        // connected it.
        EMClient.getInstance().logout(true);
        Intent toMain = logIn("13800000003", "888888");
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(EMClient.getInstance().isConnected());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("13800000003", SpUtils.getString(app, "username", ""));

        // the app starts again: the stored user opens MainActivity without the login screen
        MyApplication.setUser(null);
        // Rerunning the application's onCreate with no user in memory imitates a fresh start, so
        // the user must come from the stored login.
        app.onCreate();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Not finishing means MainActivity stayed instead of sending the user to log in.
        assertFalse(main.isFinishing());
        assertEquals("13800000003", MyApplication.getLoginUser().getUsername());
    }

    @Test
    public void qqSignInOfABoundAccountLogsInAndAnUnknownWeChatAccountOpensRegister() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qq).performClick();
        // With no uid property set, the qq button ends in the toast below instead of signing in.
        toast("对不起,您没有安装该应用!");
        try {
            // An unknown weixin uid leads to registration with the uid and name carried over.
            System.setProperty("umeng.weixin.uid", "wx-new-7");
            System.setProperty("umeng.weixin.name", "微信新人");
            login.findViewById(R.id.weixin).performClick();
            RegisterActivity reg = next(login, RegisterActivity.class);
            assertEquals("完    成", ((TextView) reg.findViewById(R.id.register)).getText().toString());
            assertEquals("wx-new-7", reg.uid);
            assertEquals("微信新人", reg.name);

            System.setProperty("umeng.qq.uid", "qq-open-1");
            login.findViewById(R.id.qq).performClick();
            // qq-open-1 belongs to the seeded user 13800000001, so this logs straight in.
            next(login, MainActivity.class);
            assertEquals("13800000001", MyApplication.getLoginUser().getUsername());
        } finally {
            System.clearProperty("umeng.weixin.uid");
            System.clearProperty("umeng.weixin.name");
            System.clearProperty("umeng.qq.uid");
        }
    }

    @Test
    public void termsOpenTheServersPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fwtk_detail).performClick();
        WebActivity web = next(login, WebActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The terms page is loaded from the server's /api/fwxy path, and its body is fetched to
        // check the content.
        assertEquals(HttpConfig.BASE_URL + "/api/fwxy", url);
        assertTrue(get(url).contains("服务条款"));
    }

    @Test
    public void registerWithSmsCodeScannedReferrerShopTypeAndArea() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.username, "13900000004");
        type(reg, R.id.password, "pass44");
        String code = smsCode(reg, "13900000004");

        reg.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(reg).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A scan result URL is delivered back; the screen takes the referrer from its username
        // parameter.
        shadowOf(reg).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", HttpConfig.BASE_URL + "/reg.html?username=13800000001"));
        assertEquals("13800000001", ((EditText) reg.findViewById(R.id.parent)).getText().toString());

        ((CheckBox) reg.findViewById(R.id.isShop)).setChecked(true);
        // Shop types come from the server, so pick is retried until the picker has options.
        idleUntil(() -> pick(reg, R.id.shop_type));
        assertEquals("美食", ((TextView) reg.findViewById(R.id.shop_type)).getText().toString());
        pick(reg, R.id.areacode);
        assertEquals("北京市-北京市-东城区", ((TextView) reg.findViewById(R.id.areacode)).getText().toString());
        ((CheckBox) reg.findViewById(R.id.fwtk)).setChecked(true);

        // A code with a leading x is refused before the right one is tried.
        type(reg, R.id.validatecode, "x" + code);
        reg.findViewById(R.id.register).performClick();
        toast("验证码不正确");

        type(reg, R.id.validatecode, code);
        // Disconnecting the chat first shows that registration itself logs it in.
        EMClient.getInstance().logout(true);
        reg.findViewById(R.id.register).performClick();
        assertFalse(next(reg, MainActivity.class).isFinishing());
        assertTrue(EMClient.getInstance().isConnected()); // the chat login, without LoginActivity
        JSONObject user = server.find("users", "username", "13900000004");
        // parent holds the referrer's id 1; the shop is stored under the user's own id, and its
        // type id is 1 for the first option picked.
        assertEquals(Long.valueOf(1), user.getLong("parent"));
        assertEquals(Long.valueOf(1), server.byId("shops", user.getLong("id")).getLong("type"));
        assertEquals("13900000004", MyApplication.getLoginUser().getUsername());
    }

    /** Opens a picker and takes its first option; false while the picker has none (it throws then). */
    private static boolean pick(Activity a, int id) {
        // A click on a picker with nothing loaded throws NullPointerException, read here as not
        // ready.
        try {
            a.findViewById(id).performClick();
        } catch (NullPointerException e) {
            return false;
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button accepts the picker's current first option; idling the looper lets
        // the screen write it to the field.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return !((TextView) a.findViewById(id)).getText().toString().isEmpty();
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        // A fresh user, so resetting its password leaves seeded accounts alone.
        String phone = newUser("13900000005", "old555");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetpwd).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.username, phone);
        String code = smsCode(forget, phone);
        type(forget, R.id.validatecode, code);
        forget.findViewById(R.id.next).performClick();
        ForgetPasswordSaveActivity save = next(forget, ForgetPasswordSaveActivity.class);

        type(save, R.id.password, "new555");
        // A mismatched confirmation is refused before the matching one is saved.
        type(save, R.id.password2, "new556");
        save.findViewById(R.id.save).performClick();
        toast("两次密码不一致！");
        type(save, R.id.password2, "new555");
        save.findViewById(R.id.save).performClick();
        // A successful reset returns to the login screen.
        next(save, LoginActivity.class);

        // The new password now logs in.
        assertEquals(MainActivity.class.getName(), logIn(phone, "new555").getComponent().getClassName());
    }

    @Test
    public void phoneNumberChangesInTwoStepsAndTheNewNumberLogsIn() throws Exception {
        String phone = newUser("13900000006", "pass66");
        logIn(phone, "pass66");
        MobileActivity step1 = Robolectric.buildActivity(MobileActivity.class).setup().get();
        step1.findViewById(R.id.register).performClick();
        // An empty code is refused on the client.
        toast("验证码不能为空！");
        type(step1, R.id.validatecode, phone); // the number typed for the code: the server fails (500)
        step1.findViewById(R.id.register).performClick();
        // The button is enabled again after the failed request; the method reference serves as the
        // wait condition.
        idleUntil(step1.findViewById(R.id.register)::isEnabled);
        assertTrue(step1.findViewById(R.id.register).isEnabled());
        type(step1, R.id.validatecode, smsCode(step1, phone));
        step1.findViewById(R.id.register).performClick();
        MobileNextActivity step2 = next(step1, MobileNextActivity.class);

        type(step2, R.id.username, "13900000066");
        // Step two verifies the new number with its own SMS code.
        type(step2, R.id.validatecode, smsCode(step2, "13900000066"));
        step2.findViewById(R.id.register).performClick();
        next(step2, MainActivity.class);
        assertEquals("13900000066", MyApplication.getLoginUser().getUsername());

        // The password carries over to the new number.
        assertEquals(MainActivity.class.getName(), logIn("13900000066", "pass66").getComponent().getClassName());
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        String phone = newUser("13900000007", "pass77");
        logIn(phone, "pass77");
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.password, "wrong7");
        type(modify, R.id.password1, "new777");
        type(modify, R.id.password2, "new777");
        modify.findViewById(R.id.save).performClick();
        // A wrong current password makes the change fail.
        toast("密码修改失败！");

        type(modify, R.id.password, "pass77");
        modify.findViewById(R.id.save).performClick();
        toast("密码修改成功！");
        // Success sends the user back to log in, and the server holds the new password.
        next(modify, LoginActivity.class);
        assertEquals("new777", server.find("users", "username", phone).getString("password"));
    }

    @Test
    public void qqIsBoundAndUnboundAndAWeChatAccountOfAnotherUserIsRefused() throws Exception {
        String phone = newUser("13900000008", "pass88");
        logIn(phone, "pass88");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView qq = account.findViewById(R.id.qq);
        // A new user starts with nothing bound.
        assertEquals("未绑定", qq.getText().toString());
        try {
            System.setProperty("umeng.qq.uid", "qq-open-8");
            System.setProperty("umeng.qq.name", "八号QQ");
            System.setProperty("umeng.weixin.uid", "wx-open-2");
            // The qq properties act as the sign-in result; binding shows the qq name and stores
            // the uid on the server.
            account.findViewById(R.id.qq_layout).performClick();
            toast("qq绑定成功！");
            assertEquals("八号QQ", qq.getText().toString());
            assertEquals("qq-open-8", server.find("users", "username", phone).getString("qqOpenId"));

            account.findViewById(R.id.qq_layout).performClick();
            // Tapping a bound qq row asks for confirmation before unbinding.
            confirmDialog(account).getView().findViewById(R.id.ok).performClick();
            toast("QQ解绑成功！");
            assertEquals("未绑定", qq.getText().toString());
            // Unbinding also clears the open id on the logged-in user in memory.
            assertNull(MyApplication.getLoginUser().getQqOpenId());

            account.findViewById(R.id.wx_layout).performClick();
            // wx-open-2 is taken by another user, so binding is refused and no weixinOpenId key is
            // written.
            toast("该账号已绑定其他用户");
            assertFalse(server.find("users", "username", phone).containsKey("weixinOpenId"));
        } finally {
            System.clearProperty("umeng.qq.uid");
            System.clearProperty("umeng.qq.name");
            System.clearProperty("umeng.weixin.uid");
        }
    }
}
