// Stand-in for the video SDK's settings types (com.aliyun.struct): hardware or software encoding first.
package com.aliyun.struct.common;

public enum AliyunEncodeMode {
    HardwareEncode, SortEncode
}
