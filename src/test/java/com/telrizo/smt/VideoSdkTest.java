/*
 * Exercises bundled SDK classes directly through their public entry points under Robolectric. The
 * cases cover fitting a crop and starting the cropper, fetching and unpacking a zip from the test
 * server, sending a file to the VOD endpoint, and driving the native recorder from audio capture.
 * They also cover face detection without a usable model and a Ping++ wap payment page. Each test
 * prepares its own shadow state, such as media metadata, a bound service, free space or a started
 * activity. It then checks the order of callbacks and the files or server records left behind.
 * Tests that use background threads wait on a latch or idleUntil before asserting.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.aliyun.audio.AudioCapture;
import com.aliyun.crop.CropperManager;
import com.aliyun.crop.callback.CropCallback;
import com.aliyun.crop.callback.Cropper;
import com.aliyun.crop.param.VideoParam;
import com.aliyun.downloader.DownloadCallback;
import com.aliyun.downloader.DownloadConfig;
import com.aliyun.downloader.DownloadManager;
import com.aliyun.downloader.TaskInfo;
import com.aliyun.struct.common.ScaleMode;
import com.aliyun.upload.AliyunUploader;
import com.duanqu.qupai.yunos.FaceBuffer;
import com.duanqu.qupai.yunos.FaceDetectTask;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.qu.mp4saver.NativeRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/** The bundled video SDK's jobs, each through its own entry point, and Ping++'s wap channel. */
@RunWith(RobolectricTestRunner.class)
public class VideoSdkTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCropperCentresItsCropAndStartEndsInTheLicenceError() {
        String source = new File(app.getCacheDir(), "source.mp4").getPath();
        // The shadow retriever answers for this path with an unrotated 1920x1080 video; setParam
        // fits the crop against these values, and no file is written there.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        List<Integer> errors = new ArrayList<>();
        Cropper cropper = CropperManager.getCropper(app);
        cropper.setCropCallback(new CropCallback() {
            public void onProgress(int progress) {
            }

            public void onError(int error) {
                errors.add(error);
            }

            public void onComplete(long result) {
            }

            public void onCancelComplete() {
            }
        });
        VideoParam param = new VideoParam();
        param.setSourcePath(source);
        param.setOutputPath(new File(app.getCacheDir(), "crop.mp4").getPath());
        // 725x480 is requested with ScaleMode.PS and an empty rect; setParam fills in both, as
        // asserted below.
        param.setOutputWidth(725);
        param.setOutputHeight(480);
        param.setScaleMode(ScaleMode.PS);
        param.setCropRect(new Rect());
        cropper.setParam(param);

