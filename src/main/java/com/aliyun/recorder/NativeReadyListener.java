package com.aliyun.recorder;

import com.qu.preview.callback.OnNativeReady;

class NativeReadyListener implements OnNativeReady {
    final RecorderImpl owner;

    NativeReadyListener(RecorderImpl recorderImpl) {
        this.owner = recorderImpl;
    }

    @Override
    public void onNativeReady() {
        // Runs once the camera's native handle exists. Render and core are wired to it and given
        // the output size before the client hears onInitReady.
        this.owner.render.setHandle(owner.events.getHandle());
        this.owner.core.setVideoSource(owner.events.getHandle());
        owner.core.setWidth(owner.events.getOutputWidth());
        owner.core.setHeight(owner.events.getOutputHeight());
        owner.core.setTimeListener(new ProgressForwarder(this));
        if (owner.callbacks != null) {
            this.owner.callbacks.onInitReady();
        }
    }
}
