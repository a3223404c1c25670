package com.velvivel.data;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserResult {
	
	private String resultcode;
	private String message;
	private String reservedid;
	private String start_date;
	private String end_date;
	
	public String getResultcode() {
		return resultcode;
	}
	
	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getReservedid() {
		return reservedid;
	}
	
	public void setReservedid(String reservedid) {
		this.reservedid = reservedid;
	}
	
	public String getStart_date() {
		return start_date;
	}
	
	public void setStart_date(String start_date) {
		// Input in yyyy-MM-dd'T'HH:mm:ss form is stored as yyyy.MM.dd HH:mm. Seconds are dropped,
		// and the getter returns the reformatted text rather than the input, or null when there is
		// no date or it does not parse.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = null;
		if(start_date != null){
			try {
			    // A parse failure is only logged.
			    date = sdf.parse(start_date);
			} catch (Exception e) {
			    Log.e("error", "Date Object Failed");
			}
		}
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		this.start_date = date == null ? null : sdf2.format(date);
	}
	
	public String getEnd_date() {
		return end_date;
	}
	
	public void setEnd_date(String end_date) {
		// Same conversion as setStart_date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = null;
		if(end_date != null){
			try {
			    date = sdf.parse(end_date);
			} catch (Exception e) {
			    Log.e("error", "Date Object Failed");
			}
		}
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		this.end_date = date == null ? null : sdf2.format(date);
	}

}
