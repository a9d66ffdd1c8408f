/*
 * Robolectric tests of the money screens (balance and withdrawal records, a withdrawal request, a
 * recharge payment and daily sign-in), run against the base class's server state. The static
 * helpers text, dialog and started are shared with the other test classes. started searches an
 * activity's recorded start intents for the one a tap produced. dialog finds a fragment dialog
 * once its view exists. Tests that change seeded rows put them back in finally blocks.
 */
package com.telrizo.smt;

import static com.telrizo.smt.MoneyAdTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrizo.smt.core.MyApplication;
import com.telrizo.smt.dialog.AlertDialog;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.dialog.ShareDialog;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends ServerTestBase {

    static String text(Activity a, int id) {
        // The view is cast to TextView, so an id that belongs to another kind of view throws
        // ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The shown dialog of that class, once its view is made, else null. */
    static <T extends Fragment> T dialog(FragmentActivity a, Class<T> type) {
        // getFragments lists every added fragment. The view check skips a dialog that is added but
        // not yet built, so callers can click inside it at once.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** The next intent started (for a result or not) for that class name or action, skipping the others. */
    static Intent started(Activity a, String target) throws InterruptedException {
        // A one-element array lets the lambda store its match, because a lambda cannot assign a
        // local variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Each poll reads recorded intents until one matches, either by action (camera,
            // content picker) or by the class name of an explicit component. Intents read before
            // the match are consumed, so a later call only sees those started after it.
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(a).getNextStartedActivityForResult()) != null; )
                if (target.equals(i.intent.getAction()) || i.intent.getComponent() != null && target.equals(i.intent.getComponent().getClassName()))
                    found[0] = i.intent;
            // Once found[0] is set, the loop condition stops reading intents, so further polls
            // cannot pass over the match.
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void balanceRecordsAndAWithdrawalThatIsSharedAfterwards() throws Exception {
        logIn("13800000001", "123456");
        CashActivity cash = Robolectric.buildActivity(CashActivity.class, new Intent().putExtra("flag", "cash")).setup().get();
        // The shop figure is used as the signal that the server reply has been applied; the other
        // three fields are then checked in one assertion.
        idleUntil(() -> text(cash, R.id.shop).equals("5"));
        assertEquals("125.5 1 0.3", text(cash, R.id.account) + " " + text(cash, R.id.my) + " " + text(cash, R.id.member));

        cash.findViewById(R.id.btn_titlebar_right).performClick();
        CashRecordActivity records = Robolectric.buildActivity(CashRecordActivity.class, started(cash, CashRecordActivity.class.getName())).setup().get();
        idleUntil(() -> records.list.size() > 0);
        String states = "";
        // Each row joins state, amount and remark with no separator and ends with ';'. Only the
        // rejected record carries a remark, its reason.
        for (int i = 0; i < records.list.size(); i++) {
            View row = records.adapter.getView(i, null, null);
            states += text(row, R.id.state) + text(row, R.id.score) + text(row, R.id.remark) + ";";
        }
        assertEquals("已驳回 ￥30收款人与账号不符;已提交 ￥20;已转账 ￥50;", states);

        cash.findViewById(R.id.cash).performClick();
        CashDetailActivity detail = Robolectric.buildActivity(CashDetailActivity.class, started(cash, CashDetailActivity.class.getName())).setup().get();
        idleUntil(() -> text(detail, R.id.accounts).length() > 0);
        assertEquals("zhangwei@alipay.example 张伟", text(detail, R.id.accounts) + " " + text(detail, R.id.name));
        // The detail screen shows a saved account and name, and its message ends with the reason
        // given for the rejected record.
        assertTrue(text(detail, R.id.msg).endsWith("驳回原因：收款人与账号不符"));

        EditText amount = detail.findViewById(R.id.cash);
        // 126 is above the 125.5 balance, so the request is refused on the screen with a toast.
        amount.setText("126");
        detail.findViewById(R.id.cash_btn).performClick();
        assertEquals("提现金额不能大于余额，请确认!", ShadowToast.getTextOfLatestToast());

        amount.setText("25");
        // The WeChat option is chosen here, and the server row below records it as type 2.
        detail.findViewById(R.id.weixin_layout).performClick();
        detail.findViewById(R.id.cash_btn).performClick();
        idleUntil(() -> dialog(detail, ConfirmDialog.class) != null);
        dialog(detail, ConfirmDialog.class).getView().findViewById(R.id.ok).performClick();
        try {
            idleUntil(() -> dialog(detail, ShareDialog.class) != null);
            ShareDialog share = dialog(detail, ShareDialog.class);
            assertTrue(((TextView) share.getView().findViewById(R.id.msg)).getText().toString().startsWith("提现申请已提交，25元将转到您的微信账号"));
            // 25 yuan is 2500 points, so the user's 12550 points drop to 10050, on the same
            // hundred-to-one scale that shows 125.5.
            assertEquals(10050, MyApplication.getLoginUser().getPoint().intValue());
            JSONObject row = (JSONObject) server.list("cashes").get(server.list("cashes").size() - 1);
            assertEquals("2 25 张伟", row.get("type") + " " + row.get("money") + " " + row.get("accountName"));

            // Confirming the share shows the success toast and finishes the detail screen.
            share.getView().findViewById(R.id.ok).performClick();
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            assertTrue(detail.isFinishing());
        } finally {
            // The seeded cash rows have ids up to 3, so any row above 3 was added by this test.
            // The points are restored in the same finally block.
            server.byId("users", 1L).put("point", 12550);
            server.list("cashes").removeIf(o -> ((JSONObject) o).getIntValue("id") > 3);
        }
    }

    @Test
    public void aWithdrawalRefusedForAMissingIdCardLeadsToTheProfile() throws Exception {
        logIn("13800000003", "888888");
        CashDetailActivity detail = Robolectric.buildActivity(CashDetailActivity.class).setup().get();
        idleUntil(() -> text(detail, R.id.name).length() > 0);
        ((EditText) detail.findViewById(R.id.cash)).setText("5");
        ((EditText) detail.findViewById(R.id.accounts)).setText("wangfang@alipay.example");
        detail.findViewById(R.id.cash_btn).performClick();
        idleUntil(() -> dialog(detail, ConfirmDialog.class) != null);
        dialog(detail, ConfirmDialog.class).getView().findViewById(R.id.ok).performClick();
        // The server refuses this user's withdrawal. The alert's OK then leads to the profile
        // screen.
        idleUntil(() -> dialog(detail, AlertDialog.class) != null);
        dialog(detail, AlertDialog.class).getView().findViewById(R.id.ok).performClick();
        assertTrue(started(detail, PersonalInfoActivity.class.getName()) != null);
        // The refused request leaves user 3's 800 points as they were and enables the button
        // again.
        assertEquals(800, server.byId("users", 3L).getIntValue("point"));
        assertTrue(detail.findViewById(R.id.cash_btn).isEnabled());
    }

    @Test
    public void aRechargeOrderThatComesBackUnpaidIsCancelled() throws Exception {
        logIn("13800000002", "abc123");
        RechargeDetailActivity recharge = Robolectric.buildActivity(RechargeDetailActivity.class, new Intent().putExtra("way", "alipay")).setup().get();
        // An empty amount is caught on the screen before any order is made.
        recharge.findViewById(R.id.pay).performClick();
        assertEquals("请录入充值金额!", ShadowToast.getTextOfLatestToast());

        ((EditText) recharge.findViewById(R.id.money)).setText("100");
        recharge.findViewById(R.id.weixin_layout).performClick();
        recharge.findViewById(R.id.pay).performClick();
        Intent toPay = started(recharge, PaymentActivity.class.getName());
        // WeChat appears as channel "wx" in the charge handed to the payment screen.
        assertEquals("wx", JSON.parseObject(toPay.getStringExtra("charge")).getString("channel"));
        JSONObject order = (JSONObject) server.list("orders").get(server.list("orders").size() - 1);
        // The 100 entered is stored as 10000, in hundredths.
        assertEquals("2 recharge 10000", order.get("userId") + " " + order.get("what") + " " + order.get("amount"));

        // The payment activity is only created. Its result code and intent are passed back by
        // hand, because Robolectric does not route results between activities, and the recharge
        // screen treats them as a failure.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPay).create().get();
        shadowOf(recharge).receiveResult(toPay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
        // Pay being enabled again marks the end of the cancel call, so the order state can be
        // read.
        idleUntil(() -> recharge.pay.isEnabled());
        assertEquals("cancelled", order.getString("state"));
    }

    @Test
    public void signingInTodayMarksTheDayAndAddsToTheMonthsIncomeOnce() throws Exception {
        logIn("13800000003", "888888");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        // User 3 has no sign-ins this month, so the month's income starts at 0.0.
        await("签到收益：0.0", () -> text(sign, R.id.total));
        try {
            sign.findViewById(R.id.sign).performClick();
            await("签到收益：1.0", () -> text(sign, R.id.total));
            assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
            // The calendar adapter keys signed days by day of month as a String, hence the "" +
            // prefix.
            assertTrue(sign.adapter.map.containsKey("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

            sign.findViewById(R.id.sign).performClick();
            // A second sign-in on the same day is refused with a toast.
            await("今天已经签到过了", ShadowToast::getTextOfLatestToast);
            sign.findViewById(R.id.nextMath).performClick();
            await("签到收益：0.0", () -> text(sign, R.id.total));
            // The following month shows 0.0 income and hides the sign button.
            assertEquals(View.GONE, sign.findViewById(R.id.sign).getVisibility());
        } finally {
            // Every sign row of user 3 is removed, including any that this test's taps created.
            server.list("signs").removeIf(o -> ((JSONObject) o).getIntValue("userId") == 3);
        }
    }
}
