/*
 * Holds three codec name strings, added in order by the constructor.
 */
package com.aliyun.crop;

import java.util.ArrayList;

/**
 * 音频类型白名单
 *
 */
final class AudioCodecList extends ArrayList<String> {

    AudioCodecList() {
        add("aac");
        add("mp3");
        add("amr_nb");
    }
}
