/*
 * Checks the SDK's VideoRecorder singleton from RecorderFactory under Robolectric, with a back
 * camera and a front camera registered on ShadowCamera. Starting and resuming a take each report
 * error -1001 to the callback. Preview opens camera 0 and switchCamera opens camera 1. Clip end
 * times add up to the duration, removing the last clip deletes its file, and release reports the
 * output path to onFinish.
 */
package com.aliyun.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.aliyun.common.project.Clip;
import com.aliyun.struct.recorder.MediaInfo;
import com.telrizo.smt.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The video SDK's recorder through RecorderFactory (in its package: clips are added only from there). */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theRecorderPreviewsIsRefusedATakeAndSumsItsClips() throws Exception {
        // Registered before the recorder is made, so its camera count reads 2 and id 0 is the back
        // camera opened first.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Dropping any instance left by an earlier test gives a fresh recorder; it is dropped
        // again at the end for the next test.
        RecorderFactory.releaseInstance();
        VideoRecorder recorder = RecorderFactory.getInstance(app);
        // The callback only records errors and finished paths into these lists, which the
        // assertions read.
        List<Integer> errors = new ArrayList<>();
        List<String> finished = new ArrayList<>();
        recorder.setRecordCallback(new RecorderCallback() {
            public void onInitReady() {
            }

            public void onProgress(long progress) {
            }

            public void onComplete(boolean success, long validDuration) {
            }

            public void onFinish(String path) {
                finished.add(path);
            }

            public void onMaxDuration() {
            }

            public void onError(int errorCode) {
                errors.add(errorCode);
            }

            public void onPictureBack(Bitmap bitmap) {
            }

            public void onPictureDataBack(byte[] data) {
            }
        });

        // startRecording starts a take: the licence refuses it; pause stops it, resume starts another.
        recorder.startRecording();
        recorder.pauseRecording();
        assertEquals(Collections.singletonList(-1001), errors);
        recorder.resumeRecording();
        assertEquals(Arrays.asList(-1001, -1001), errors);

        // The first startPreview builds the preview's view, the next one opens the camera; switchCamera switches it.
        MediaInfo info = new MediaInfo();
        info.setVideoWidth(720);
        info.setVideoHeight(1280);
        recorder.setMediaInfo(info);
        recorder.setPreviewDisplay(new GLSurfaceView(app));
        recorder.startPreview();
        recorder.startPreview();
        assertEquals(2, recorder.getCameraCount());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        recorder.switchCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The test relies on getConfig returning a ProjectClipManager; the cast fails otherwise.
        ProjectClipManager clips = (ProjectClipManager) recorder.getConfig();
        String first = clip(clips, "a.mp4", 1500);
        String second = clip(clips, "b.mp4", 2500);
        // 1500 + 2500 = 4000; after the last clip is removed only 1500 is left.
        assertEquals(4000, recorder.getDuration());
        clips.removeLastClip();
        assertEquals(1500, recorder.getDuration());
        assertEquals(Collections.singletonList(first), clips.getClipPaths());
        // The file may be removed after removeLastClip returns, so the test waits for it before
        // asserting.
        idleUntil(() -> !new File(second).exists());
        assertFalse(new File(second).exists());
        assertTrue(new File(recorder.getOutputUri().getPath()).exists());
        // release finishes the video: the clips stitched into the output path.
        String output = new File(app.getCacheDir(), "video.mp4").getPath();
        recorder.setOutputPath(output);
        recorder.release();
        assertEquals(Collections.singletonList(output), finished);
        clips.clear();
        // Clearing the clips brings the sum to zero.
        assertEquals(0, recorder.getDuration());
        RecorderFactory.releaseInstance();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Makes an empty file in the cache directory, so deletion can be checked on disk, and sets
     * only the clip's end time, which the durations read back as its length.
     */
    private String clip(ProjectClipManager clips, String name, long duration) throws IOException {
        File file = new File(app.getCacheDir(), name);
        file.createNewFile();
        Clip clip = new Clip();
        clip.setPath(file.getPath());
        clip.setEndTime(duration);
        clips.addClip(clip);
        return file.getPath();
    }
}
