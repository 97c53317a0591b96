package com.ibm.rcp.json.spellchecker;

/**
 * A result that the service can send as JSON.
 */
public interface JSONable {

	/**
	 * Returns the whole result as one JSON text, ready to send.
	 */
	String toJSONString();
}
