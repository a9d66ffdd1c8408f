/*
 * Crops and re-encodes one source video at a time through a native transcoder and reports the
 * outcome through a CropCallback. A caller sets a VideoParam with setParam, which validates the
 * output size, computes a centered crop region when needed and pushes everything to the
 * transcoder. setCropCallback installs a TranscodeRelay, and start then checks the licence and
 * codec support before launching the job. The byte state, guarded by lock, moves from 0 to 1 in
 * start and from 1 to 2 in cancel. The relayed error and exit tasks set it back to 0 on the main
 * thread.
 */
package com.aliyun.crop;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.common.license.LicenseImpl;
import com.aliyun.common.logger.Logger;
import com.aliyun.common.utils.FileUtils;
import com.aliyun.crop.callback.CropCallback;
import com.aliyun.crop.callback.Cropper;
import com.aliyun.crop.param.VideoParam;
import com.duanqu.transcode.NativeParser;
import com.duanqu.transcode.NativeTranscode;
import com.struct.NativeStruct;

import java.io.File;
import java.util.ArrayList;

class CropperImpl implements Cropper {



    /**
     * Last VideoParam accepted by setParam; startCrop reads the source path, output size and
     * output path from it.
     */
    private VideoParam param;

    /**
     * Static, so the first constructor in the process computes it and every later instance shares
     * it. It is passed as the last argument of transcoder.init, and it falls back to the temp
     * directory when external storage is not mounted.
     */
    private static String outputDir = null;

    /**
     * Matched with ArrayList.contains, so a name must equal the parser's string exactly, case
     * included.
     */
    private static final ArrayList<String> audioCodecWhitelist = new AudioCodecList();

    private static final ArrayList<String> videoCodecWhitelist = new VideoCodecList();

    /**
     * 转码实现类
     */
    NativeTranscode transcoder = new NativeTranscode();

    /**
     * Shared by startCrop and getVideoDuration; each use is an init on a path followed later by
     * release.
     */
    private NativeParser parser = new NativeParser();

    /**
     * 0=idle, 1=start, 2=cancel
     */
    byte state = 0;
    /**
     * Guards state; the main-thread ErrorTask and ExitTask take the same lock when they set state
     * back to 0.
     */
    Object lock = new Object();

    /**
     * 转码事件回调
     */
    CropCallback listener;

    /**
     * UI线程的Handler,用于发送消息到UI线程
     */
    Handler mainHandler = null;

    private LicenseImpl license;

    /**
     * The licence is checked before anything else. mainHandler is built on the main looper, so
     * relayed callbacks run there whichever thread constructs this object.
     */
    public CropperImpl(Context ctx) {
        Logger.getDefaultLogger().i("init");
        license = LicenseImpl.getInstance(ctx.getApplicationContext());
        license.checkLicense(ctx.getApplicationContext());

        if (outputDir == null || "".equals(outputDir)) {

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                        + File.separator + ctx.getApplicationInfo().packageName;
            } else {
                //没有外置卡
                outputDir = FileUtils.getTempDirectoryPath();
            }
        }

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int start() {
        // Passes true, so a source whose video codec is not in the whitelist is rejected with
        // 100002.
        return startCrop(true);
    }

