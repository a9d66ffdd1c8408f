// Stand-in for the video SDK's settings types (com.aliyun.struct): how the cropper fits the source to the
// output, letterboxed (LB) or cropped (PS, ordinal 1).
package com.aliyun.struct.common;

public enum ScaleMode {
    LB, PS
}
