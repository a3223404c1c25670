/*
 * Lazily created singleton that gives Money8ListWorker a ProductListJSonParser; after a successful
 * parse, the parser's productListArray is stored as the request result.
 */
package com.velvivel.model;

import com.velvivel.model.parser.Money8JSonParser;
import com.velvivel.model.parser.ProductListJSonParser;
import com.velvivel.request.Money8ListRequest;

/**
 * 
 * ClassName    : ProductListWorker   
 * ClassDefine  : product list worker * Singleton class
 */
public class ProductListWorker extends Money8ListWorker {

	private static ProductListWorker instance;

	public static ProductListWorker getSingleton() {
		if (instance == null) {
			instance = new ProductListWorker();
		}
		return instance;
	}

	private ProductListWorker() {
		super();
	}

	@Override
	protected Money8JSonParser getScreenJSonParser() {
		return new ProductListJSonParser();
	}

	@Override
	protected void applyParsedItems(Money8JSonParser jsonParser, Money8ListRequest request) {
		// The cast holds because parseJSon passes the parser made by getScreenJSonParser, which is
		// a new ProductListJSonParser on each call.
		request.setResult(((ProductListJSonParser)jsonParser).productListArray);
	}
}