    /**
     * 开始转码
     */
    private int startCrop(boolean checkVideoCodec) {
        int ret = 0;
        // The check and the move to 1 are one step under lock, so two concurrent start calls
        // cannot both leave idle. The one that loses gets -1006, and the listener is told.
        synchronized (lock) {
            if (state != 0) {
                if (listener != null) {
                    listener.onError(-1006);
                }
                return -1006;
            }
            state = 1;
        }

        Logger.getDefaultLogger().i("startCrop");

        // With no param, state goes back to 0, the listener receives -1 and the call returns
        // -1007.
        if (param == null && listener != null) {
            synchronized (lock) {
                state = 0;
            }
            listener.onError(-1);
            return -1007;
        }
        // 检查功能授权
        boolean isCodecFunctionAvailable = license.checkLicenseFunction(4);
        // Each early return first sets state back to 0 under lock, so a failed start leaves the
        // cropper able to try again.
        if (!isCodecFunctionAvailable) {
            Logger.getDefaultLogger().e("ERROR_LICENSE_FAILED");
            synchronized (lock) {
                state = 0;
            }
            if (listener != null) {
                listener.onError(-1001);
            }
            return -1001;
        }
        int videoType = 0;
        int audioType = 0;

        // The parser value for key 1 is checked against the video whitelist and the value for key
        // 16 against the audio whitelist. Each match sets its type flag to 1, and those flags go
        // to transcoder.init.
        parser.init(param.getSourcePath());

        String videoCodec = parser.getValue(1);

        if (videoCodecWhitelist.contains(videoCodec)) {
            videoType = 1;
        }

        String audioCodec = parser.getValue(16);

        if (audioCodecWhitelist.contains(audioCodec)) {
            audioType = 1;
        }

        // start always passes true here. With false, a source whose video codec is not listed
        // would continue with videoType 0.
        if (checkVideoCodec && videoType == 0) {

            synchronized (lock) {
                state = 0;
            }
            if (listener != null) {
                listener.onError(100002);
            }
            return 100002;
        }

        if (audioType == 0 && listener != null) {
            synchronized (lock) {
                state = 0;
            }
            listener.onError(100003);
            return 100003;
        }

        // Type flags, output size and both paths go to the native side; a non-zero result is both
        // reported to the listener and returned.
        int initResult = transcoder.init(videoType, audioType, param.getOutputWidth(), param.getOutputHeight(), param.getOutputPath(), outputDir);

        Logger.getDefaultLogger().d("transcode init..." + initResult + param.getOutputPath());

        if (initResult != 0) {
            synchronized (lock) {
                state = 0;
            }
            if (listener != null) {
                listener.onError(initResult);
            }
            return initResult;
        }

        // ret stays 0 on this path. The job's later progress, errors and exit arrive through the
        // TranscodeRelay installed by setCropCallback.
        transcoder.start();
        parser.release();


        return ret;
    }

