// Stand-in for the video SDK's settings types (com.aliyun.struct): the camera's flash mode.
package com.aliyun.struct.recorder;

public enum FlashType {
    AUTO, ON, OFF, TORCH
}
