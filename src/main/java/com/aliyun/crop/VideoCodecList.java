/*
 * Fixed list of video codec names that CropperImpl accepts, matched by exact string equality.
 */
package com.aliyun.crop;

import java.util.ArrayList;

/**
 * 视频类型白名单
 *
 */
final class VideoCodecList extends ArrayList<String> {

    VideoCodecList() {
        add("h264");
        add("mpeg4");
        add("3gp");
        add("h263");
    }
}