        // The width is lowered to 720, and the 720x480 rect is centred in 1920x1080: left (1920 −
        // 720) / 2 = 600, top (1080 − 480) / 2 = 300, right 600 + 720 = 1320, bottom 300 + 480 =
        // 780.
        assertEquals(720, param.getOutputWidth());
        assertEquals(new Rect(600, 300, 1320, 780), param.getCropRect());
        // start returns -1001 and reports the same code exactly once through onError; release()
        // runs before the cropper is fetched again.
        assertEquals(-1001, cropper.start());
        assertEquals(Collections.singletonList(-1001), errors);
        CropperManager.release();
        // a caller without a callback may start again
        Cropper quiet = CropperManager.getCropper(app);
        quiet.setParam(param);
        assertEquals(-1001, quiet.start());
        assertEquals(-1001, quiet.start());
        CropperManager.release();
    }

    @Test
    public void theDownloaderFetchesAZipFromTheServerAndUnpacksIt() throws Exception {
        // Android binds the library's download service; here the test hands its binder to bindService. The
        // library batches its callbacks on a delay, which Robolectric's paused clock never reaches: it posts each.
        // The device has free space.
        FileDownloader.setup(app);
        FileDownloader.disableAvoidDropFrame();
        // The service is set up in this process and its binder is registered for the
        // separate-process service's component, so bindService connects straight to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent()));
        File root = new File(app.getCacheDir(), "downloads");
        File out = new File(root, "paster");
        out.mkdirs(); // left by an earlier download of the pack
        // The three block counts for the cache directory are each 1000, so the downloader sees
        // free space.
        ShadowStatFs.registerStats(app.getCacheDir(), 1000, 1000, 1000);
        DownloadManager manager = DownloadManager.getInstance();
        manager.init(new DownloadConfig.Builder(app).setSaveRootPath(root.getPath()).build());
        // After init, the save root is not readable by other users.
        assertFalse(Files.getPosixFilePermissions(root.toPath()).contains(PosixFilePermission.OTHERS_READ));
        // a download that fails (404) ahead of it frees the one running slot; tapping start again changes nothing
        TaskInfo missing = new TaskInfo();
        missing.setUrl(server.base() + "/smt/videosdk/missing.zip");
        missing.setPath(new File(root, "missing.zip").getPath());
        // registerTask returns the registered TaskInfo, whose id is what start() takes.
        missing = manager.registerTask(missing, missing.getUrl());
        List<Throwable> failed = new ArrayList<>();
        DownloadCallback onMissing = new DownloadCallback() {
            public void onError(BaseDownloadTask task, Throwable e) {
                failed.add(e);
            }
        };
        manager.start(missing.getId(), onMissing);
        // Starting the same failing task twice must still produce a single error, checked through
        // failed.size() below.
        manager.start(missing.getId(), onMissing);
        String url = server.base() + "/smt/videosdk/paster.zip";
        TaskInfo task = new TaskInfo();
        task.setUrl(url);
        task.setPath(new File(root, "paster.zip").getPath());
        // With this file type set, onFinish reports the unpacked folder out rather than the zip's
        // path.
        task.setFileType(1);
        task = manager.registerTask(task, url);
        List<String> events = new ArrayList<>();
        AtomicReference<String> finished = new AtomicReference<>();
        manager.start(task.getId(), new DownloadCallback() {
            public void onWait(int id) {
                events.add("wait");
            }

            public void onStart(int id, long soFarBytes, long totalBytes, int percent) {
                events.add("start " + soFarBytes + "/" + totalBytes + " " + percent + "%");
            }

            public void onFinish(int id, String filePath) {
                finished.set(filePath);
            }
        });
        idleUntil(() -> finished.get() != null);

        assertEquals(out.getPath(), finished.get());
        assertEquals(1, failed.size());
        // The task first waits behind the failing one, then starts twice: before the length is
        // known (0/0) and with the 422-byte length.
        assertEquals(Arrays.asList("wait", "start 0/0 0%", "start 0/422 0%"), events);
        // config.json and frames/0.txt are read back from out; no escape.txt may appear directly
        // under root, outside the folder the zip is unpacked into.
        assertEquals("{\"name\":\"heart\",\"duration\":2000}", new String(Files.readAllBytes(new File(out, "config.json").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(out, "frames/0.txt").exists());
        assertFalse(new File(root, "escape.txt").exists());
    }

    @Test
    public void theUploaderSendsAVideoToTheVodService() throws Exception {
        // The smt.vod property points the upload at the test server, whose vodVideos list and
        // files map are checked below; the property stays set for the rest of the JVM.
        System.setProperty("smt.vod", server.base());
        File video = new File(app.getCacheDir(), "shop.mp4");
        // 20000 bytes of the value 7, later compared byte for byte with what the server stored.
        byte[] bytes = new byte[20000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(video.toPath(), bytes);
        CountDownLatch done = new CountDownLatch(1);
        // The uploader calls back on its own threads, so events is synchronized and the test
        // blocks on the latch, which success or failure counts down.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AliyunUploader uploader = new AliyunUploader(app);
        uploader.init("testKeyId", "testKeySecret", new AliyunUploader.AliyunUploaderCallback() {
            public void onUploadSucceed(UploadFileInfo info) {
                events.add("succeed " + info.getFilePath());
                done.countDown();
            }

            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                events.add("failed " + code);
                done.countDown();
            }

            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                // Only the final progress call is logged, so the asserted list does not depend on
                // how many chunks were sent.
                if (uploadedSize == totalSize) {
                    events.add("progress " + totalSize);
                }
            }

            public void onUploadTokenExpired() {
            }

            public void onUploadRetry(String code, String message) {
            }

            public void onUploadRetryResume() {
            }

            public void onUploadStarted(UploadFileInfo info) {
                events.add("started");
            }
        });
        // Queues the file with a title and a description; start() then begins the upload.
        uploader.addFile(video.getPath(), "店铺视频", "开业", null);
        uploader.start();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("started", "progress 20000", "succeed " + video.getPath()), events);
        // The newest vodVideos entry is this upload; its path is the key of the stored bytes in
        // server.files.
        JSONObject stored = server.list("vodVideos").getJSONObject(server.list("vodVideos").size() - 1);
        assertEquals("店铺视频", stored.getString("title"));
        assertArrayEquals(bytes, server.files.get(stored.getString("path")));
    }

    @Test
    public void audioCaptureFeedsTheMicrophoneToTheRecorder() throws InterruptedException {
        // init returns a native handle that every NativeRecorder call and the AudioCapture below
        // take.
        long recorder = NativeRecorder.init();
        File take = new File(app.getCacheDir(), "take.mp4");
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AtomicLong duration = new AtomicLong();
        NativeRecorder.setCallBack(recorder, new NativeRecorder.CallBack() {
            public void onExit(int code) {
                events.add("exit " + code);
            }

            public void onDuration(long value) {
                duration.set(value);
            }

            public void onError(int value) {
                events.add("error " + value);
            }
        });
        AudioCapture capture = new AudioCapture();
        capture.setNativeHandle(recorder);
        capture.start(new AudioCapture.Listener() {
            public void onStarted(long time) {
                events.add("started");
            }

            public void onReady() {
                events.add("ready");
                // Recording starts only once capture reports ready, at 720x1280 into take.mp4;
                // onStopped stops it, which leads to onExit with code 0.
                NativeRecorder.start(recorder, 720, 1280, take.getPath());
            }

            public void onFailed() {
                events.add("failed");
            }

            public void onStopped() {
                events.add("stopped");
                NativeRecorder.stop(recorder);
            }
        });
        // Capture stops only after the recorder reports a duration, so audio has reached it;
        // stopping then brings onStopped and the recorder's exit.
        idleUntil(() -> duration.get() > 0);
        capture.stop(true);
        idleUntil(() -> events.contains("exit 0"));

        assertEquals(Arrays.asList("started", "ready", "stopped", "exit 0"), events);
        assertTrue(take.exists());
        // The handle is released last, after exit 0 has been seen.
        NativeRecorder.release(recorder);
    }

    @Test
    public void faceDetectionFindsNoFaceWithoutTheModelAndReleasesItsDetector() throws Throwable {
        // Three bytes are not a usable model, so detection finds nothing.
        FaceDetectTask detector = new FaceDetectTask(new byte[]{1, 2, 3});
        FaceBuffer faces = new FaceBuffer();

        // 64 * 48 * 3 / 2 = 4608 bytes is the size of a 64x48 frame at 1.5 bytes per pixel, as in
        // NV21.
        assertFalse(detector.detectFace(faces, new byte[64 * 48 * 3 / 2], 64, 48, 0));
        assertEquals(0, faces.getFaceCount());
        // With no face found, the buffer still answers getFace(0), whose first key point is 0.
        assertEquals(0f, faces.getFace(0).keyPoints[0], 0f);
        // finalize() after release() must not throw, so a detector released by hand can still be
        // collected.
        detector.release();
        detector.finalize();
    }

    @Test
    public void aWapChargeShowsItsPageAndEndsUnpaid() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String page = server.base() + "/wap/pay";
        // The charge JSON names the upacp_wap channel, whose credential is the page URL;
        // createPayment starts PaymentActivity for a result with that charge.
        Pingpp.createPayment(caller, "{\"channel\":\"upacp_wap\",\"credential\":{\"upacp_wap\":\"" + page + "\"}}");
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        // The payment screen's content view is a WebView that has loaded the page URL.
        WebView view = (WebView) shadowOf(payment).getContentView();
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        // the page's file input: the image chosen comes back to the page
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // The file chooser opens as the page would open it, with chosen::set as the value
        // callback; the chooser intent's result is fed back, and the picked URI must reach that
        // callback.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, chosen::set, null);
        Intent chooser = shadowOf(payment).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(payment).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen.get());
        // Backing out of the page finishes the activity with pay_result "fail".
        payment.onBackPressed();
        assertTrue(payment.isFinishing());
        assertEquals("fail", shadowOf(payment).getResultIntent().getStringExtra("pay_result"));
    }
}