    /**
     * 设置 转码参数
     */
    @Override
    public void setParam(VideoParam param) {

        // A null param is ignored and leaves any earlier param in place. The hardware H.264 and
        // AAC codec ids are sent before the size checks, so they reach the transcoder even when a
        // check throws.
        if (param != null) {

            /**
             * 转码参数设置
             */
            transcoder.NativeSetExtraParam(
                    NativeStruct.QuRecorderKey.VideoCodecIdKey.getValue(),
                    NativeStruct.QuVideoCodecIdValue.HardwareH264Codec.getValue());

            transcoder.NativeSetExtraParam(
                    NativeStruct.QuRecorderKey.AudioCodecIdKey.getValue(),
                    NativeStruct.QuAudioCodecIdValue.HardwareAAC.getValue());

            // When autoAdjust is true, each side is rounded down to a multiple of 16 and written
            // back into the caller's param; otherwise IllegalArgumentException is thrown. For
            // example, 727 has remainder 7 and becomes 720.
            int width = param.getOutputWidth();
            if (width % 16 != 0) {
                if (!param.isAutoAdjust()) {
                    throw new IllegalArgumentException("The width must be multiple of 16");
                } else {
                    width = width - width % 16;
                    param.setOutputWidth(width);
                }
            }

            int height = param.getOutputHeight();
            if (height % 16 != 0) {
                if (!param.isAutoAdjust()) {
                    throw new IllegalArgumentException("The Height must be multiple of 16");
                } else {
                    height = height - height % 16;
                    param.setOutputHeight(height);
                }
            }


            int inputW = 0, inputH = 0;

            // Stored only after both size checks pass, so a call that throws keeps the previous
            // param.
            this.param = param;

            // A non-null Rect from the param is used as is, so the region computed below is
            // written into the caller's own Rect object.
            Rect cropRect = param.getCropRect();
            if (cropRect == null) {
                cropRect = new Rect();
            }
            // 未指定裁剪区域时，按源视频尺寸计算居中的裁剪区域
            if (param.getScaleMode().ordinal() == 1 && cropRect.isEmpty()) {
                // Runs only when the scale mode's ordinal is 1 and no region was given. For a
                // rotation of 90 or 270 degrees, the reported width and height are swapped so the
                // sizes match the displayed picture.
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(param.getSourcePath());

                try {
                    int rotationInfo = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    if (rotationInfo == 90 || rotationInfo == 270) {
                        inputH = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        inputW = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    } else {
                        inputW = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        inputH = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    }
                } catch (Exception e) {
                    // If the metadata is missing or cannot be parsed, both sizes stay 0. Then
                    // scale is 0, the divisions give NaN and the int casts give 0, so the region
                    // stays empty.
                    e.printStackTrace();
                }

                // When the source exceeds the output in both directions, an output-sized window is
                // cut from the center with no scaling. For example, 1920x1080 into 720x720 gives
                // left 600, right 1320, top 180 and bottom 900.
                if (inputW > param.getOutputWidth() && inputH > param.getOutputHeight()) {            // 如果原视频尺寸大于输出尺寸
                    cropRect.left = (inputW - param.getOutputWidth()) / 2;        // 画面四周裁切
                    cropRect.right = cropRect.left + param.getOutputWidth();
                    cropRect.top = (inputH - param.getOutputHeight()) / 2;
                    cropRect.bottom = cropRect.top + param.getOutputHeight();
                } else {                                                // 否则按比例缩放后居中裁切
                    // Otherwise scale is the smaller source-to-output ratio, so the output-shaped
                    // box scaled by it fits inside the source, centered. For example, 480x720 into
                    // 960x960 gives scale 0.5, left 0, right 480, top 120 and bottom 600.
                    float scale = Math.min((float) inputW / param.getOutputWidth(), (float) inputH / param.getOutputHeight());
                    cropRect.left = (int) (((inputW / scale) - param.getOutputWidth()) / 2 * scale);        // 画面四周裁切
                    cropRect.right = (int) (cropRect.left + param.getOutputWidth() * scale);
                    cropRect.top = (int) (((inputH / scale) - param.getOutputHeight()) / 2 * scale);
                    cropRect.bottom = (int) (cropRect.top + param.getOutputHeight() * scale);
                }
            }

            // The region is passed as left, top, width and height; an empty Rect sends all zeros.
            transcoder.setElementParam(param.getSourcePath(),
                    param.getStartTime(), param.getDuration(), 3000000L, param.getScaleMode().ordinal(),
                    cropRect.left, cropRect.top, cropRect.right - cropRect.left, cropRect.bottom - cropRect.top);

            /**
             * 编码参数
             */

            transcoder.NativeSetExtraParam(NativeStruct.QuRecorderKey.VideoFpsKey.getValue(), param.getFrameRate());

            transcoder.NativeSetExtraParam(NativeStruct.QuRecorderKey.VideoGopSizeKey.getValue(), param.getGopSize());

            // Quality is sent as the enum's ordinal, so reordering VideoQuality changes the value
            // the transcoder receives.
            transcoder.NativeSetExtraParam(NativeStruct.QuRecorderKey.VideoQualityKey.getValue(), param.getQuality().ordinal());
        }
    }

    /**
     * 设置视频转码监听事件
     */
    @Override
    public void setCropCallback(CropCallback listener) {
        Logger.getDefaultLogger().i("setCropCallback");
        // Each call registers a new TranscodeRelay. It has to come before start, since the relay
        // tasks are what report results and set state back to 0.
        this.listener = listener;
        transcoder.setCallback(new TranscodeRelay(this));

    }

    /**
     * 取消转码
     */
    @Override
    public void cancel() {
        Logger.getDefaultLogger().i("cancel");

        // Only a running job is cancelled; in any other state the call does nothing. State 2 makes
        // ExitTask report onCancelComplete instead of onComplete.
        synchronized (lock) {
            if (state == 1) {
                state = 2;
                transcoder.cancel();
            }
        }
    }

    /**
     * Frees the parser and transcoder; CropperManager.release calls this before dropping the
     * shared instance.
     */
    public void dispose() {
        Logger.getDefaultLogger().i("dispose");

        parser.dispose();
        transcoder.dispose();
    }

    @Override
    public long getVideoDuration(String inputPath) {
        Logger.getDefaultLogger().i("getVideoDuration");
        long duration = 0;
        // The value for key 3 is parsed as a long. A null or empty string yields 0, and a
        // non-numeric one throws NumberFormatException.
        parser.init(inputPath);
        String durationString = parser.getValue(3);
        parser.release();
        if (durationString != null && !durationString.isEmpty()) {
            duration = Long.parseLong(durationString);
        }
        return duration;
    }
}
