package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest extends ServerTestBase {

    /** Logs in and taps 上传视频 in the "我的" tab's menu; returns the screen it opens, once loaded. */
    static VideoUploadActivity openFromMenu(String username, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(username, password)).setup().get();
        main.findViewById(R.id.btn3).performClick();
        idleUntil(() -> main.findViewById(R.id.gridView_more) instanceof GridView g && g.getCount() > 0);
        GridView more = (GridView) main.findViewById(R.id.gridView_more);
        ListAdapter items = more.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemId(i) == 11) more.performItemClick(null, i, 11);
        }
        AtomicReference<Intent> upload = new AtomicReference<>();
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
                if (new ComponentName(main, VideoUploadActivity.class).equals(i.getComponent())) upload.set(i);
            return upload.get() != null;
        });
        VideoUploadActivity a = Robolectric.buildActivity(VideoUploadActivity.class, upload.get()).setup().get();
        idleUntil(() -> a.save.getVisibility() == View.VISIBLE || a.modify.getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void myShopsVideoShowsNoneYetApprovedOrRejectedWithTheReason() throws Exception {
        VideoUploadActivity none = openFromMenu("13800001101", "110110");
        assertEquals("", none.msg.getText().toString());
        assertEquals(View.VISIBLE, none.findViewById(R.id.select).getVisibility());
        none.findViewById(R.id.play).performClick();
        assertEquals("商户还未选择或上传视频，请您进行选择！", ShadowToast.getTextOfLatestToast());
        none.save.performClick();
        assertEquals("请先选择视频！", ShadowToast.getTextOfLatestToast());

        VideoUploadActivity approved = openFromMenu("13800000001", "123456");
        assertEquals("视频审核通过", approved.msg.getText().toString());
        assertFalse(approved.save.isEnabled());
        assertEquals(View.GONE, approved.findViewById(R.id.select).getVisibility());

        VideoUploadActivity rejected = openFromMenu("13800001102", "110220");
        assertEquals("视频审核驳回，驳回原因：画面不清晰", rejected.msg.getText().toString());
        assertEquals(View.VISIBLE, rejected.modify.getVisibility());
    }
}
