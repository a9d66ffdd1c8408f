/*
 * Forwards each record start timestamp reported to the recorder on to the camera controller's
 * setStartRecordTime.
 */
package com.aliyun.recorder;

class ProgressForwarder implements AliyunRecorder.RecordTimeListener {
    final NativeReadyListener owner;

    ProgressForwarder(NativeReadyListener owner) {
        this.owner = owner;
    }

    @Override
    public void onRecordTime(long startTime) {
        owner.owner.cameraController.setStartRecordTime(startTime);
    }
}
