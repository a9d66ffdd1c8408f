/*
 * Records camera and microphone input into MP4 segment files through a native recorder handle, and
 * can stitch clip files into one output. The constructor creates the handle and shares it with
 * AudioCapture; the setters push encoder settings to that handle. start checks the licence, moves
 * state to 1003 and starts audio capture with a RecorderEventAdapter. startRecording then opens a
 * new segment file and moves state to 1001, or to 1002 when a stop arrived during startup.
 * ProjectClipManager holds the clip list that stitchClips reads.
 */
package com.aliyun.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.common.license.LicenseImpl;
import com.aliyun.common.logger.Logger;
import com.aliyun.audio.AudioCapture;
import com.aliyun.struct.common.AliyunEncodeMode;
import com.aliyun.struct.common.VideoQuality;
import com.qu.mp4saver.NativeRecorder;
import com.qu.mp4saver.NativeVideoStitch;
import com.struct.NativeStruct;

class AliyunRecorder {

    /**
     * 异步操作，在mainLooper中返回数据
     */
    Handler mainHandler;

    /**
     * 输出文件路径
     */
    private String outputPath;

    /**
     * 当前片段的输出文件路径
     */

    String currentFile;

    private int width;

    private int height;

    /**
     * native录制器句柄
     */
    long recorderHandle;
    /**
     * 视频质量
     */
    VideoQuality quality = VideoQuality.HD;
    /**
     * native录制回调
     */
    private NativeRecorder.CallBack nativeCallback;
    private AudioCapture audioCapture;

    /**
     * 启动过程中请求的待执行状态
     */
    private Integer pendingState;
    /**
     * 片段管理
     */

    ProjectClipManager projectManager;
    /**
     * Kept here as well as sent to the native side by setGopSize; 125 is only the starting value
     * on the Java side.
     */
    int gopSize = 125;
    /**
     * 录制进度回调接口
     */
    public interface RecordTimeListener {
        public void onRecordTime(long recordTime);
    }
    RecordTimeListener timeListener;
    boolean started = true;
    /**
     * Volatile, so a value written by start or startRecording on one thread is seen by stop on
     * another; stop treats 1003 as a start still in progress.
     */
    volatile int state;
    RecorderCallback listener;
    LicenseImpl license;

    /**
     * The order matters: nativeCallback must exist before initNativeRecorder registers it, and
     * audioCapture must exist before it receives the handle.
     */
    public AliyunRecorder(Context context) {
        audioCapture = new AudioCapture();
        projectManager = new ProjectClipManager(context);
        mainHandler = new Handler(Looper.getMainLooper());
        nativeCallback = new NativeRecorderCallback(this);
        initNativeRecorder();
        license = LicenseImpl.getInstance(context.getApplicationContext());
        license.checkLicense(context.getApplicationContext());
    }

    /**
     * 设置输出文件路径
     */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 设置录制进度回调接口
     */
    public void setTimeListener(RecordTimeListener listener){
        timeListener = listener;
    }

    /**
     * 设置视频质量，影响码率
     */
    public void setQuality(VideoQuality quality) {
        // Each VideoQuality maps to a native quality value, and any unmatched value keeps High.
        // The result is sent to the current handle at once.
        this.quality = quality;
        NativeStruct.QuQualityValue value = NativeStruct.QuQualityValue.High;
        switch (quality){
            case SSD:
                value = NativeStruct.QuQualityValue.Super;
                break;
            case HD:
                value = NativeStruct.QuQualityValue.High;
                break;
            case SD:
                value = NativeStruct.QuQualityValue.Meidan;
                break;
            case LD:
                value = NativeStruct.QuQualityValue.Low;
                break;
            case PD:
                value = NativeStruct.QuQualityValue.Poor;
                break;
            case EPD:
                value = NativeStruct.QuQualityValue.ExtraPoor;
            default:
                break;
        }
        NativeRecorder.setParam(recorderHandle, NativeStruct.QuRecorderKey.VideoQualityKey.getValue(),
                value.getValue());
    }

    /**
     * 设置编码模式（硬编优先、软编优先）
     */
    public void setEncodeMode(AliyunEncodeMode encodeMode) {
        // HardwareEncode selects hardware AAC and H.264 and SortEncode the software ones. Any
        // other mode leaves the codec ids as they were.
        switch (encodeMode) {
            case HardwareEncode:
                NativeRecorder.setParam(recorderHandle, NativeStruct.QuRecorderKey.AudioCodecIdKey.getValue(),
                        NativeStruct.QuAudioCodecIdValue.HardwareAAC.getValue());
                NativeRecorder.setParam(recorderHandle, NativeStruct.QuRecorderKey.VideoCodecIdKey.getValue(),
                        NativeStruct.QuVideoCodecIdValue.HardwareH264Codec.getValue());
                break;
            case SortEncode:
                NativeRecorder.setParam(recorderHandle, NativeStruct.QuRecorderKey.AudioCodecIdKey.getValue(),
                        NativeStruct.QuAudioCodecIdValue.SoftAAC.getValue());
                NativeRecorder.setParam(recorderHandle, NativeStruct.QuRecorderKey.VideoCodecIdKey.getValue(),
                        NativeStruct.QuVideoCodecIdValue.SoftH264Codec.getValue());
                break;
            default: break;
        }
    }

