/*
 * Reads a UTF-8 JSON reply and stores the value under its result key, as a string, in a fresh
 * ResultEntity kept in the public entity field. It expects no array, and the base class's row and
 * page checks do not apply.
 */
package com.velvivel.model.parser;

import com.velvivel.model.entry.ResultEntity;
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

public class ResultJSonParser extends Money8JSonParser {
	
private static final String TAG="ResultJSonParser";
	
	public ResultEntity entity;
	
	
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
			    	JSONObject jObject = new JSONObject(jsonString);				
				    	
					// The new entity is made before the lookup, so a failed read leaves an empty
					// ResultEntity in the field rather than the previous one.
					entity=new ResultEntity();
					// getString turns a number under result into its text, so 1 becomes "1"; a
					// missing key throws, and parse returns false.
					entity.setResult(jObject.getString(JSonTags.ELEMENT_PAGENATION_RESULT));			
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
