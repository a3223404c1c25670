/*
 * Logs heap figures in megabytes. logVMHeap reads the Java runtime's max, total and free memory,
 * and logNativeHeap reads the native heap's size, allocated and free bytes from Android Debug;
 * each writes a banner line, then one formatted line.
 */
package com.velvivel.utils;

import android.os.Debug;

public class MemoryLog {
	private static final String TAG = "MemoryLog";
	
	public static void logVMHeap() {
		float freeSize = 0L;
		float maxSize = 0L;
		float totalSize = 0L;

		// Converts bytes to MiB: 268435456 bytes divided by 1048576 prints as 256.00m.
		float divider = 1024 * 1024;
		freeSize = Runtime.getRuntime().freeMemory();
		freeSize /= divider;
		maxSize = Runtime.getRuntime().maxMemory();
		maxSize /= divider;
		totalSize = Runtime.getRuntime().totalMemory();
		totalSize /= divider;

		DebugLogger.i(TAG, "######################## VM HEAP ########################");
		DebugLogger.i(TAG, String.format("max : %.2fm, total : %.2fm, free : %.2fm", maxSize, totalSize, freeSize));
	}

	public static void logNativeHeap() {
		float freeSize = 0L;
		float allocSize = 0L;
		float heapSize = 0L;

		float divider = 1024 * 1024;
		freeSize = Debug.getNativeHeapFreeSize();

		freeSize /= divider;
		allocSize = Debug.getNativeHeapAllocatedSize();
		allocSize /= divider;
		heapSize = Debug.getNativeHeapSize();
		
		heapSize /= divider;

		DebugLogger.i(TAG, "######################## NATIVE HEAP ########################");
		DebugLogger.i(TAG, String.format("heap : %.2fm, alloc : %.2fm, free : %.2fm", heapSize, allocSize, freeSize));
	}
	
}
