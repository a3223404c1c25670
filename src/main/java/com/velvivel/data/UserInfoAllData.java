/*
 * Pairs a UserResult status with the UserInfo payload; both start null and are set separately.
 */
package com.velvivel.data;

public class UserInfoAllData {
	
	private UserResult result;
	private UserInfo response;
	
	public UserResult getResult() {
		return result;
	}
	public void setResult(UserResult result) {
		this.result = result;
	}
	public UserInfo getResponse() {
		return response;
	}
	public void setResponse(UserInfo response) {
		this.response = response;
	}

}
