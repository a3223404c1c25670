/*
 * Lazily created singleton that gives Money8ListWorker a SentenceListJSonParser; after a
 * successful parse, the parser's sentenceListArray is stored as the request result.
 */
package com.velvivel.model;

import com.velvivel.model.parser.Money8JSonParser;
import com.velvivel.model.parser.SentenceListJSonParser;
import com.velvivel.request.Money8ListRequest;

/**
 * 
 * ClassName    : SentenceListWorker   
 * ClassDefine  : sentence list worker * Singleton class
 */
public class SentenceListWorker extends Money8ListWorker {

	private static SentenceListWorker instance;

	public static SentenceListWorker getSingleton() {
		if (instance == null) {
			instance = new SentenceListWorker();
		}
		return instance;
	}

	private SentenceListWorker() {
		super();
	}

	@Override
	protected Money8JSonParser getScreenJSonParser() {
		return new SentenceListJSonParser();
	}

	@Override
	protected void applyParsedItems(Money8JSonParser jsonParser, Money8ListRequest request) {
		// The cast holds because parseJSon passes the parser made by getScreenJSonParser, which is
		// a new SentenceListJSonParser on each call.
		request.setResult(((SentenceListJSonParser)jsonParser).sentenceListArray);
	}
}
