/*
 * Prints the given text, prefixed with "spell", to standard output.
 */
package com.ibm.docs.spellcheck.service;

public class SpellService {

	public void check(String text) {
		System.out.println("spell " + text);
	}
}
