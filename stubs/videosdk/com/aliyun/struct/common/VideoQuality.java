// Stand-in for the video SDK's settings types (com.aliyun.struct): video quality, best first (the ordinal
// goes to the encoder).
package com.aliyun.struct.common;

public enum VideoQuality {
    SSD, HD, SD, LD, PD, EPD
}
