package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.dialog.CustomerServiceDialog;
import com.telrizo.smt.entity.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest extends ServerTestBase {

    /** A user of these tests' own, number 139000000<id>, password 123456; with a shop of the type when type != null. */
    static JSONObject seed(long id, int leve, int userType, Long type) {
        synchronized (server) {
            server.list("users").removeIf(o -> ((JSONObject) o).getLongValue("id") == id);
            server.list("shops").removeIf(o -> ((JSONObject) o).getLongValue("id") == id);
            JSONObject u = JSON.parseObject("{id:" + id + ",username:'139000000" + id + "',password:'123456',nickName:'小"
                    + id + "',name:'张三',address:'杭州',idCard:'11010519491231002X',leve:" + leve + ",userType:" + userType
                    + ",point:150,adFee:300,avatar:'/image/avatar/1.png',createDate:0}");
            server.list("users").add(u);
            if (type != null) {
                server.list("shops").add(JSON.parseObject("{id:" + id + ",name:'小店',type:" + type
                        + ",lat:30.25,lng:120.14,radius:1500,regNo:'/image/regno/1.jpg',content:'好店',disPhone:true}"));
            }
            return u;
        }
    }

    /** Logs the user in and opens the "我的" tab of the MainActivity that the login starts. */
    static PersonalCenterFragment personalTab(JSONObject user) throws InterruptedException {
        Intent toMain = logIn(user.getString("username"), "123456");
        MyApplication.update = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        main.findViewById(R.id.btn3).performClick();
        idleUntil(() -> main.personFragment.getView() != null);
        return (PersonalCenterFragment) main.personFragment;
    }

    static Intent opened() throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return next[0];
    }

    static <T extends DialogFragment> T shown(FragmentActivity a, Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        idleUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            return !found.isEmpty();
        });
        assertFalse(type.getSimpleName(), found.isEmpty());
        return found.get(found.size() - 1);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String menu(PersonalCenterFragment f) {
        StringBuilder sb = new StringBuilder();
        for (PersonalCenterFragment.GridItem g : f.gridsMore) sb.append(g.name).append(' ');
        return sb.toString().trim();
    }

    static void tap(GridView grid, int position) {
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
    }

    static void tap(PersonalCenterFragment f, String entry) {
        for (int i = 0; i < f.gridsMore.size(); i++)
            if (f.gridsMore.get(i).name.equals(entry)) {
                tap(f.gridViewMore, i);
                return;
            }
        fail(entry + " not in " + menu(f));
    }

    @Test
    public void theShopsTabShowsTheServersHeaderAndEachEntryOpensItsScreen() throws Exception {
        JSONObject me = seed(81, 5, 3, 1L);
        JSONObject child = seed(84, 8, 2, null);
        child.put("parent", me.getString("username"));
        child.put("createDate", System.currentTimeMillis());
        PersonalCenterFragment f = personalTab(me);
        View v = f.getView();
        idleUntil(() -> text(v, R.id.leve).equals("二星服务商") && f.statisticsItems.get(2).num == 1);
        assertEquals("用户名：小81", text(v, R.id.info));
        assertEquals("1.5", text(f.statistics.getAdapter().getView(0, null, f.statistics), R.id.num));
        assertEquals("1", text(f.statistics.getAdapter().getView(2, null, f.statistics), R.id.num));
        assertEquals(View.VISIBLE, v.findViewById(R.id.update_vip).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.sign_layout).getVisibility());
        assertEquals("总收益 今日收益 广告费 充值中心 实名认证 商户信息 营业执照 上传视频 商户特权 浏览记录 我的收藏 推广码 客户服务", menu(f));

        String[][] screens = {{"总收益", "ProfitActivity"}, {"今日收益", "TodayProfitActivity"}, {"广告费", "AdFeeActivity"},
                {"充值中心", "RechargeDetailActivity"}, {"实名认证", "IdCardActivity"}, {"商户信息", "ShopInfoActivity"},
                {"营业执照", "RegnoActivity"}, {"上传视频", "VideoUploadActivity"}, {"商户特权", "PrivilegeActivity"},
                {"浏览记录", "ScoreDetialActivity"}, {"我的收藏", "FavoriteHistActivity"}, {"推广码", "QrCodeActivity"}};
        for (String[] s : screens) {
            tap(f, s[0]);
            Intent i = opened();
            assertEquals(s[0], "com.telrizo.smt." + s[1], i.getComponent().getClassName());
            if (s[1].equals("ShopInfoActivity")) assertEquals("小店", ((Shop) i.getSerializableExtra("shop")).getName());
            if (s[1].equals("RechargeDetailActivity")) assertEquals("alipay", i.getStringExtra("way"));
        }
        tap(f, "客户服务");
        shown(f.getActivity(), CustomerServiceDialog.class);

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
        member.remove("name");
        PersonalCenterFragment f = personalTab(member);
        idleUntil(() -> MyApplication.getUser_2().getName() == null && text(f.getView(), R.id.leve).equals("会员"));
        assertEquals("总收益 今日收益 实名认证 成为商户 浏览记录 我的收藏 推广码 客户服务", menu(f));
        // no name yet: the profile first
        tap(f, "成为商户");
        assertEquals(PersonalInfoActivity.class.getName(), opened().getComponent().getClassName());
        assertEquals("请填写您的用户资料后再进行升级！", ShadowToast.getTextOfLatestToast());

        JSONObject provider = seed(83, 7, 2, null);
        PersonalCenterFragment p = personalTab(provider);
        idleUntil(() -> text(p.getView(), R.id.leve).equals("服务商"));
        assertEquals("总收益 今日收益 广告费 充值中心 实名认证 成为商户 个人秀 上传视频 浏览记录 我的收藏 客户服务 推广码", menu(p));
        tap(p, "成为商户");
        shown(p.getActivity(), ConfirmDialog.class).getView().findViewById(R.id.ok).performClick();
        idleUntil(() -> menu(p).contains("商户特权"));
        assertEquals("总收益 今日收益 广告费 充值中心 实名认证 商户信息 上传视频 商户特权 浏览记录 我的收藏 推广码 客户服务", menu(p));
        assertEquals(3, provider.getIntValue("userType"));
        assertEquals(Integer.valueOf(3), MyApplication.getUser_2().getUserType());
    }
}
