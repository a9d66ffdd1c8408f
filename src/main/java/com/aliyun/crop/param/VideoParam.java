/*
 * Holder for one crop job's settings: source and output paths, time range, output size, optional
 * crop region and encoder options.
 */
package com.aliyun.crop.param;

import android.graphics.Rect;

import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;

public class VideoParam {
    /**
     * 输出文件时长
     */
    private long duration;
    /**
     * 源文件开始时间
     */
    private long startTime;
    /**
     * 源文件
     */
    private String sourcePath;
    /**
     * 输出文件
     */
    private String outputPath;
    /**
     * 输出分辨率宽度
     */
    private int outputWidth;
    /**
     * 输出分辨率高度
     */
    private int outputHeight;

    /**
     * 裁剪参数
     */
    private Rect cropRect;


    //编码相关
    private int frameRate = 25;
    /**
     * Defaults are a gop size of 5 and a frame rate of 25; CropperImpl passes both to the
     * transcoder as they are.
     */
    private int gopSize = 5;
    private VideoQuality quality = VideoQuality.HD;


    //画面处理
    private ScaleMode scaleMode = ScaleMode.LB;

    /**
     * Only read, through isAutoAdjust; since it starts true, CropperImpl.setParam rounds sizes
     * down to a multiple of 16 instead of throwing.
     */
    private boolean autoAdjust = true;

    /**
     * A null quality reads as HD, so setQuality(null) restores the default; CropperImpl sends the
     * ordinal of the returned enum.
     */
    public VideoQuality getQuality() {
        return quality == null ? VideoQuality.HD : quality;
    }

    public void setQuality(VideoQuality quality) {
        this.quality = quality;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getGopSize() {
        return gopSize;
    }

    public void setGopSize(int gopSize) {
        this.gopSize = gopSize;
    }

    /**
     * Like getQuality, this maps null back to the LB default. CropperImpl compares the ordinal
     * with 1 to decide whether to compute a centered crop.
     */
    public ScaleMode getScaleMode() {
        return scaleMode == null ? ScaleMode.LB : scaleMode;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    /*
     * 源文件路径
     * */
    public String getSourcePath() {
        return sourcePath;
    }

    /*
     * 设置源文件路径
     * */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /*
     * 获取输出文件路径
     * */
    public String getOutputPath() {
        return outputPath;
    }


    /*
     *设置输出文件路径
     * */
    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /*
     *获取输出宽度
     * */
    public int getOutputWidth() {
        return outputWidth;
    }

    /*
     *设置输出宽度
     * */
    public void setOutputWidth(int outputWidth) {
        // No validation here. CropperImpl.setParam may overwrite this with the value rounded down
        // to a multiple of 16, and it treats outputHeight the same way.
        this.outputWidth = outputWidth;
    }

    /*
     *获取输出高度
     * */
    public int getOutputHeight() {
        return outputHeight;
    }

    /*
     *设置输出高度
     * */
    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    /*
     *获取源文件裁剪起始时间
     * */
    public long getStartTime() {
        return startTime;
    }


    /*
     *设置源文件裁剪起始时间
     * */
    public void setStartTime(long startTime) {
        // startTime and duration are handed to the transcoder as given, with no unit conversion.
        this.startTime = startTime;
    }

    /*
     *获取源文件裁剪时间长度
     * */
    public long getDuration() {
        return duration;
    }

    /*
     *设置源文件输出时间长度
     * */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /*
     * 获取源文件裁剪的位置区域
     * */
    public Rect getCropRect() {
        return cropRect;
    }

    /*
     * 设置源文件裁剪的位置区域
     * */
    public void setCropRect(Rect cropRect) {
        // Stored by reference. When this Rect is empty and the scale-mode ordinal is 1,
        // CropperImpl.setParam writes the computed centered region into this same object.
        this.cropRect = cropRect;
    }

    public boolean isAutoAdjust() {
        return autoAdjust;
    }
}
