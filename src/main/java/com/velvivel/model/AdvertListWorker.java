/*
 * Lazily created singleton that plugs AdvertListJSonParser into the Money8ListWorker request flow;
 * after a successful parse, the parser's advertListArray becomes the request result.
 */
package com.velvivel.model;

import com.velvivel.model.parser.AdvertListJSonParser;
import com.velvivel.model.parser.Money8JSonParser;
import com.velvivel.request.Money8ListRequest;

/**
 * 
 * ClassName    : AdvertListWorker   
 * ClassDefine  : advert list worker * Singleton class
 */
public class AdvertListWorker extends Money8ListWorker {

	private static AdvertListWorker instance;

	public static AdvertListWorker getSingleton() {
		if (instance == null) {
			instance = new AdvertListWorker();
		}
		return instance;
	}

	private AdvertListWorker() {
		super();
	}

	@Override
	protected Money8JSonParser getScreenJSonParser() {
		return new AdvertListJSonParser();
	}

	@Override
	protected void applyParsedItems(Money8JSonParser jsonParser, Money8ListRequest request) {
		// The cast holds because parseJSon passes the parser made by getScreenJSonParser, which is
		// a new AdvertListJSonParser on each call.
		request.setResult(((AdvertListJSonParser)jsonParser).advertListArray);
	}
}
