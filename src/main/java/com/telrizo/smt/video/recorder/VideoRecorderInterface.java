/*
 * Callback contract for the recording lifecycle, where the failure and stop events each carry a
 * message string.
 */
package com.telrizo.smt.video.recorder;

public interface VideoRecorderInterface {

    void onRecordingStarted();

    void onRecordingSuccess();

    void onRecordingFailed(String message);

    void onRecordingStopped(String message);

}
