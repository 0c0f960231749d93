/*
 * Downloads JSON, always sending a JSON Content-Type header, and turns the response into a
 * JSONObject, wrapping a top-level array in an object. An optional JsonParser then reads that
 * object, adds its own entries to the same map, and its answer becomes the success value.
 */
package com.tallevel.grdroid.net;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDownloader extends Downloader<JsonDownloader> {

	public static final String KEY_JSON_RESPONSE = "jsonResponse";
	private JsonParser mJsonParser;

	public JsonDownloader() {
		super();
		addHeader(H_CONTENT_TYPE, CONTENT_TYPE_APP_JSON);
	}

	public JsonDownloader body(JSONObject object) {
		super.body(object.toString());
		return this;
	}

	public JsonDownloader parser(JsonParser jsonParser) {
		this.mJsonParser = jsonParser;
		return this;
	}

	@Override
	protected boolean handleResult(InputStream in, HashMap<String, Object> outputMap) throws JSONException {
		String sJson = inputstreamToString(in);
		boolean isParsed = false;
		// Whichever of "[" or "{" appears first decides the shape, and any text before it is
		// skipped. For "[{}]" the array at index 0 beats the object at 1, so the array is stored
		// under "array"; for "{"a":[1]}" the object at 0 wins and is parsed directly.
		int iStart = sJson.indexOf("[");
		int iEnd = sJson.indexOf("{");
		JSONObject jsonResponse = null;

		if ((iEnd >= 0 && iEnd < iStart) || iStart < 0) {
			jsonResponse = new JSONObject(sJson.substring(iEnd));              //parsea el objeto
		} else if (iStart < iEnd || iEnd < 0) {
			jsonResponse = new JSONObject();                                   //crea el objeto
			jsonResponse.put("array", new JSONArray(sJson.substring(iStart))); //parsea el array y lo mete al objeto
		}
		if (jsonResponse != null) {
			isParsed = true;
		}
		outputMap.put(KEY_JSON_RESPONSE, jsonResponse);
		if (mJsonParser != null) {
			isParsed = (mJsonParser.parse(jsonResponse, outputMap));
		}

		return isParsed;
	}

	public static abstract class JsonParser {

		protected abstract boolean parse(JSONObject jsonObject, Map<String, Object> map);
	}
}
