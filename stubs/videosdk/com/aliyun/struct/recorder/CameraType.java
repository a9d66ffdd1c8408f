// Stand-in for the video SDK's settings types (com.aliyun.struct): which camera records; its type is the
// camera's id.
package com.aliyun.struct.recorder;

public enum CameraType {
    BACK, FRONT;

    public int getType() {
        return ordinal();
    }
}
