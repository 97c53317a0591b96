package com.ibm.rcp.json.spellchecker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The misspellings of a text and, when asked for, the text with each one replaced by its first
 * suggestion.
 */
public class SpellResult implements JSONable {

	private final JSONObject json = new JSONObject();

	/**
	 * autoCorrected is null when auto-correction was not asked for.
	 */
	public SpellResult(JSONArray misspellings, String autoCorrected) {
		json.put("misspellings", misspellings);
		// A null value leaves the key out.
		json.putOpt("autoCorrected", autoCorrected);
	}

	public String toJSONString() {
		return json.toString();
	}
}
