/*
 * Records a take through VideoRecorder, which reports back through the VideoRecorderInterface
 * callbacks. The screen moves between three states: ready (record, plus switch when there are two
 * cameras), recording (stop, with the timer running) and review (accept or retry). showReady
 * returns it to the first state. The camera opens in onResume only while the CAMERA permission is
 * granted and is released in onPause, so each pause and resume reopens it. Switching cameras is a
 * release followed by an open with the new front flag.
 */
package com.telrizo.smt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrizo.smt.core.BaseActivity;
import com.telrizo.smt.utils.ToastUtil;
import com.telrizo.smt.video.configuration.CaptureConfiguration;
import com.telrizo.smt.video.recorder.AlreadyUsedException;
import com.telrizo.smt.video.recorder.VideoRecorder;
import com.telrizo.smt.video.recorder.VideoRecorderInterface;
import com.telrizo.smt.video.view.RecordingButtonInterface;

/**
 * Records a video with the camera and microphone into the file named by the extra
 * EXTRA_OUTPUT_FILENAME, as the CaptureConfiguration in EXTRA_CAPTURE_CONFIGURATION says. After a
 * take the user accepts it (RESULT_OK with the same file name extra) or records again. Asks for
 * the CAMERA permission itself; back returns RESULT_CANCELED.
 */
public class VideoCaptureActivity extends BaseActivity implements RecordingButtonInterface, VideoRecorderInterface {

    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";
    /**
     * The request code checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;

    private CaptureConfiguration configuration;
    private String outputPath;
    private VideoRecorder recorder;
    /**
     * Which camera openCamera asks for. It starts false and is changed only by onSwitchCamera.
     */
    private boolean front = false;

    Button record, accept, retry, switchCamera;
    TextView timer;

    /**
     * Created together with the activity, so it posts to the main thread and tick may update
     * timer.
     */
    private final Handler handler = new Handler();
    private long startTime;
    // Shows the time recorded (mm:ss) once a second while recording.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // For example, 75 s elapsed shows 01:15.
            long secs = (SystemClock.elapsedRealtime() - startTime) / 1000;
            timer.setText(String.format("%02d:%02d", secs / 60, secs % 60));
            // Reschedules itself each time. Only removeCallbacks in onRecordingStopped ends the
            // loop.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity in the middle
        // of a take.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_capture);

        configuration = getIntent().getParcelableExtra(EXTRA_CAPTURE_CONFIGURATION);
        outputPath = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);

        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
        recorder = new VideoRecorder(this, configuration, outputPath, preview.getHolder());

        timer = (TextView) findViewById(R.id.capture_timer);
        record = (Button) findViewById(R.id.capture_record);
        accept = (Button) findViewById(R.id.capture_accept);
        retry = (Button) findViewById(R.id.capture_retry);
        switchCamera = (Button) findViewById(R.id.capture_switch);
        // configuration must be present in the intent, because it is read here.
        timer.setVisibility(configuration.getShowTimer() ? View.VISIBLE : View.GONE);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordButtonClicked();
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAcceptButtonClicked();
            }
        });
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeclineButtonClicked();
            }
        });
        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips to the other camera.
                onSwitchCamera(!front);
            }
        });
        showReady();

        // The permission dialog pauses the activity. After the answer, onResume opens the camera
        // if access was granted, and onRequestPermissionsResult closes the screen if it was
        // refused.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after the permission answer; without the permission there is no camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Each pause releases the camera, and onResume opens it again.
        recorder.releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtil.Toasts(this, "没有摄像头权限，无法录制视频！");
            finish();
        }
    }

    private void openCamera() {
        // If the camera cannot be opened, the screen closes without setting a result, so the
        // caller receives RESULT_CANCELED.
        if (!recorder.openCamera(front)) {
            ToastUtil.Toasts(this, "无法打开摄像头！");
            finish();
        }
    }

    /** Before a take: record shown, switch shown when there is a second camera. */
    private void showReady() {
        record.setText("录制");
        record.setVisibility(View.VISIBLE);
        accept.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        // Switching is offered only when the device reports more than one camera.
        switchCamera.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        timer.setText("00:00");
    }

    @Override
    public void onRecordButtonClicked() {
        if (recorder.isRecording()) {
            // A tap while recording stops the take. Its outcome arrives through the recorder
            // callbacks below.
            recorder.stopRecording(null);
            return;
        }
        try {
            recorder.startRecording();
        } catch (AlreadyUsedException e) {
            ToastUtil.Toasts(this, "请先确定或重录当前视频！");
        }
    }

    @Override
    public void onAcceptButtonClicked() {
        // Hands back the same path the caller supplied, so the caller reads the recorded file from
        // there.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_FILENAME, outputPath));
        finish();
    }

    @Override
    public void onDeclineButtonClicked() {
        // Discards the take, then brings back the ready controls so a new take can start.
        recorder.discardRecording();
        showReady();
    }

    @Override
    public void onSwitchCamera(boolean front) {
        // The flag is stored first because openCamera reads it to choose the camera.
        this.front = front;
        recorder.releaseCamera();
        openCamera();
    }

    @Override
    public void onRecordingStarted() {
        record.setText("停止");
        // Switching is hidden during a take. showReady brings it back.
        switchCamera.setVisibility(View.GONE);
        // startTime is set before the first tick, which runs at once and shows 00:00.
        startTime = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    @Override
    public void onRecordingStopped(String message) {
        // Stops the timer loop before the recorder's message is shown.
        handler.removeCallbacks(tick);
        ToastUtil.Toasts(this, message);
    }

    @Override
    public void onRecordingSuccess() {
        record.setVisibility(View.GONE);
        accept.setVisibility(View.VISIBLE);
        retry.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordingFailed(String message) {
        ToastUtil.Toasts(this, message);
        // A failed take returns the screen to the ready state.
        showReady();
    }
}
