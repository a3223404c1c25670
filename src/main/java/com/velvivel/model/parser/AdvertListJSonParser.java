/*
 * Turns a UTF-8 JSON reply into a list of advert records. The parse method reads the whole stream
 * into a string and takes the array under the result key. It then builds one AdvertEntity per
 * element and appends it to the public list. Because parse is overridden here, the base class's
 * rowNumber and pageNumber checks do not run, and parseJsonArray is a stub that returns false.
 */
package com.velvivel.model.parser;

import android.util.Log;

import com.velvivel.model.entry.AdvertEntity;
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

public class AdvertListJSonParser extends Money8JSonParser { 
	
	private static final String TAG="AdvertListJSonParser";
	
	private AdvertEntity entity;
	/**
	 * Nothing here clears this list, so calling parse twice on one instance appends the second
	 * reply's adverts after the first's.
	 */
	public ArrayList<AdvertEntity> advertListArray =new ArrayList<AdvertEntity>();  
	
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
					// A missing key or a wrong type in any element throws JSONException and ends
					// the loop, so earlier adverts stay in the list while parse returns false.
					for (int i = 0; i < itemsArray.length(); i++) {	
						entity=new AdvertEntity();
						Log.d("ui", "app: "+itemsArray.getJSONObject(i).toString());
						
						entity.setEndTime(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_EndTime));
						entity.setId(itemsArray.getJSONObject(i).getInt(JSonTags.ELEMENT_ID));
						entity.setImage(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_Image));
						entity.setStartTime(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_StartTime));
						entity.setTitle(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_Title));
						entity.setType(itemsArray.getJSONObject(i).getInt(JSonTags.ELEMENT_Type));
						entity.setUnitePrice(itemsArray.getJSONObject(i).getDouble(JSonTags.ELEMENT_UnitePrice));
						entity.setLinkUrl(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_LinkUrl));
						entity.setShareImage(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_ShareImage));
						entity.setShareMsg(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_ShareMsg));
						// NextPage is read from each element rather than from the top-level
						// object, so every advert carries its own copy.
						entity.setNextPage(itemsArray.getJSONObject(i).getString(JSonTags.ELEMENT_PAGENATION_NEXT_PAGE));
						
						advertListArray.add(entity);						
					}
					// An empty result array still returns true, with nothing added.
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
