/*
 * Defines the negative int error codes -1 through -9 used with native decoding, one public
 * constant per failure, so a returned code can be matched by name.
 */
package com.gardanex;

/**
 * <p/>
 * error code definition when using native decoding
 **/
public class NativeErrorCode {

    public static final int ERROR_QUDECODE_WITHOUT_WORK = -1;

    public static final int ERROR_QUDECODE_PARSER_FILE = -2;

    public static final int ERROR_QUDECODE_WITHOUT_STREAM = -3;

    public static final int ERROR_QUDECODE_VIDEO_PARAM = -4;

    public static final int ERROR_QUDECODE_AUDIO_PARAM = -5;

    public static final int ERROR_QUDECODE_CREAT_OUTPUT = -6;

    public static final int ERROR_QUDECODE_CREATE_VCTX = -7;

    public static final int ERROR_QUDECODE_CREATE_ACTX = -8;

    public static final int ERROR_QUDECODE_TASK_PARAM = -9;
}
