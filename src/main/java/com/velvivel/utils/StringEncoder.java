/*
 * Small UTF-8 helpers that form-encode a string for URLs, decode bytes into a string, turn a
 * string into bytes and append a form-encoded query to a URL, all through the single ENCODING
 * constant.
 */
package com.velvivel.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class StringEncoder {
	public static final String ENCODING = "utf-8";

	public static String getEncodedString(String string)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(string, ENCODING);
	}

	public static String getEncodedString(byte[] data)
			throws UnsupportedEncodingException {
		// This decodes rather than encodes: the bytes are read as UTF-8 into a String.
		return new String(data, ENCODING);
	}

	public static byte[] getEncodedBytes(String string)
			throws UnsupportedEncodingException {
		return string.getBytes(ENCODING);
	}
	
	/**
	 * A null map leaves the URL unchanged. Otherwise "?" and the pairs are appended in the map's
	 * iteration order, e.g. {q=a b} gives url?q=a+b; an empty map leaves a trailing "?".
	 */
	public static String getEncodeUrlString(String strUrl, Map<String, String> parameter){
		StringBuilder sb = new StringBuilder();
		sb.append(strUrl);
		
		if(parameter != null){ 
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			
			for (String key : parameter.keySet()) {
				qparams.add(new BasicNameValuePair(key, parameter.get(key)));
			}
				
			sb.append("?");
			sb.append(URLEncodedUtils.format(qparams, StringEncoder.ENCODING));
		}
		
		return sb.toString();
	} 
}
