/*
 * Mutable bean for one advert, filled field by field through setters. CommonMethod.requestAdverts
 * copies every field except nextPage into a row of the Advert table, with IsGet set to 0.
 */
package com.velvivel.model.entry;

/**
 * One advert item that AdvertListJSonParser reads from the "result" array; the times are raw
 * date strings and nextPage is the page marker each item carries.
 */
public class AdvertEntity {
	private int id;
	private String title;
	private int type;
	/**
	 * StartTime and EndTime are compared as text with the current time in yyyy-MM-dd HH:mm format,
	 * so an advert counts as running only when its strings sort correctly in that format.
	 */
	private String startTime;
	private String endTime;
	/**
	 * This becomes the current price through String.valueOf, and the lock screen adds 元 to it,
	 * e.g. 0.5 shows as 0.5元.
	 */
	private double unitePrice;
	/**
	 * The local copy of the image is named by the text after the last '/', e.g. a/b/x.jpg is saved
	 * as x.jpg in the files folder.
	 */
	private String image;
	private String linkUrl;
	private String shareImage;
	private String shareMsg;
	private String nextPage;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public double getUnitePrice() {
		return unitePrice;
	}
	public void setUnitePrice(double unitePrice) {
		this.unitePrice = unitePrice;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public String getShareImage() {
		return shareImage;
	}
	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}
	public String getShareMsg() {
		return shareMsg;
	}
	public void setShareMsg(String shareMsg) {
		this.shareMsg = shareMsg;
	}
	public String getNextPage() {
		return nextPage;
	}
	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

}
