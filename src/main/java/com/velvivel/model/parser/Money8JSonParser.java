/*
 * Base for the reply parsers. Its default parse reads a UTF-8 stream into a string and requires
 * the integers rowNumber and pageNumber. It then passes the result array and the row count to the
 * subclass's parseJsonArray. Every subclass shown overrides parse, so this path runs only for a
 * subclass that does not.
 */
package com.velvivel.model.parser;

import android.util.Log;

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

public abstract class Money8JSonParser {
	
	private static final String TAG="Money8JSonParser"; 
	
	public abstract boolean parseJsonArray(JSONArray jarray, int nrow);
	/**
	 * totCnt, errorCode and errorMsg are public fields that parse here never assigns.
	 */
	public int totCnt=0;
	public String errorCode;
	public String errorMsg;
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
			    	    Log.d("ui", "Money8JSonParser: "+jsonString);
			    	    JSONObject jObject = new JSONObject(jsonString);
														
						int nrow = jObject.getInt("rowNumber");
						// a missing page number fails the parse
						jObject.getInt("pageNumber");
						// A row count of zero or less returns false even when the JSON is valid,
						// and the result key is then never read.
						if(nrow>0){
							JSONArray itemsArray = jObject.getJSONArray(JSonTags.ELEMENT_PAGENATION_RESULT);						
							// The boolean from parseJsonArray is ignored, and parse returns true
							// once the array has been handed over.
							parseJsonArray(itemsArray,nrow);
							return true;
						}
				    
				} catch (JSONException e) {
					DebugLogger.e(TAG, "JSONException: "+e.getMessage());
				}				
			}		
		return false;		
	}
}
