/*
 * Normalized eye, mouth and side midpoints, stored as x, y pairs, plus a face id.
 */
package com.duanqu.qupai.yunos;

import java.util.Arrays;

public class FaceInfo {
	public final float[] keyPoints = new float[6];
	public int faceId;

	@Override
	public String toString() {
		return "Face{" +
				"keyPoint=" + Arrays.toString(keyPoints) +
				", id=" + faceId +
				'}';
	}
}
