/*
 * Lazily created singleton that gives Money8ListWorker a ResultJSonParser; after a successful
 * parse, the parser's entity is stored as the request result.
 */
package com.velvivel.model;

import com.velvivel.model.parser.Money8JSonParser;
import com.velvivel.model.parser.ResultJSonParser;
import com.velvivel.request.Money8ListRequest;

/**
 * 
 * ClassName    : ResultWorker   
 * ClassDefine  : result worker * Singleton class
 */
public class ResultWorker extends Money8ListWorker {

	private static ResultWorker instance;

	public static ResultWorker getSingleton() {
		if (instance == null) {
			instance = new ResultWorker();
		}
		return instance;
	}

	private ResultWorker() {
		super();
	}

	@Override
	protected Money8JSonParser getScreenJSonParser() {
		return new ResultJSonParser();
	}

	@Override
	protected void applyParsedItems(Money8JSonParser jsonParser, Money8ListRequest request) {
		// The cast holds because parseJSon passes the parser made by getScreenJSonParser, a new
		// ResultJSonParser each time.
		request.setResult(((ResultJSonParser)jsonParser).entity);
	}
}
