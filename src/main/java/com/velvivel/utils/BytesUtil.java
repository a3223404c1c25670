/*
 * Moves raw bytes between streams, memory and files: downloadStream drains an InputStream into a
 * byte array, and writeBytes stores a byte array in a file. Each reports failure through
 * DebugLogger and a null or false result rather than throwing.
 */
package com.velvivel.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class BytesUtil {
	private static final String TAG = "Utility";

	/**
	 * Size in bytes of both the initial buffer capacity and each read chunk, 64 KiB.
	 */
	private static final int DOWNLOAD_BUFFER_SIZE = 65536;

	public static byte[] downloadStream(InputStream inputstream) {
		try {
			// Read bytes to the Buffer until there is nothing more to read(-1).
			ByteArrayBuffer baf = new ByteArrayBuffer(
					BytesUtil.DOWNLOAD_BUFFER_SIZE);
			byte[] buffer = new byte[BytesUtil.DOWNLOAD_BUFFER_SIZE];
			int current = 0;
			while (true) {
				// Each read fills at most 65536 bytes, and only the returned count is appended, so
				// a short final chunk of 100 bytes adds exactly 100.
				current = inputstream.read(buffer);
				if (current < 0)
					break;
				baf.append(buffer, 0, current);
			}
			return baf.toByteArray();
		} catch (IOException e) {
			DebugLogger.e(BytesUtil.TAG, "cached file not created!!");
		}
		return null;
	}

	public static boolean writeBytes(byte[] bytes, File cachefile) {
		boolean breturn = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cachefile);
			fos.write(bytes);
			fos.close();
			// True is set only after both the write and the close succeed.
			breturn = true;
		} catch (FileNotFoundException e) {
			DebugLogger.e(BytesUtil.TAG, "FileNotFoundException!!"
					+ e.getLocalizedMessage());
		} catch (IOException e) {
			DebugLogger.e(BytesUtil.TAG, "IOException!!" + e.getLocalizedMessage());
		} catch (Exception e) {
			DebugLogger.e(BytesUtil.TAG, "Exception!!" + e.getLocalizedMessage());
		} finally {
			// After a failed write the stream is still open. Closing it twice does nothing.
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				DebugLogger.e(BytesUtil.TAG, "IOException!!" + e.getLocalizedMessage());
			}
		}
		return breturn;
	}

}
