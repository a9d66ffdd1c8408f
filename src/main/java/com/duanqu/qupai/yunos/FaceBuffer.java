/*
 * Holds per-face landmark records in a direct buffer read in native byte order, and turns one
 * record into a FaceInfo. Each record is 148 bytes: a 4-byte int id, then 18 (x, y) float pairs of
 * 8 bytes each. getFace averages three point pairs and scales them by the width and height fields.
 */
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
		buffer = ByteBuffer.allocateDirect(bufferSizeFor(maxFaceCount));

		buffer.order(ByteOrder.nativeOrder());
	}

	/**
	 * @return face count
	 */
	public int getFaceCount() {
		return faceCount;
	}

	public FaceInfo getFace(int index) {
		float leftEyeX = readPointX(buffer, index, 4);
		float leftEyeY = readPointY(buffer, index, 4);

		float rightEyeX = readPointX(buffer, index, 5);
		float rightEyeY = readPointY(buffer, index, 5);

		float leftMouthX = readPointX(buffer, index, 7);
		float leftMouthY = readPointY(buffer, index, 7);

		float rightMouthX = readPointX(buffer, index, 6);
		float rightMouthY = readPointY(buffer, index, 6);

		// 左眼、右眼中心
		float eyesX = (leftEyeX + rightEyeX) / (width * 2);
		float eyesY = (leftEyeY + rightEyeY) / (height * 2);
		// 左嘴、右嘴中心
		float mouthX = (leftMouthX + rightMouthX) / (width * 2);
		float mouthY = (leftMouthY + rightMouthY) / (height * 2);

		float middleLeftFaceX = readPointX(buffer, index, 13);
		float middleLeftFaceY = readPointY(buffer, index, 13);

		float middleRightFaceX = readPointX(buffer, index, 14);
		float middleRightFaceY = readPointY(buffer, index, 14);

		// 左侧、右侧点
		float sidesX = (middleLeftFaceX + middleRightFaceX) / (width * 2);
		float sidesY = (middleLeftFaceY + middleRightFaceY) / (height * 2);

		FaceInfo faceInfo = new FaceInfo();
		faceInfo.faceId = readFaceId(buffer, index);
		faceInfo.keyPoints[0] = eyesX;
		faceInfo.keyPoints[1] = eyesY;
		faceInfo.keyPoints[2] = mouthX;
		faceInfo.keyPoints[3] = mouthY;
		faceInfo.keyPoints[4] = sidesX;
		faceInfo.keyPoints[5] = sidesY;
		return faceInfo;
	}

	public static int bufferSizeFor(int maxFaceCount) {
		// each face record: an int id followed by interleaved (x, y) float pairs
		return 148 * maxFaceCount;
	}

	public static int readFaceId(ByteBuffer buffer, int index) {
		return buffer.getInt(index * 148);
	}

	public static float readPointX(ByteBuffer buffer, int index, int pointIndex) {
		// For face 1, point 4, x sits at 148 + 4 + 32 = 184, and y sits four bytes later at 188.
		// An index past the allocated faces makes getFloat throw IndexOutOfBoundsException.
		return buffer.getFloat(index * 148 + 4 + pointIndex * 8);
	}

	public static float readPointY(ByteBuffer buffer, int index, int pointIndex) {
		return buffer.getFloat(index * 148 + 8 + pointIndex * 8);
	}
}
