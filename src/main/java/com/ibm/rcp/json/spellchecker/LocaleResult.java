package com.ibm.rcp.json.spellchecker;

import java.util.Collection;

import org.json.JSONObject;

/**
 * The locales that have a dictionary, as {"locales":[...]}.
 */
public class LocaleResult implements JSONable {

	private final Collection<String> locales;

	public LocaleResult(Collection<String> locales) {
		this.locales = locales;
	}

	public String toJSONString() {
		// Built anew on every call, so it shows the collection as it is at that moment.
		return new JSONObject().put("locales", locales).toString();
	}
}
