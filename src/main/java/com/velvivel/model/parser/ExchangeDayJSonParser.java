/*
 * Reads a UTF-8 JSON reply and fills one ExchangeDayEntity from the object under the result key,
 * taking its ActiveDay and ApplyDay integers. The public entity field holds the outcome for the
 * caller once parse returns true.
 */
package com.velvivel.model.parser;

import com.velvivel.model.entry.ExchangeDayEntity;
import com.velvivel.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeDayJSonParser extends Money8JSonParser {
	private static final String TAG="ExchangeDayJSonParser";
	
	public ExchangeDayEntity entity;
	
	@Override
	public boolean parse(InputStream is) {
		
		if(is!=null){
			    char[] buff = new char[1024];
			    int n;
			    Writer writer = new StringWriter();
			    
				try { 
					Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					while ((n = reader.read(buff))!= -1) {
				       writer.write(buff, 0, n);
				    }
												    
				} catch (IOException e) {
					return false;
				}
				
				String jsonString= writer.toString();
				
			    try {
					// An empty body skips parsing but still returns true, so entity stays null on
					// a first call, or keeps an earlier value, and callers must check it.
					if(!jsonString.equals("")){
				    	JSONObject jObject = new JSONObject(jsonString);				
						// Here result must be an object, not the array the list parsers expect. An
						// array or a missing key throws, and parse returns false.
						JSONObject jsonObject = jObject.getJSONObject(JSonTags.ELEMENT_PAGENATION_RESULT);
							
						entity=new ExchangeDayEntity();
						
						entity.setActiveDay(jsonObject.getInt(JSonTags.ELEMENT_ActiveDay));
						entity.setApplyDay(jsonObject.getInt(JSonTags.ELEMENT_ApplyDay));
							
					}
					return true;
				} catch (JSONException e) {
					DebugLogger.e(TAG, "JSONException: "+e.getMessage());
				}				
		}		
		return false;		
	}

	@Override
	public boolean parseJsonArray(JSONArray jarray, int nrow) {
		return false;
	}
}
