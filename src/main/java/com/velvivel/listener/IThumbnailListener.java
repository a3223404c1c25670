package com.velvivel.listener;

import com.velvivel.request.ThumbnailRequest;

/**
 * 
 * ClassName    : IThumbnailListener   
 * ClassDefine  : thumbnail creator listener
 */
public interface IThumbnailListener {
	/**
	 * Delivered through the worker's Handler after handleStream has stored a path or bitmap on the
	 * request.
	 */
	void onThumbnailDownloaded(ThumbnailRequest request);
}
