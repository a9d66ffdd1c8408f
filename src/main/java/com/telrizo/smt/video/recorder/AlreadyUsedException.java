/*
 * Checked exception with no message or cause, so callers must catch or declare it.
 */
package com.telrizo.smt.video.recorder;

public class AlreadyUsedException extends Exception {
    public AlreadyUsedException() {

    }
}
