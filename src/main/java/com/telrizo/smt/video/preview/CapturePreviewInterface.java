/*
 * Callback contract with one method, called to report that the capture preview failed.
 */
package com.telrizo.smt.video.preview;

public interface CapturePreviewInterface {

    void onCapturePreviewFailed();

}
