/*
 * Turns the "array" field of a JSON response into OpcionMenuTools entries appended to a list. Each
 * entry gets a title, an image URL, its "ma" value and a link with "ma" added as a query
 * parameter.
 */
package com.tallevel.sociales.parser;

import com.tallevel.grdroid.net.JsonDownloader;
import com.tallevel.sociales.objects.OpcionMenuTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolsParser extends JsonDownloader.JsonParser {

	private static final String KEY_TITLE = "title";
	private static final String KEY_IMAGE_URL = "imageUrl";
	private static final String KEY_URL = "url";
	private static final String KEY_NUMERO = "numero";
	private static final String KEY_ANDROID = "android";
	private static final String KEY_URL_TEST = "url";
	private static final String KEY_LIBRE = "ma";
	private static final String KEY_COLOR_TEST = "color";
	private static final String KEY_MA = "ma";
	
	private List<OpcionMenuTools> container;
	
	public ToolsParser(List<OpcionMenuTools> container){
		// A null argument is replaced by a new list held only by this parser.
		this.container = container == null? new ArrayList<OpcionMenuTools>(): container;
	}
	
	@Override
	public boolean parse(JSONObject pObject, Map<String, Object> pContainer) {
		JSONObject tmpObj = null;
		JSONArray array = pObject.optJSONArray("array"); 
		if (array != null){
			// Entries that are not JSON objects are skipped, and a missing "array" adds nothing.
			for (int i = 0; i < array.length(); i++) {
				tmpObj = array.optJSONObject(i);
				if (tmpObj != null) {
					OpcionMenuTools item = new OpcionMenuTools();
					item.setTitle(tmpObj.optString(KEY_TITLE));
					item.setImageURL(tmpObj.optString(KEY_IMAGE_URL));
					// The separator depends on whether the URL already has a query: "a?b=1" with
					// ma 7 becomes "a?b=1&ma=7", and "a" becomes "a?ma=7". A missing ma still
					// appends "ma=".
					if (tmpObj.optString(KEY_URL).contains("?"))
						item.setUrl(tmpObj.optString(KEY_URL)+"&"+KEY_LIBRE+"="+tmpObj.optString(KEY_LIBRE));
					else					
						item.setUrl(tmpObj.optString(KEY_URL)+"?"+KEY_LIBRE+"="+tmpObj.optString(KEY_LIBRE));
					item.setMa(tmpObj.optString(KEY_LIBRE));
					container.add(item);
				}
			}	
		}
		
		// Returns false whatever was added.
		return false;
	}

}
