package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bundled video SDK's jobs, each through its own entry point, and Ping++'s wap channel. */
@RunWith(RobolectricTestRunner.class)
public class VideoSdkTest extends ServerTestBase {

    @Test
    public void aWapChargeShowsItsPageAndEndsUnpaid() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String page = server.base() + "/wap/pay";
        Pingpp.createPayment(caller, "{\"channel\":\"upacp_wap\",\"credential\":{\"upacp_wap\":\"" + page + "\"}}");
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        WebView view = (WebView) shadowOf(payment).getContentView();
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        payment.onBackPressed();
        assertTrue(payment.isFinishing());
        assertEquals("fail", shadowOf(payment).getResultIntent().getStringExtra("pay_result"));
    }
}
