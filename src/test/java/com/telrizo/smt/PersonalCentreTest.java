/*
 * Robolectric tests of the personal tab and of the profile, real-name, licence, shop, level and
 * upgrade, privilege, QR code and customer-service screens. seed writes a dedicated user, and
 * optionally a shop, into the server lists while holding the server object's lock, and personalTab
 * logs that user in and opens the tab. The helpers opened, shown, fill, takePhoto, pickerOk and
 * tab then drive intents, dialog fragments, the camera and pickers as a user would. Assertions
 * read both the screens and the server-side JSON rows that the app's requests change. Because seed
 * first removes any rows with the same id, a test starts from its own known user each time.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pingplusplus.android.PaymentActivity;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AvatarDialog;
import com.telrizo.smt.dialog.CommentateDialog;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.dialog.CustomerServiceDialog;
import com.telrizo.smt.dialog.DateRangeInputDialog;
import com.telrizo.smt.dialog.InputDialog;
import com.telrizo.smt.dialog.RangeInputDialog;
import com.telrizo.smt.dialog.SexInputDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.entity.User;
import com.telrizo.smt.utils.FileUtils;
import com.telrizo.smt.utils.HttpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest extends ServerTestBase {

    /**
     * A user of these tests' own, number 139000000<id>, password 123456; with a shop of the type when type != null,
     * far from the seeded shops, so that no other test's map or list shows it.
     */
    static JSONObject seed(long id, int leve, int userType, Long type) {
        // Holding the server's lock makes the remove-then-add a single step for any code that
        // locks the same object. The upgrade test holds this lock to hold back replies.
        synchronized (server) {
            // Old rows with this id are dropped first, so changes left by an earlier run do not
            // carry over.
            server.list("users").removeIf(o -> ((JSONObject) o).getLongValue("id") == id);
            server.list("shops").removeIf(o -> ((JSONObject) o).getLongValue("id") == id);
            // The username is 139000000 followed by the id, so id 81 gives 13900000081. The 150
            // points show as 1.5 on the tab.
            JSONObject u = JSON.parseObject("{id:" + id + ",username:'139000000" + id + "',password:'123456',nickName:'小"
                    + id + "',name:'张三',address:'杭州',idCard:'11010519491231002X',leve:" + leve + ",userType:" + userType
                    + ",point:150,adFee:300,avatar:'/image/avatar/1.png',createDate:0}");
            server.list("users").add(u);
            if (type != null) {
                // The shop takes the user's id and sits at a fixed point with a 1500 m radius.
                server.list("shops").add(JSON.parseObject("{id:" + id + ",name:'小店',type:" + type
                        + ",lat:31.23,lng:121.47,radius:1500,regNo:'/image/regno/1.jpg',content:'好店',disPhone:true}"));
            }
            return u;
        }
    }

    /** Logs the user in and opens the "我的" tab of the MainActivity that the login starts. */
    static PersonalCenterFragment personalTab(JSONObject user) throws InterruptedException {
        // Every seeded user has the password 123456.
        return personalTab(user.getString("username"), "123456");
    }

    static PersonalCenterFragment personalTab(String username, String password) throws InterruptedException {
        Intent toMain = logIn(username, password);
        MyApplication.update = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // btn3 switches to the personal tab. The fragment's view is built later, hence the wait.
        main.findViewById(R.id.btn3).performClick();
        idleUntil(() -> main.personFragment.getView() != null);
        return (PersonalCenterFragment) main.personFragment;
    }

    /** The next screen that the app starts (permission requests aside). */
    static Intent opened() throws InterruptedException {
        Intent[] next = new Intent[1];
        // Permission-request intents are read and dropped. Any other intent is returned, whatever
        // screen it targets, and every intent read along the way is consumed.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        return next[0];
    }

    /** The dialog of the type that is showing in the activity, the newest if several. */
    static <T extends DialogFragment> T shown(FragmentActivity a, Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        // One idle pass commits pending fragment transactions before the search begins.
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> {
            // The list is rebuilt on each poll, so only dialogs showing at that moment count.
            found.clear();
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            return !found.isEmpty();
        });
        assertFalse(type.getSimpleName(), found.isEmpty());
        // The last match in the fragment manager's order is taken as the newest, so after one
        // input dialog closes and another opens, the new one is used.
        return found.get(found.size() - 1);
    }

    /** Taps the row, then types each value into the input dialog that it opens and taps OK. */
    static void fill(FragmentActivity a, int row, String... values) throws InterruptedException {
        a.findViewById(row).performClick();
        for (String value : values) {
            // Each value goes into whichever input dialog is showing now. A screen that reopens
            // its dialog after rejecting a value therefore receives the next value, as
            // fill(address, "", "...") does.
            View d = shown(a, InputDialog.class).getView();
            ((TextView) d.findViewById(R.id.content)).setText(value);
            d.findViewById(R.id.ok).performClick();
        }
    }

    /** Takes a photo through AvatarDialog's camera: the camera app writes a 300x200 JPEG where the screen asked. */
    static void takePhoto(FragmentActivity a) throws Exception {
        // Granting CAMERA first makes the camera button start the capture rather than a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shown(a, AvatarDialog.class).getView().findViewById(R.id.camera).performClick();
        Intent camera = opened();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real, decodable JPEG is written under the last segment of the Uri the screen asked
        // for, inside FileUtils' image cache dir, so the screen's own image handling can read it.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(FileUtils.getDiskImageCacheDir(a), out.getLastPathSegment()));
        // The data is null because the photo's location was already given through EXTRA_OUTPUT.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Confirms the picker (an AlertDialog) that is open. */
    static void pickerOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle pass runs the work the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab at the position of a level strip (CommentateAdapter). */
    static void tab(RecyclerView strip, int position) {
        // A RecyclerView makes view holders only during layout. A 3000 by 100 pass lays out every
        // tab, so the holder lookup below does not return null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 3000, 100);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String menu(PersonalCenterFragment f) {
        StringBuilder sb = new StringBuilder();
        // Entries are joined in display order, so the expected strings check both which entries
        // appear and their order.
        for (PersonalCenterFragment.GridItem g : f.gridsMore) sb.append(g.name).append(' ');
        return sb.toString().trim();
    }

    static void tap(GridView grid, int position) {
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
    }

    static void tap(PersonalCenterFragment f, String entry) {
        // Positions in gridsMore match the GridView's positions. An unknown entry fails and lists
        // the current menu.
        for (int i = 0; i < f.gridsMore.size(); i++)
            if (f.gridsMore.get(i).name.equals(entry)) {
                tap(f.gridViewMore, i);
                return;
            }
        fail(entry + " not in " + menu(f));
    }

    @Test
    public void theShopsTabShowsTheServersHeaderAndEachEntryOpensItsScreen() throws Exception {
        // User 81 owns a type-1 shop. User 84 names 81 as its parent, joined now, and left one
        // evaluation on shop 81 today.
        JSONObject me = seed(81, 5, 3, 1L);
        JSONObject child = seed(84, 8, 2, null);
        child.put("parent", 81);
        child.put("createDate", System.currentTimeMillis());
        server.list("evaluates").add(JSON.parseObject("{id:8100,shopId:81,userId:84,evaluate:'好',createDate:"
                + System.currentTimeMillis() + "}"));
        PersonalCenterFragment f = personalTab(me);
        View v = f.getView();
        // Statistic 2 reaching 1 means the new referral has been counted, and level 5 shows as a
        // two-star provider.
        idleUntil(() -> text(v, R.id.leve).equals("二星服务商") && f.statisticsItems.get(2).num == 1);
        assertEquals("用户名：小81", text(v, R.id.info));
        assertEquals("1.5", text(f.statistics.getAdapter().getView(0, null, f.statistics), R.id.num));
        assertEquals("1", text(f.statistics.getAdapter().getView(2, null, f.statistics), R.id.num));
        // Statistic 3 counts today's views, which here is the one evaluation added above.
        assertEquals("1", text(f.statistics.getAdapter().getView(3, null, f.statistics), R.id.num));
        assertEquals(View.VISIBLE, v.findViewById(R.id.update_vip).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.sign_layout).getVisibility());
        assertEquals("总收益 今日收益 广告费 充值中心 实名认证 商户信息 营业执照 上传视频 商户特权 浏览记录 我的收藏 推广码 客户服务", menu(f));

        // Each pair gives a menu entry and the activity it must open. The shop entry passes the
        // seeded shop, and the recharge entry defaults to alipay.
        String[][] screens = {{"总收益", "ProfitActivity"}, {"今日收益", "TodayProfitActivity"}, {"广告费", "AdFeeActivity"},
                {"充值中心", "RechargeDetailActivity"}, {"实名认证", "IdCardActivity"}, {"商户信息", "ShopInfoActivity"},
                {"营业执照", "RegnoActivity"}, {"上传视频", "VideoUploadActivity"}, {"商户特权", "PrivilegeActivity"},
                {"浏览记录", "ScoreDetialActivity"}, {"我的收藏", "FavoriteHistActivity"}, {"推广码", "QrCodeActivity"}};
        for (String[] s : screens) {
            tap(f, s[0]);
            Intent i = opened();
            // The entry name is the failure message, so a failing pair can be identified.
            assertEquals(s[0], "com.telrizo.smt." + s[1], i.getComponent().getClassName());
            if (s[1].equals("ShopInfoActivity")) assertEquals("小店", ((Shop) i.getSerializableExtra("shop")).getName());
            if (s[1].equals("RechargeDetailActivity")) assertEquals("alipay", i.getStringExtra("way"));
        }
        tap(f, "客户服务");
        shown(f.getActivity(), CustomerServiceDialog.class);

        // The top grid and the statistics grid open the same screens at positions 0 to 2 but
        // differ at position 3.
        String[] top = {"CashActivity", "RecShopActivity", "RecCustomActivity", "ShopInfoActivity"};
        String[] stats = {"CashActivity", "RecShopActivity", "RecCustomActivity", "TodayBrowerActivity"};
        for (int p = 0; p < 4; p++) {
            tap(f.gridView, p);
            assertEquals("com.telrizo.smt." + top[p], opened().getComponent().getClassName());
            tap(f.statistics, p);
            assertEquals("com.telrizo.smt." + stats[p], opened().getComponent().getClassName());
        }
        v.findViewById(R.id.person_info).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), opened().getComponent().getClassName());
        v.findViewById(R.id.sign_layout).performClick();
        assertEquals(SignActivity.class.getName(), opened().getComponent().getClassName());
        v.findViewById(R.id.message).performClick();
        assertEquals(MessageActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void membersAndServiceProvidersGetTheirMenuAndBecomingAShopRebuildsIt() throws Exception {
        JSONObject member = seed(82, 8, 2, null);
        // Without a name, the request to become a shop sends the user to the profile first.
        member.remove("name");
        PersonalCenterFragment f = personalTab(member);
        idleUntil(() -> MyApplication.getLoginUser().getName() == null && text(f.getView(), R.id.leve).equals("会员"));
        assertEquals("总收益 今日收益 实名认证 成为商户 浏览记录 我的收藏 推广码 客户服务", menu(f));
        // no name yet: the profile first
        tap(f, "成为商户");
        assertEquals(PersonalInfoActivity.class.getName(), opened().getComponent().getClassName());
        assertEquals("请填写您的用户资料后再进行升级！", ShadowToast.getTextOfLatestToast());

        // the seeded service provider of the README
        JSONObject provider = server.byId("users", 4L);
        PersonalCenterFragment p = personalTab("13800000004", "666666");
        idleUntil(() -> text(p.getView(), R.id.leve).equals("一星服务商"));
        // A one-star provider's menu has a personal-show entry and puts customer service before
        // the QR code.
        assertEquals("总收益 今日收益 广告费 充值中心 实名认证 成为商户 个人秀 上传视频 浏览记录 我的收藏 客户服务 推广码", menu(p));
        tap(p, "成为商户");
        // Confirming the upgrade makes the tab rebuild its menu as a shop owner's, with shop info
        // and merchant privileges.
        shown(p.getActivity(), ConfirmDialog.class).getView().findViewById(R.id.ok).performClick();
        idleUntil(() -> menu(p).contains("商户特权"));
        assertEquals("总收益 今日收益 广告费 充值中心 实名认证 商户信息 上传视频 商户特权 浏览记录 我的收藏 推广码 客户服务", menu(p));
        assertEquals(3, provider.getIntValue("userType"));
        assertEquals(Integer.valueOf(3), MyApplication.getLoginUser().getUserType());
    }

    @Test
    public void profileEditsAndANewAvatarFromTheCameraReachTheServer() throws Exception {
        JSONObject me = seed(85, 5, 3, null);
        logIn(me.getString("username"), "123456");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        assertEquals("杭州", text(info.getWindow().getDecorView(), R.id.address1));
        fill(info, R.id.nickname, "新昵称");
        // The empty address is refused with a toast and the dialog comes back for the second
        // value.
        fill(info, R.id.address, "", "西湖区1号");
        assertEquals("地址不能为空！", ShadowToast.getTextOfLatestToast());
        fill(info, R.id.income_layout, "9000");
        assertEquals("9000", text(info.getWindow().getDecorView(), R.id.income));

        info.findViewById(R.id.avatar_layout).performClick();
        // The photo goes on to the clip screen before it is uploaded.
        takePhoto(info);
        Intent toClip = opened();
        assertEquals(ClipActivity.class.getName(), toClip.getComponent().getClassName());
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, toClip).setup().get();
        clip.findViewById(R.id.ok).performClick();
        assertTrue(clip.isFinishing());
        // The clip result is handed back by hand, because Robolectric does not route results
        // between activities.
        shadowOf(info).receiveResult(toClip, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        // A change from the seeded path means the upload has finished. Fetching the new path over
        // HTTP shows that the server stored the file.
        idleUntil(() -> !"/image/avatar/1.png".equals(MyApplication.getLoginUser().getAvatar()));
        String avatar = MyApplication.getLoginUser().getAvatar();
        assertTrue(avatar, avatar.startsWith("/image/avatar/"));
        HttpURLConnection c = (HttpURLConnection) new URL(HttpConfig.BASE_URL + avatar).openConnection();
        assertEquals(200, c.getResponseCode());

        // A nickname of over twenty characters does not finish the screen; the save button comes
        // back enabled.
        fill(info, R.id.nickname, "一个二十多字的昵称一个二十多字的昵称一个二十多字的昵称");
        info.findViewById(R.id.save).performClick();
        idleUntil(() -> info.findViewById(R.id.save).isEnabled());
        assertTrue(info.findViewById(R.id.save).isEnabled());
        fill(info, R.id.nickname, "新昵称");
        info.findViewById(R.id.save).performClick();
        idleUntil(info::isFinishing);
        assertEquals("信息已经提交成功", ShadowToast.getTextOfLatestToast());
        // me is the object that seed put in the server's list, so it shows what the save request
        // wrote.
        assertEquals("新昵称", me.getString("nickName"));
        assertEquals("西湖区1号", me.getString("address"));
        assertEquals(9000, me.getIntValue("income"));
        assertEquals(avatar, me.getString("avatar"));
    }

    @Test
    public void theRealNameCheckUploadsBothPhotosThenTheNameAndNumberForReview() throws Exception {
        JSONObject me = seed(86, 8, 2, null);
        // With no id card number on record, the screen offers the save button.
        me.remove("idCard");
        logIn(me.getString("username"), "123456");
        ActivityController<IdCardActivity> ctl = Robolectric.buildActivity(IdCardActivity.class);
        IdCardActivity id = ctl.setup().get();
        idleUntil(() -> id.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        ((TextView) id.findViewById(R.id.name)).setText("李四");
        id.findViewById(R.id.idcard_z).performClick();
        // The pause and resume around the camera play the screen being covered by the camera app.
        ctl.pause();
        takePhoto(id);
        ctl.resume();
        // a gallery picture without a file path (DATA empty) leaves the photo as it was
        id.findViewById(R.id.idcard_f).performClick();
        shown(id, AvatarDialog.class).getView().findViewById(R.id.album).performClick();
        Uri picked = Uri.parse("content://com.google.android.apps.photos.contentprovider/-1/1/7");
        // The cursor has one row and returns null for every column, so the picked image has no
        // file path.
        shadowOf(id.getContentResolver()).setCursor(picked, new BaseCursor() {
            public int getCount() { return 1; }
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int i) { return null; }
            public void registerContentObserver(android.database.ContentObserver o) { }
            public void close() { }
        });
        // The album result goes to the intent the dialog started, through opened().
        shadowOf(id).receiveResult(opened(), Activity.RESULT_OK, new Intent().setData(picked));
        id.findViewById(R.id.idcard_f).performClick();
        takePhoto(id);
        ((TextView) id.findViewById(R.id.idcard)).setText("110105194912310021");
        id.findViewById(R.id.save).performClick();
        assertEquals("身份证号码格式不正确！", ShadowToast.getTextOfLatestToast());

        ((TextView) id.findViewById(R.id.idcard)).setText("11010519491231002X");
        id.findViewById(R.id.save).performClick();
        idleUntil(id::isFinishing);
        assertEquals("信息已经提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals("11010519491231002X", MyApplication.getLoginUser().getIdCard());
        assertEquals("李四", me.getString("name"));
        JSONObject attr = server.find("userAttrs", "userId", 86);
        assertEquals(1, attr.getIntValue("state"));
        // front and backThumb hold the stored file paths, so both photos and a back thumbnail
        // reached the server.
        assertTrue(server.files.containsKey(attr.getString("front")));
        assertTrue(server.files.containsKey(attr.getString("backThumb")));

        // Reopening the screen for the same user shows the pending-review state.
        IdCardActivity again = Robolectric.buildActivity(IdCardActivity.class).setup().get();
        idleUntil(() -> text(again.getWindow().getDecorView(), R.id.msg).equals("待审核"));
        assertEquals("待审核", text(again.getWindow().getDecorView(), R.id.msg));
    }

    @Test
    public void aPhotoOfTheBusinessLicenceIsSavedThenTheVideoIsAskedFor() throws Exception {
        JSONObject me = seed(87, 5, 3, 1L);
        server.shopOf(me).remove("regNo");
        logIn(me.getString("username"), "123456");
        RegnoActivity regno = Robolectric.buildActivity(RegnoActivity.class).setup().get();
        idleUntil(() -> regno.findViewById(R.id.save).getVisibility() == View.VISIBLE);
        regno.findViewById(R.id.save).performClick();
        assertEquals("请先选择营业执照！", ShadowToast.getTextOfLatestToast());

        regno.findViewById(R.id.regno).performClick();
        takePhoto(regno);
        regno.findViewById(R.id.save).performClick();
        assertEquals(VideoUploadActivity.class.getName(), opened().getComponent().getClassName());
        assertTrue(regno.isFinishing());
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        String path = server.shopOf(me).getString("regNo");
        // The server stores a thumbnail beside each upload, so /image/regno/1.jpg has
        // /image/regno/1_thumb.jpg, as the seeded file checked below shows.
        assertTrue(server.files.containsKey(path.replace(".", "_thumb.")));
        HttpURLConnection seeded = (HttpURLConnection) new URL(HttpConfig.BASE_URL + "/image/regno/1_thumb.jpg").openConnection();
        assertEquals(200, seeded.getResponseCode());

        RegnoActivity again = Robolectric.buildActivity(RegnoActivity.class).setup().get();
        idleUntil(() -> again.findViewById(R.id.modify).getVisibility() == View.VISIBLE);
        // Once a licence is saved, the reopened screen offers modify and disables save.
        assertFalse(again.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void aNewShopFilledInFieldByFieldIsSavedAndTheLicenceIsAskedFor() throws Exception {
        JSONObject me = seed(88, 7, 2, null);
        logIn(me.getString("username"), "123456");
        // A shop with only id, radius and zero coordinates plays a new shop, so no field is filled
        // in yet.
        Shop blank = new Shop();
        blank.setRadius(1500);
        blank.setLat(0d);
        blank.setLng(0d);
        blank.setId(88L);
        ActivityController<ShopInfoActivity> ctl = Robolectric.buildActivity(ShopInfoActivity.class,
                new Intent().putExtra("shop", blank));
        ShopInfoActivity a = ctl.setup().get();
        View v = a.getWindow().getDecorView();
        a.findViewById(R.id.save).performClick();
        assertEquals("请选择商户类型！", ShadowToast.getTextOfLatestToast());

        // The type picker needs its list from the server. pickerOk accepts the preset choice,
        // which the server stores as type 1 and subtype 101.
        idleUntil(() -> !a.list.isEmpty());
        a.findViewById(R.id.shopType).performClick();
        pickerOk();
        assertEquals("美食-火锅", text(v, R.id.shopType));
        a.findViewById(R.id.loaction_layout).performClick();
        ctl.pause();
        // The location pick returns a changed copy of the shop that the screen sent.
        Intent pick = opened();
        assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
        Shop spot = (Shop) pick.getSerializableExtra("shop");
        spot.setLat(31.231);
        spot.setLng(121.475);
        spot.setAddress("南京东路1号");
        spot.setAreaCode("310101");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("shop", spot));
        ctl.resume();
        fill(a, R.id.name_layout, "湖边小馆");
        // 12345 is refused as a phone number, and the next value is accepted.
        fill(a, R.id.phone_layout, "12345", "13912345678");
        assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
        fill(a, R.id.content_layout, "湖边的小馆子");
        fill(a, R.id.benefit_layout, "九折");
        // A 21-digit value, too long for a long, and 1000 both fail before 3000 is accepted. The
        // last toast is the 1500 m minimum refusing 1000.
        fill(a, R.id.radius_layout, "123456789012345678901", "1000", "3000");
        assertEquals("半径不得小于1500米！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.sex_layout).performClick();
        View sex = shown(a, SexInputDialog.class).getView();
        ((RadioButton) sex.findViewById(R.id.radioFemale)).setChecked(true);
        sex.findViewById(R.id.ok).performClick();
        a.findViewById(R.id.age_layout).performClick();
        View age = shown(a, RangeInputDialog.class).getView();
        ((TextView) age.findViewById(R.id.min)).setText("18");
        ((TextView) age.findViewById(R.id.max)).setText("40");
        age.findViewById(R.id.ok).performClick();
        a.findViewById(R.id.income_layout).performClick();
        View income = shown(a, RangeInputDialog.class).getView();
        ((TextView) income.findViewById(R.id.min)).setText("3000");
        ((TextView) income.findViewById(R.id.max)).setText("");
        income.findViewById(R.id.ok).performClick();
        a.findViewById(R.id.benefit_time_layout).performClick();
        View dates = shown(a, DateRangeInputDialog.class).getView();
        for (int end : new int[]{R.id.min, R.id.max}) {
            // Each end date is taken as the picker presets it.
            dates.findViewById(end).performClick();
            pickerOk();
        }
        dates.findViewById(R.id.ok).performClick();
        CheckBox hide = (CheckBox) a.findViewById(R.id.disPhone);
        assertEquals("隐藏联系电话", ((TextView) ((android.view.ViewGroup) hide.getParent()).getChildAt(0)).getText());
        // With hide checked, the server gets disPhone false, so disPhone true means the phone is
        // shown.
        hide.setChecked(true);
        assertEquals("大于3000", text(v, R.id.income));
        assertEquals("经度：121.475 纬度：31.231", text(v, R.id.loaction));

        a.findViewById(R.id.save).performClick();
        assertEquals(RegnoActivity.class.getName(), opened().getComponent().getClassName());
        assertTrue(a.isFinishing());
        JSONObject shop = server.shopOf(me);
        assertEquals("湖边小馆", shop.getString("name"));
        assertEquals("13912345678 湖边的小馆子 九折 2 3000 310101", shop.getString("phone") + " " + shop.getString("content") + " "
                + shop.getString("benefit") + " " + shop.getString("sex") + " " + shop.get("radius") + " " + shop.get("areaCode"));
        assertEquals("1 101 18 40 3000 null false", shop.get("type") + " " + shop.get("subType") + " " + shop.get("minAge") + " "
                + shop.get("maxAge") + " " + shop.get("minIncome") + " " + shop.get("maxIncome") + " " + shop.get("disPhone"));
        assertNotNull(shop.get("benefitEndTime"));
        // Saving the shop makes the user type 3 and sets the shop the application holds.
        assertEquals(Integer.valueOf(3), MyApplication.getLoginUser().getUserType());
        assertEquals("湖边小馆", MyApplication.getShop().getName());
    }

    @Test
    public void aShopVideoInfoSaveThatFailsCanBeTriedAgain() throws Exception {
        Shop shop = new Shop();
        shop.setId(96L);
        shop.setContent("好店");
        shop.setRegNo("/image/regno/1.jpg");
        shop.setVideo("/video/1.mp4");
        // No login is needed: the screen is given the shop directly.
        ShopVideoInfoActivity a = Robolectric.buildActivity(ShopVideoInfoActivity.class, new Intent().putExtra("shop", shop)).setup().get();
        ((TextView) a.findViewById(R.id.content)).setText("更好的店");
        a.findViewById(R.id.save).performClick();
        // Save is disabled while the request runs and enabled again when a failed reply comes
        // back.
        assertFalse(a.findViewById(R.id.save).isEnabled());
        // the stand-in has no saveShopVideo: it answers 404
        idleUntil(() -> a.findViewById(R.id.save).isEnabled());
        assertTrue(a.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void theBusinessCardsQrCodeCarriesMyInviteLinkAndIsShared() throws Exception {
        JSONObject me = seed(89, 7, 2, null);
        logIn(me.getString("username"), "123456");
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        assertEquals("小89", text(qr.getWindow().getDecorView(), R.id.nickName));
        Bitmap bm = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, which is what RGBLuminanceSource reads.
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
        // The decoded link is the registration page with this user's username as the inviter.
        assertEquals(HttpConfig.BASE + "/reg.html?username=13900000089", link);

        qr.findViewById(R.id.share).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLevelsAreDescribedAndAnUpgradeLeftUnpaidIsCancelledAndShown() throws Exception {
        JSONObject me = seed(91, 7, 2, null);
        PersonalCenterFragment f = personalTab(me);
        View v = f.getView();
        // Level 7 with user type 2 shows as a plain provider with the upgrade button visible.
        idleUntil(() -> text(v, R.id.leve).equals("服务商") && v.findViewById(R.id.update_vip).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.leve).performClick();
        View levels = shown(f.getActivity(), CommentateDialog.class).getView();
        assertTrue(text(levels, R.id.context).contains("注册即为会员"));
        // Tab 2 of the level strip switches the dialog's text to that level's description.
        tab((RecyclerView) levels.findViewById(R.id.id_recyclerview), 2);
        assertTrue(text(levels, R.id.context).contains("推荐奖励 5%"));

        v.findViewById(R.id.update_vip).performClick();
        Intent toCommentate = opened();
        ActivityController<CommentateActivity> ctl = Robolectric.buildActivity(CommentateActivity.class, toCommentate);
        CommentateActivity c = ctl.setup().get();
        WebView page = c.findViewById(R.id.webView);
        // The first tab loads the member description. Tab 3 switches the same WebView to another
        // page.
        assertEquals(HttpConfig.BASE_URL + "/api/sys/memberDesc", shadowOf(page).getLastLoadedUrl());
        tab((RecyclerView) c.findViewById(R.id.id_recyclerview), 3);
        assertEquals(HttpConfig.BASE_URL + "/api/sys/twoDesc", shadowOf(page).getLastLoadedUrl());
        idleUntil(() -> text(c.getWindow().getDecorView(), R.id.info).equals("资料已完善"));
        User before = MyApplication.getLoginUser();
        // Resuming the screen reloads the user, which is seen as a new User instance.
        ctl.pause().resume();
        idleUntil(() -> MyApplication.getLoginUser() != before);
        assertEquals("升级一星服务商", text(c.getWindow().getDecorView(), R.id.tv_titlebar_name));
        c.findViewById(R.id.save).performClick();

        ActivityController<UpgradeActivity> upgrade = Robolectric.buildActivity(UpgradeActivity.class, opened());
        // The activity is fetched before setup so that setup and the tap both happen while the
        // server's lock is held.
        UpgradeActivity up = upgrade.get();
        synchronized (server) { // pay is tapped before the levels have come
            upgrade.setup();
            up.findViewById(R.id.save).performClick();
        }
        // Once the lock is released, the four levels arrive and the first level is preselected.
        idleUntil(() -> up.list.size() == 4);
        assertEquals("开通一星服务商需要您支付费用499元人民币。", text(up.getWindow().getDecorView(), R.id.title));
        // Item 1 is the two-star level at 999 yuan.
        up.gridView.performItemClick(null, 1, 1);
        assertEquals("开通二星服务商需要您支付费用999元人民币。", text(up.getWindow().getDecorView(), R.id.title));
        ((RadioButton) up.findViewById(R.id.weixin)).setChecked(true);
        up.findViewById(R.id.save).performClick();
        Intent toPay = opened();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, toPay).setup().get();
        shadowOf(up).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> up.findViewById(R.id.save).isEnabled());
        JSONObject charge = JSON.parseObject(toPay.getStringExtra("charge"));
        JSONObject order = server.find("orders", "orderNo", charge.getString("order_no"));
        // 999 yuan gives an order of 99900 in hundredths; the failed payment cancels it.
        assertEquals("cancelled 99900 wx", order.getString("state") + " " + order.get("amount") + " " + charge.getString("channel"));
        // The user's level stays at 7, because the payment failed.
        assertEquals(Integer.valueOf(7), MyApplication.getLoginUser().getLeve());
    }

    @Test
    public void theMerchantsOfferAndRecruitmentTextsAreSavedAndShownAgain() throws Exception {
        JSONObject me = seed(92, 5, 3, 1L);
        logIn(me.getString("username"), "123456");
        PrivilegeActivity privilege = Robolectric.buildActivity(PrivilegeActivity.class).setup().get();
        privilege.findViewById(R.id.youhui).performClick();
        BenefitActivity benefit = Robolectric.buildActivity(BenefitActivity.class, opened()).setup().get();
        assertEquals("小店", text(benefit.getWindow().getDecorView(), R.id.name));
        ((TextView) benefit.findViewById(R.id.benefit)).setText("满100减10");
        benefit.findViewById(R.id.save).performClick();
        idleUntil(benefit::isFinishing);
        // The shop row holds the new offer text once the screen finishes.
        assertEquals("满100减10", server.shopOf(me).getString("benefit"));
        privilege.findViewById(R.id.youhui).performClick();
        BenefitActivity again = Robolectric.buildActivity(BenefitActivity.class, opened()).setup().get();
        // Reopening reads the saved text back into the field.
        assertEquals("满100减10", text(again.getWindow().getDecorView(), R.id.benefit));

        privilege.findViewById(R.id.zhaopin).performClick();
        RecruitActivity recruit = Robolectric.buildActivity(RecruitActivity.class, opened()).setup().get();
        ((TextView) recruit.findViewById(R.id.recruit)).setText("招店员两名");
        recruit.findViewById(R.id.save).performClick();
        idleUntil(recruit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("招店员两名", server.shopOf(me).getString("recruit"));
    }

    @Test
    public void customerServiceShowsTheServersHotlineAndDialsIt() throws Exception {
        PersonalCenterFragment f = personalTab(seed(93, 8, 2, null));
        tap(f, "客户服务");
        View d = shown(f.getActivity(), CustomerServiceDialog.class).getView();
        // The hotline arrives from the server, and the call button appears only after that.
        idleUntil(() -> d.findViewById(R.id.call).getVisibility() == View.VISIBLE);
        assertEquals("客服电话：0571-88000000", text(d, R.id.msg));
        d.findViewById(R.id.call).performClick();
        Intent dial = opened();
        // Dialing uses ACTION_DIAL with a tel: URI, so nothing is called without the user.
        assertEquals(Intent.ACTION_DIAL + " tel:0571-88000000", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void theVideoEntryAsksForTheLicenceOnlyWhereTheShopsTypeNeedsOne() throws Exception {
        JSONObject needs = seed(94, 5, 3, 1L);
        server.shopOf(needs).remove("regNo");
        PersonalCenterFragment f = personalTab(needs);
        tap(f, "上传视频");
        idleUntil(() -> "请先补充营业执照！".equals(ShadowToast.getTextOfLatestToast()));
        List<String> started = new ArrayList<>();
        // Every started intent is drained and only those with a component are kept, so exactly one
        // screen was opened.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null) started.add(i.getComponent().getShortClassName());
        assertEquals("[.RegnoActivity]", started.toString());

        // A shop of type 187 gets no licence entry, and its video entry opens the upload screen
        // directly.
        PersonalCenterFragment personal = personalTab(seed(95, 5, 3, 187L));
        assertFalse(menu(personal).contains("营业执照"));
        tap(personal, "上传视频");
        assertEquals(VideoUploadActivity.class.getName(), opened().getComponent().getClassName());
    }
}
