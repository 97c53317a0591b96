/*
 * Checks that SpellService.check prints "spell" and the text, by swapping System.out for a buffer
 * and restoring it in finally.
 */
package com.ibm.docs.spellcheck.service;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SpellServiceTest {

	@Test
	public void checkWritesTheText() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			new SpellService().check("helo world");
		} finally {
			System.setOut(out);
		}
		assertEquals("spell helo world", buf.toString().trim());
	}
}
