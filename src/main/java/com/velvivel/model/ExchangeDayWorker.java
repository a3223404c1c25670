/*
 * Lazily created singleton that gives Money8ListWorker an ExchangeDayJSonParser; after a
 * successful parse, the parser's entity becomes the request result.
 */
package com.velvivel.model;

import com.velvivel.model.parser.ExchangeDayJSonParser;
import com.velvivel.model.parser.Money8JSonParser;
import com.velvivel.request.Money8ListRequest;

public class ExchangeDayWorker extends Money8ListWorker {

	private static ExchangeDayWorker instance;

	public static ExchangeDayWorker getSingleton() {
		if (instance == null) {
			instance = new ExchangeDayWorker();
		}
		return instance;
	}

	private ExchangeDayWorker() {
		super();
	}

	@Override
	protected Money8JSonParser getScreenJSonParser() {
		return new ExchangeDayJSonParser();
	}

	@Override
	protected void applyParsedItems(Money8JSonParser jsonParser, Money8ListRequest request) {
		// The cast holds because parseJSon passes the parser made by getScreenJSonParser above.
		request.setResult(((ExchangeDayJSonParser)jsonParser).entity);
	}
}
