/*
 * Runs when the camera's native side is ready. It hands the camera handle to the renderer and
 * encoder, copies the camera output size into the encoder and installs a ProgressForwarder for
 * record start times; only after that does it signal onInitReady.
 */
package com.aliyun.recorder;

import com.qu.preview.callback.OnNativeReady;

class NativeReadyListener implements OnNativeReady {
    final RecorderImpl owner;

    NativeReadyListener(RecorderImpl recorderImpl) {
        this.owner = recorderImpl;
    }

    @Override
    public void onNativeReady() {
        this.owner.render.setHandle(owner.cameraController.getHandle());
        this.owner.core.setVideoSource(owner.cameraController.getHandle());
        owner.core.setWidth(owner.cameraController.getOutputWidth());
        owner.core.setHeight(owner.cameraController.getOutputHeight());
        owner.core.setTimeListener(new ProgressForwarder(this));
        if (owner.callbacks != null) {
            this.owner.callbacks.onInitReady();
        }
    }
}
