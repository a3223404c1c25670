/*
 * List-result callbacks with the same shape as IMoney8ListListener: success receives the worker
 * and request, failure only the worker.
 */
package com.velvivel.listener;

import com.velvivel.model.Money8ListWorker;
import com.velvivel.request.Money8ListRequest;

/**
 * 
 * ClassName    : IResultListener   
 * ClassDefine  : common list-listener interface
 */
public interface IResultListener {
	void onListCompleted(Money8ListWorker worker, Money8ListRequest request);
	void onListFailed(Money8ListWorker worker);
}
