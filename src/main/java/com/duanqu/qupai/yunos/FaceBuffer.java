package com.duanqu.qupai.yunos;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FaceBuffer {
	private ByteBuffer buffer;
	private int width;
	private int height;
	private int faceCount;

	public FaceBuffer() {
		this(3);
	}

	public FaceBuffer(int maxFaceCount) {
		// A direct buffer in native byte order, so values the native side writes come back
		// unchanged through getInt and getFloat.
		buffer = ByteBuffer.allocateDirect(bufferSizeFor(maxFaceCount));

		buffer.order(ByteOrder.nativeOrder());
		buffer.order(ByteOrder.nativeOrder());
	}

	/**
	 * @return face count
	 */
	public int getFaceCount() {
		return faceCount;
	}

	/**
	 * index must be below the capacity given at construction, or the absolute reads throw. It is
	 * not checked against faceCount.
	 */
	public FaceInfo getFace(int index) {
		float leftEyeX = readPointX(buffer, index, 4);
		float leftEyeY = readPointY(buffer, index, 4);

		float rightEyeX = readPointX(buffer, index, 5);
		float rightEyeY = readPointY(buffer, index, 5);

		float leftMouseX = readPointX(buffer, index, 7);
		float leftMouseY = readPointY(buffer, index, 7);

		float rightMouseX = readPointX(buffer, index, 6);
		float rightMouseY = readPointY(buffer, index, 6);

		// 左眼、右眼中心
		float faceX1 = (leftEyeX + rightEyeX) / (width * 2);
		float faceY1 = (leftEyeY + rightEyeY) / (height * 2);
		// 左嘴、右嘴中心
		float faceX2 = (leftMouseX + rightMouseX) / (width * 2);
		float faceY2 = (leftMouseY + rightMouseY) / (height * 2);

		float middleLeftFaceX = readPointX(buffer, index, 13);
		float middleLeftFaceY = readPointY(buffer, index, 13);

		float middleRightFaceX = readPointX(buffer, index, 14);
		float middleRightFaceY = readPointY(buffer, index, 14);

		// 左侧、右侧点
		float faceX3 = (middleLeftFaceX + middleRightFaceX) / (width * 2);
		float faceY3 = (middleLeftFaceY + middleRightFaceY) / (height * 2);

		FaceInfo faceInfo = new FaceInfo();
		faceInfo.faceId = readFaceId(buffer, index);
		faceInfo.keyPoints[0] = faceX1;
		faceInfo.keyPoints[1] = faceY1;
		faceInfo.keyPoints[2] = faceX2;
		faceInfo.keyPoints[3] = faceY2;
		faceInfo.keyPoints[4] = faceX3;
		faceInfo.keyPoints[5] = faceY3;
		return faceInfo;
	}

	/**
	 * Each face takes 148 bytes: a 4-byte id, then 18 pairs of 8 bytes, since 4 + 18 * 8 = 148.
	 * The highest point read, 14, ends at byte 124.
	 */
	public static int bufferSizeFor(int maxFaceCount) {
		// each face record: an int id followed by interleaved (x, y) float pairs
		return 148 * maxFaceCount;
	}

	public static int readFaceId(ByteBuffer b, int i) {
		return b.getInt(i * 148);
	}

	public static float readPointX(ByteBuffer buffer, int index, int pointIndex) {
		// For face 1, point 4, x sits at 148 + 4 + 32 = 184, and y is 4 bytes later.
		return buffer.getFloat(index * 148 + 4 + pointIndex * 8);
	}

	public static float readPointY(ByteBuffer buffer, int index, int pointIndex) {
		return buffer.getFloat(index * 148 + 8 + pointIndex * 8);
	}
}
