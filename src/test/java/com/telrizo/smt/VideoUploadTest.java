/*
 * Robolectric tests that drive the shop video upload screen, its players and its recorder against
 * the server that ServerTestBase provides. The helpers log in and open VideoUploadActivity, either
 * through the main menu or from a bare intent, and wait until its shop has loaded. play and plays
 * then start a player screen, raise its fake surface as a device would, and check what the
 * MediaPlayer was given. The tests cover how each review state is shown, picking and recording a
 * video, uploading one and playing it back from the server, the paid flow for replacing a video,
 * seeking and cleanup in the player, and the recorder's limits and camera-permission refusal.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.telrizo.smt.dialog.ConfirmDialog;
import com.telrizo.smt.dialog.PayWayDialog;
import com.telrizo.smt.entity.Shop;
import com.telrizo.smt.utils.HttpConfig;
import com.telrizo.smt.video.configuration.CaptureConfiguration;
import com.telrizo.smt.video.configuration.PredefinedCaptureConfigurations.CaptureQuality;
import com.telrizo.smt.video.configuration.PredefinedCaptureConfigurations.CaptureResolution;
import com.telrizo.smt.video.recorder.VideoRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest extends ServerTestBase {

    /** Logs in and taps 上传视频 in the "我的" tab's menu; returns the screen it opens, once loaded. */
    private static VideoUploadActivity openFromMenu(String username, String password) throws Exception {
        // The intent that logIn returns starts MainActivity; btn3 switches to the tab whose grid
        // holds the extra menu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(username, password)).setup().get();
        main.findViewById(R.id.btn3).performClick();
        // The grid fills asynchronously. The pattern-matching instanceof also rejects a null view,
        // so the loop keeps waiting until the grid exists and has items.
        idleUntil(() -> main.findViewById(R.id.gridView_more) instanceof GridView g && g.getCount() > 0);
        GridView more = (GridView) main.findViewById(R.id.gridView_more);
        ListAdapter items = more.getAdapter();
        // The upload entry is found by its item id, 11, rather than by position, so its place in
        // the menu does not matter.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemId(i) == 11) more.performItemClick(null, i, 11);
        }
        // An AtomicReference is used because the lambda cannot assign a local variable.
        AtomicReference<Intent> upload = new AtomicReference<>();
        idleUntil(() -> {
            // Every started activity is drained, and only the one aimed at VideoUploadActivity is
            // kept, so other launches cannot hide it.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
                if (new ComponentName(main, VideoUploadActivity.class).equals(i.getComponent())) upload.set(i);
            return upload.get() != null;
        });
        // Robolectric only records the started intent, so the screen is built from it here.
        return loaded(upload.get());
    }

    /** Logs in and opens 上传视频 as the menu does (no extras); returns it once my shop is loaded. */
    private static VideoUploadActivity open(String username, String password) throws Exception {
        // Only the login matters here; the screen is started with an intent that has no extras,
        // like the menu's.
        logIn(username, password);
        return loaded(new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class));
    }

    private static VideoUploadActivity loaded(Intent intent) throws Exception {
        VideoUploadActivity a = Robolectric.buildActivity(VideoUploadActivity.class, intent).setup().get();
        // Loading counts as done when either save or modify becomes visible, because the screen
        // shows one or the other depending on the shop's video.
        idleUntil(() -> a.save.getVisibility() == View.VISIBLE || a.modify.getVisibility() == View.VISIBLE);
        return a;
    }

    /** Opens the player that VideoUploadActivity starts; asserts that it plays the intent's "url". */
    private static void play(Intent intent) throws Exception {
        assertEquals(VideoActivity2.class.getName(), intent.getComponent().getClassName());
        plays(VideoActivity2.class, intent, intent.getStringExtra("url"));
    }

    /** Opens a video screen; once its surface comes up, as on a device, asserts that it plays the url; leaves it paused. */
    private static Activity plays(Class<? extends Activity> screen, Intent intent, String url) throws Exception {
        // The media info for this data source lets the shadow player prepare it, with a 3000 ms
        // duration.
        DataSource source = DataSource.toDataSource(url);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity p = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) p.findViewById(R.id.video_surface)).getFakeSurfaceHolder();
        // EMULATE makes a call made in the wrong player state behave as on a device instead of
        // throwing.
        MediaPlayer player = ReflectionHelpers.getField(p, "player");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The callbacks are copied first, so a callback that changes the holder's list while it
        // runs does not break the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) c.surfaceCreated(h);
        h.emitSurfaceChanged(PixelFormat.RGB_565, 720, 1280);
        idleUntil(player::isPlaying);
        assertTrue(player.isPlaying());
        assertEquals(source, shadowOf(player).getDataSource());
        // A tap on the surface pauses playback, which is the paused state the caller gets back.
        p.findViewById(R.id.video_surface).performClick();
        return p;
    }

    @Test
    public void myShopsVideoShowsNoneYetApprovedOrRejectedWithTheReason() throws Exception {
        VideoUploadActivity none = openFromMenu("13800001101", "110110");
        // The no-video account shows an empty message and the select button. Both play and save
        // are refused with a toast.
        assertEquals("", none.msg.getText().toString());
        assertEquals(View.VISIBLE, none.findViewById(R.id.select).getVisibility());
        none.findViewById(R.id.play).performClick();
        assertEquals("商户还未选择或上传视频，请您进行选择！", ShadowToast.getTextOfLatestToast());
        none.save.performClick();
        assertEquals("请先选择视频！", ShadowToast.getTextOfLatestToast());

        // An approved video locks the screen: save is disabled and select is hidden.
        VideoUploadActivity approved = openFromMenu("13800000001", "123456");
        assertEquals("视频审核通过", approved.msg.getText().toString());
        assertFalse(approved.save.isEnabled());
        assertEquals(View.GONE, approved.findViewById(R.id.select).getVisibility());

        // A rejected video shows the reason in the message and offers modify.
        VideoUploadActivity rejected = openFromMenu("13800001102", "110220");
        assertEquals("视频审核驳回，驳回原因：画面不清晰", rejected.msg.getText().toString());
        assertEquals(View.VISIBLE, rejected.modify.getVisibility());
    }

    @Test
    public void aVideoChosenFromTheGalleryOrRecordedPlaysBeforeSaving() throws Exception {
        VideoUploadActivity a = open("13800001101", "110110");
        File chosen = new File(a.getCacheDir(), "chosen.mp4");
        // The contents do not matter, because only the file's path reaches the player.
        Files.write(chosen.toPath(), new byte[]{0, 0, 0, 24});
        a.findViewById(R.id.select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // The gallery result comes back as a file Uri, and the screen turns it into the plain path
        // that the player's "url" extra carries.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertTrue(a.save.isEnabled());
        a.findViewById(R.id.play).performClick();
        Intent toPlayer = shadowOf(a).getNextStartedActivity();
        assertEquals(chosen.getPath(), toPlayer.getStringExtra("url"));
        play(toPlayer);

        // Without these permissions and camera 0, the capture screen would ask for permission or
        // close, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        a.findViewById(R.id.recording).performClick();
        ShadowActivity.IntentForResult record = shadowOf(a).getNextStartedActivityForResult();
        // The intent goes through a Parcel so that its extras, such as the capture configuration,
        // are unmarshalled as they would be on a device.
        Parcel sent = Parcel.obtain();
        record.intent.writeToParcel(sent, 0);
        sent.setDataPosition(0);
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, Intent.CREATOR.createFromParcel(sent)).setup().get();
        capture.record.performClick();
        // The MediaRecorder is read from the field "recorder" inside the capture screen's recorder
        // object.
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "recorder"), "recorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        // These are the limits the upload screen asks for: 300000 ms is five minutes, the file may
        // reach 50 MB, and the bit rate is 1280 × 720 × 2 = 1843200.
        assertEquals(300000, shadow.getMaxDuration());
        assertEquals(50L * 1024 * 1024, shadow.getMaxFileSize());
        assertEquals(1280 * 720 * 2, shadow.getVideoEncodingBitRate());
        String output = new File(a.getCacheDir(), "tmp.mp4").getAbsolutePath();
        assertEquals(output, shadow.getOutputPath());
        // The second tap stops the take, and accept ends the capture screen with its result.
        capture.record.performClick();
        capture.accept.performClick();
        assertTrue(capture.isFinishing());
        // The capture screen's result code and intent are handed back to the upload screen, just
        // as the system would deliver them.
        shadowOf(a).receiveResult(record.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        a.findViewById(R.id.play).performClick();
        Intent toPlayer2 = shadowOf(a).getNextStartedActivity();
        assertEquals(output, toPlayer2.getStringExtra("url"));
        play(toPlayer2);
    }

    @Test
    public void anUploadedVideoIsStoredBecomesMyShopsVideoAndPlaysFromTheServer() throws Exception {
        VideoUploadActivity a = open("13800001103", "110330");
        File chosen = new File(a.getCacheDir(), "shop.mp4");
        // These bytes are distinctive, so the download below proves the server stored this exact
        // file.
        byte[] bytes = "a shop's video".getBytes(StandardCharsets.UTF_8);
        Files.write(chosen.toPath(), bytes);
        a.findViewById(R.id.select).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(chosen)));
        a.save.performClick();
        // A successful save closes the screen and starts it again, and that new start is picked up
        // below.
        idleUntil(a::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

        VideoUploadActivity again = loaded(shadowOf(a).getNextStartedActivity());
        assertEquals("视频正在审核中", again.msg.getText().toString());
        Shop shop = ReflectionHelpers.getField(again, "shop");
        // The shop's video field is a path relative to BASE_URL.
        String url = HttpConfig.BASE_URL + shop.getVideo();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        again.findViewById(R.id.play).performClick();
        play(shadowOf(again).getNextStartedActivity());
        // VideoActivity is the shop's public video page. Given the shop and a null location, it
        // must stream the same server URL.
        Intent page = new Intent(again, VideoActivity.class).putExtra("shop", shop).putExtra("location", (Parcelable) null);
        plays(VideoActivity.class, page, url);
    }

    /** The dialog of that type that the screen shows, once shown. */
    private static <T extends DialogFragment> T dialog(VideoUploadActivity a, Class<T> type) throws Exception {
        AtomicReference<T> shown = new AtomicReference<>();
        idleUntil(() -> {
            // A dialog counts as shown only once its view exists, so the caller can look up its
            // widgets right away.
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) shown.set(type.cast(f));
            return shown.get() != null;
        });
        return shown.get();
    }

    @Test
    public void replacingMyVideoCostsAFeeWhoseUnpaidPaymentIsShownAsFailed() throws Exception {
        // This shop's video was approved, so modify reopens select and save without asking for a
        // fee.
        VideoUploadActivity free = open("13800000001", "123456");
        free.modify.performClick();
        assertEquals(View.VISIBLE, free.findViewById(R.id.select).getVisibility());
        assertEquals(View.VISIBLE, free.save.getVisibility());

        VideoUploadActivity a = open("13800001102", "110220");
        a.modify.performClick();
        ConfirmDialog confirm = dialog(a, ConfirmDialog.class);
        // The rejected shop is asked to confirm a 200 yuan fee before it may change its video.
        assertEquals("修改视频需要支付200元视频制作费，您确定要修改吗？", ((TextView) confirm.getView().findViewById(R.id.msg)).getText().toString());
        confirm.getView().findViewById(R.id.ok).performClick();
        PayWayDialog way = dialog(a, PayWayDialog.class);
        ((RadioButton) way.getView().findViewById(R.id.weixin)).setChecked(true);
        way.getView().findViewById(R.id.ok).performClick();
        // The payment screen is started after a server round trip, so the test waits until the
        // next result request carries Pingpp's payment code.
        idleUntil(() -> shadowOf(a).peekNextStartedActivityForResult().requestCode == Pingpp.REQUEST_CODE_PAYMENT);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Pingpp.REQUEST_CODE_PAYMENT, pay.requestCode);
        JSONObject charge = JSON.parseObject(pay.intent.getStringExtra("charge"));
        assertEquals("wx", charge.getString("channel"));
        // The amount is in fen, the smallest unit: 200 yuan × 100 = 20000.
        assertEquals(20000, charge.getIntValue("amount"));
        // The charge carries the screen's own order number, which ties the payment to this order.
        assertEquals(a.orderNo, charge.getString("order_no"));

        // The payment screen is set up but nothing is paid. Passing its result back must give the
        // failure toast and leave the upload screen open.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
        shadowOf(a).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void myVideoResumesAfterATapAndRewindsAtItsEnd() throws Exception {
        // No file is written; the media info that plays registers is all the shadow player needs.
        String url = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.mp4").getPath();
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), VideoActivity2.class).putExtra("url", url);
        VideoActivity2 p = (VideoActivity2) plays(VideoActivity2.class, mine, url);
        MediaPlayer player = ReflectionHelpers.getField(p, "player");
        // plays leaves the player paused, and a paused player shows the resume button btn.
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, p.btn.getVisibility());
        p.btn.performClick();
        assertTrue(player.isPlaying());
        // Idling 4 s runs past the 3000 ms duration, so the completion callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(player.isPlaying());
        // On completion the screen marks complete and rewinds both the bar and the player to 0.
        assertTrue(p.complete);
        assertEquals(0, p.seekBar.getProgress());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void myVideosBarFollowsADragAndThePlayerIsFreedWhenLeft() throws Exception {
        String url = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mine.mp4").getPath();
        // The screen is set up by hand, not through plays, so this test can drive the surface
        // callbacks and the lifecycle itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<VideoActivity2> screen = Robolectric.buildActivity(VideoActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity2.class).putExtra("url", url)).setup();
        VideoActivity2 p = screen.get();
        MediaPlayer player = ReflectionHelpers.getField(p, "player");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) p.findViewById(R.id.video_surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) c.surfaceCreated(h);
        idleUntil(player::isPlaying);
        // The drag is replayed as start, move to 1000 ms, stop. After the stop the player seeks
        // there, and the bar must then advance past 1000 as playback continues.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(p.seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(p.seekBar);
        p.seekBar.setProgress(1000);
        drag.onStopTrackingTouch(p.seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(() -> p.seekBar.getProgress() > 1000);
        assertTrue(p.seekBar.getProgress() > 1000);
        // paused, left for another app and come back to: prepared and played again
        p.findViewById(R.id.video_surface).performClick();
        // Destroying and recreating the surface mimics leaving for another app and coming back;
        // playback must resume.
        for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) c.surfaceDestroyed(h);
        for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) c.surfaceCreated(h);
        idleUntil(player::isPlaying);
        assertTrue(player.isPlaying());

        // After pause, stop and destroy, play is false and the player has been released, so it is
        // in the END state.
        screen.pause().stop().destroy();
        assertFalse(p.play);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aTakeStopsAtItsTimeLimitAndIsRetakenAndWithoutTheCameraTheScreenCloses() throws Exception {
        // The configuration is 720p at medium quality, with 300 and 50 as limits; take.mp4 is the
        // output path.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoCaptureActivity.class)
                .putExtra(VideoCaptureActivity.EXTRA_CAPTURE_CONFIGURATION, new CaptureConfiguration(CaptureResolution.RES_720P, CaptureQuality.MEDIUM, 300, 50, true))
                .putExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME, new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.mp4").getPath());
        // Camera permission has not been granted yet, so the screen asks for it first.
        VideoCaptureActivity refused = Robolectric.buildActivity(VideoCaptureActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // A denied request shows a toast and closes the screen.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有摄像头权限，无法录制视频！", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, start).setup().get();
        capture.record.performClick();
        VideoRecorder recorder = ReflectionHelpers.getField(capture, "recorder");
        // The recorder's info callback is invoked directly to simulate reaching the maximum
        // duration.
        recorder.onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals("已达到最长录制时间", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isRecording());
        // A stopped take hides record and offers accept.
        assertEquals(View.GONE, capture.record.getVisibility());
        assertEquals(View.VISIBLE, capture.accept.getVisibility());
        // Retry discards the take and returns to the record state, so the next tap records again.
        capture.retry.performClick();
        capture.record.performClick();
        assertTrue(recorder.isRecording());
    }
}