    /**
     * 设置关键帧间隔，默认125
     */
    public void setGopSize(int n) {
        this.gopSize = n;
        NativeRecorder.setParam(recorderHandle, NativeStruct.QuRecorderKey.VideoGopSizeKey.getValue(), gopSize);
    }

    /**
     * 初始化native层
     */
    private void initNativeRecorder() {
        // Creates a new native handle and binds both the callback and audio capture to it;
        // startRecording calls this again after a failed native start.
        recorderHandle = NativeRecorder.init();
        NativeRecorder.setCallBack(recorderHandle, nativeCallback);
        audioCapture.setNativeHandle(recorderHandle);
    }

    public void setRecordListener(RecorderCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置相机
     */
    public void setVideoSource(long previewHandle) {
        NativeRecorder.vSource(recorderHandle, previewHandle);
    }



    /**
     * Without a completed licence, the listener gets -1001 and nothing starts. The listener is
     * used without a null check, so setRecordListener must come first.
     */
    public void start() {

        boolean isCodecFunctionAvailable = license.isLicenseCompletion();
        if (!isCodecFunctionAvailable) {
            Logger.getDefaultLogger().e("ERROR_LICENSE_FAILED");
            listener.onError(-1001);
        }else {
            state = 1003;
            audioCapture.start(new RecorderEventAdapter(this));
        }
    }

    final void startRecording() {
        // The segment name inserts the current time in milliseconds before the extension, so
        // /x/a.mp4 becomes /x/a_<millis>.mp4. replace removes every ".mp4" in the path, not only
        // the last one.
        currentFile = outputPath.replace(".mp4", "") + "_" + System.currentTimeMillis() + ".mp4";
        int ret = NativeRecorder.start(recorderHandle, width, height, currentFile);

        Log.e("AliyunMediaRecorder", "NativeRecorder.start");

        // A stop that came while state was 1003 is applied here: native recording is stopped right
        // after it starts, and state becomes 1002. Otherwise state becomes 1001, and a non-zero
        // start result rebuilds the native handle and reports -1.
        if (pendingState != null && pendingState == PENDING_STOP) {
            NativeRecorder.stop(recorderHandle);
            Log.e("AliyunMediaRecorder", "NativeRecorder.stop");
            pendingState = null;
            state = 1002;
        } else {
            state = 1001;
            started = true;
            if (ret != 0) {
                initNativeRecorder();
                if (listener != null) {
                    listener.onError(-1);
                }
            }
        }

    }

    private static final int PENDING_STOP = 2001;

    /**
     * A pending stop is recorded only while startup is under way; otherwise any earlier pending
     * stop is cleared. Audio capture is stopped with true here, whereas cancel passes false.
     */
    public void stop() {

        //启动过程中调用stop时，先记下待停止，启动完成后再停止
        if (state == 1003) {
            pendingState = PENDING_STOP;
        } else {
            pendingState = null;
        }
        audioCapture.stop(true);
    }

    public void stitchClips() {
        // Paths are copied in the clip list's order and stitched into outputPath.
        String[] clips = new String[projectManager.getClips().size()];
        for (int i = 0; i < projectManager.getClips().size(); i++) {
            clips[i] = projectManager.getClips().get(i).getPath();
        }
        stitchVideo(clips, outputPath);
    }

    public void cancel() {
        NativeRecorder.cancel(recorderHandle);

        audioCapture.stop(false);
    }


    public int stitchVideo(final String[] videoPathArray, final String outputFile) {
        int result = -1;
        // Null or empty input returns -1 without native work. onFinish fires only when the native
        // stitch returns 0, and the native result is returned either way.
        if (videoPathArray == null || videoPathArray.length == 0) {
            result = -1;
        } else {
            result = NativeVideoStitch.stitchVideo(videoPathArray, outputFile);

            if (result == 0) {
                if (listener != null) {
                    listener.onFinish(outputFile);
                }
            }
        }

        return result;
    }

    /**
     * 设置角度
     */
    public void setRotation(int rot) {
        NativeRecorder.setParam(recorderHandle, NativeStruct.QuRecorderKey.VideoRotateKey.getValue(), rot);
    }

    public ProjectClipManager getClipManager() {
        return projectManager;
    }

    public void release() {
        NativeRecorder.release(recorderHandle);
    }

}
