package com.velvivel.model.entry;

/**
 * One sentence item that SentenceListJSonParser reads from the "result" array; insDate is the raw
 * date string.
 */
public class SentenceEntity {
	private int id;
	private String title;
	private String contents;
	private int type;
	private String insDate;
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getInsDate() {
		return insDate;
	}
	public void setInsDate(String insDate) {
		this.insDate = insDate;
	}

}
