/*
 * Interface that Money8ListWorker posts to on its handler thread: onListCompleted with the
 * finished request, onListFailed with only the worker.
 */
package com.velvivel.listener;

import com.velvivel.model.Money8ListWorker;
import com.velvivel.request.Money8ListRequest;

/**
 * 
 * ClassName    : IMoney8ListListener   
 * ClassDefine  : common list-listener interface
 */
public interface IMoney8ListListener {
	void onListCompleted(Money8ListWorker worker, Money8ListRequest request);
	void onListFailed(Money8ListWorker worker);
}
