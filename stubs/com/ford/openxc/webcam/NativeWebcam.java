// Stand-in for the native USB-webcam library (a JNI .so that can't be had here). It holds only the
// member LevelOne calls, computed in Java from its arguments.
package com.ford.openxc.webcam;

public class NativeWebcam {

	/**
	 * Whether rect 2 (l2,t2,r2,b2) continues rect 1 (l1,t1,r1,b1), both in summa-matrix cells.
	 * Mode 1: the rects overlap or touch. Returns 1 when they do, else 0.
	 */
	public static int checkparent(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2, int mode) {
		boolean touch = l2 <= r1 + 1 && l1 <= r2 + 1 && t2 <= b1 + 1 && t1 <= b2 + 1;
		return touch ? 1 : 0;
	}
}
