package com.velvivel.model.entry;

/**
 * Holds the "result" string that ResultJSonParser reads; screens compare it with codes such as "1".
 */
public class ResultEntity {
	private String result;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}

}
