package com.telrizo.smt.video.view;

/**
 * All the methods related to the buttons actions
 */
public interface RecordingButtonInterface {

    /**
     * Button callbacks; only the camera switch passes an argument, a single flag.
     */
    void onRecordButtonClicked();

    void onAcceptButtonClicked();

    void onDeclineButtonClicked();

    void onSwitchCamera(boolean front);

}
