/*
 * Fills one UserEntity from the object under the result key of a UTF-8 JSON reply: age, point
 * balances, id, name, phone number and sex. The entity is left in the public field for the caller,
 * and parseJsonArray is a stub that returns false.
 */
package com.velvivel.model.parser;

import com.velvivel.model.entry.UserEntity;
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

public class UserJSonParser extends Money8JSonParser {
	
	private static final String TAG="UserJSonParser";
		
		public UserEntity entity;
		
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
				    	// An empty body returns true without creating an entity, so entity can
				    	// still be null after a successful call.
				    	if(!jsonString.equals("")){
					    	JSONObject jObject = new JSONObject(jsonString);				
							JSONObject jsonObject = jObject.getJSONObject(JSonTags.ELEMENT_PAGENATION_RESULT);
								
							// The entity is created before its fields are read, so a missing key
							// leaves a partly filled object in the field while parse returns
							// false.
							entity=new UserEntity();
							
							// Age is read as a string while Sex is read as an integer; getString
							// turns a numeric age such as 30 into "30".
							entity.setAge(jsonObject.getString(JSonTags.ELEMENT_Age));
							// Point values are read as doubles, so an integer in the JSON such as
							// 100 becomes 100.0.
							entity.setBalancePoint(jsonObject.getDouble(JSonTags.ELEMENT_BalancePoint));
							entity.setId(jsonObject.getInt(JSonTags.ELEMENT_ID));
							entity.setName(jsonObject.getString(JSonTags.ELEMENT_Name));
							entity.setPhoneNumber(jsonObject.getString(JSonTags.ELEMENT_PhoneNumber));
							entity.setSex(jsonObject.getInt(JSonTags.ELEMENT_Sex));
							entity.setTotalPoint(jsonObject.getDouble(JSonTags.ELEMENT_TotalPoint));
							entity.setEnablePoint(jsonObject.getDouble(JSonTags.ELEMENT_EnablePoint));
					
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
