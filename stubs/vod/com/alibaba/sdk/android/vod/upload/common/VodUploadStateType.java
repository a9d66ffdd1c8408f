// Stand-in for the Aliyun VOD upload SDK's client states (see VODUploadClientImpl).
package com.alibaba.sdk.android.vod.upload.common;

public enum VodUploadStateType {
    INIT, STARTED, PAUSED, STOPED
}
