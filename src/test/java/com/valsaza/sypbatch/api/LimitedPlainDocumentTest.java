/*
 * Checks that a five-character limit cuts each insert to the room left, wherever it goes: when
 * full, "abc" adds nothing, and with one place free, "xyz" adds only "x".
 */
package com.valsaza.sypbatch.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LimitedPlainDocumentTest {

	@Test
	void insertsStopAtTheLimitWhereverTheyGo() throws Exception {
		LimitedPlainDocument doc = new LimitedPlainDocument(5);
		doc.insertString(0, "12345", null);
		doc.insertString(0, "abc", null);
		assertEquals("12345", doc.getText(0, doc.getLength()));
		doc.remove(4, 1);
		doc.insertString(4, "xyz", null);
		assertEquals("1234x", doc.getText(0, doc.getLength()));
	}
}
