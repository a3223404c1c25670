/*
 * Serializable holder for five string user fields with plain getters and setters and no checks;
 * every field stays null until set.
 */
package com.velvivel.data;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * Declared explicitly so the serialized form does not depend on a computed version ID.
	 */
	private static final long serialVersionUID = 1L;
	
	private String userid;
	private String useridx;
	private String setidc;
	private String islow;
	private String cmsdomain;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUseridx() {
		return useridx;
	}

	public void setUseridx(String useridx) {
		this.useridx = useridx;
	}

	public String getSetidc() {
		return setidc;
	}

	public void setSetidc(String setidc) {
		this.setidc = setidc;
	}

	public String getIslow() {
		return islow;
	}

	public void setIslow(String islow) {
		this.islow = islow;
	}

	public String getCmsdomain() {
		return cmsdomain;
	}

	public void setCmsdomain(String cmsdomain) {
		this.cmsdomain = cmsdomain;
	}
}
