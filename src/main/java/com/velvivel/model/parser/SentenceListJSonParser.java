/*
 * Builds a list of sentence records from a UTF-8 JSON reply. The parse method reads the stream
 * into a string and takes the array under result. It maps each element's id, title, contents, type
 * and insertion date onto a SentenceEntity and appends it to the public list. Because parse is
 * overridden here, rowNumber and pageNumber are not needed, and parseJsonArray only returns false.
 */
package com.velvivel.model.parser;

import android.util.Log;

import com.velvivel.model.entry.SentenceEntity;
import com.velvivel.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentenceListJSonParser extends Money8JSonParser {
	
	private static final String TAG="SentenceListJSonParser";
	
	private SentenceEntity entity;
	/**
	 * Grows across calls, since parse only adds to it.
	 */
	public ArrayList<SentenceEntity> sentenceListArray =new ArrayList<SentenceEntity>();  
	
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
					JSONArray itemsArray = jObject.getJSONArray(JSonTags.ELEMENT_PAGENATION_RESULT);					
					for (int i = 0; i < itemsArray.length(); i++) {	
						entity=new SentenceEntity();
						// Each element's full JSON is written to the debug log before its fields
						// are read.
						Log.d("ui", "app: "+itemsArray.getJSONObject(i).toString());						
						entity.setId(itemsArray.getJSONObject(i).getInt(JSonTags.ELEMENT_ID));
						entity.setTitle(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_Title));
						entity.setContents(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_Contents));
						entity.setType(itemsArray.getJSONObject(i).getInt(JSonTags.ELEMENT_Type));
						// InsDate is kept as the raw string from the reply, with no date parsing
						// here.
						entity.setInsDate(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_InsDate));
						
						sentenceListArray.add(entity);						
					}
					// Reached only when every element had all five keys with the right types; an
					// empty array also lands here with no entries added.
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
