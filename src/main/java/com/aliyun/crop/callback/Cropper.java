package com.aliyun.crop.callback;

import com.aliyun.crop.param.VideoParam;

/**
 * 视频转码选择接口类
 * 使用步骤：
 * 1.调用 setParam设置转码参数
 * 2.调用 setCropCallback设置转码状态监听
 * 3.start开始转码
 */
public interface Cropper {



    /**
     * 开始转码
     */
    int start();

    /**
     * 设置 转码参数
     */
    void setParam(VideoParam param);

    /**
     * 设置转码事件回调
     */
    void setCropCallback(CropCallback listener);

    /**
     * 取消转码
     */
    void cancel();

    /**
     * 获取视频时长
     */
    public long getVideoDuration(String inputVideo);
}
