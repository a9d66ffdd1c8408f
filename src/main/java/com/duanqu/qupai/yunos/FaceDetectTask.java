package com.duanqu.qupai.yunos;

public final class FaceDetectTask {

    static {
        // Both libraries load in this order when the class initialises, before any native method
        // can run.
        System.loadLibrary("FaceDynamic");

        System.loadLibrary("vision-jni");
    }

    /** the native handler */
    private long nativePointer;

    /**
     * Defaults to at most 3 faces per frame, the same as FaceBuffer's default capacity.
     */
    public FaceDetectTask(byte[] modelData) {
        this(modelData, 3);
    }

    /**
     * @param model
     *            the model data
     * @param maxFaceCount
     *            the detection count of one frame
     */
    public FaceDetectTask(byte[] model, int maxFaceCount) {
        nativeInitialize(model, maxFaceCount);
    }

    /**
     * Returns true when a face is found, with results written into faceBuffer.
     */
    public boolean detectFace(FaceBuffer faceBuffer,
                              byte[] pixelData, int width, int height, int rotation) {
        return nativeGetFace(faceBuffer, pixelData, width, height, rotation);
    }

    /** destroy the native handler */
    public void release() {
        // Must be called before the object is collected. Java code never writes nativePointer, and
        // finalize throws if it is still non-zero.
        nativeDispose();
    }

    @Override
    public void finalize() throws Throwable {
        // Detect leak.
        if (nativePointer != 0){
            throw new AssertionError("LEAK: " + this + " native ptr " + nativePointer);
        }

        super.finalize();
    }

    private native void nativeInitialize(byte[] model, int maxFaceCount);

    /** @return true if detect face */
    private native boolean nativeGetFace(FaceBuffer faceBuffer,
                                         byte[] pixelData, int width, int height, int rotation);

    private native void nativeDispose();
}
