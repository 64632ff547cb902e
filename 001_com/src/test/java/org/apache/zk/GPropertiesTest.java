/*
 * Checks GProperties as an Observable. putAll marks it changed only when a key is new or its value
 * differs. notifyObservers clears that mark, and setNotify sets it with no change. It also checks
 * that store then load round-trip a properties file, and that storing into a missing folder throws
 * IOException.
 */
package org.apache.zk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.junit.Test;

public class GPropertiesTest {

	@Test
	public void putAllMarksAChangeOnlyForNewOrDifferentValues() {
		GProperties<String, String> p = new GProperties<String, String>();
		p.putAll(Collections.singletonMap("a", "1"));
		assertTrue(p.hasChanged());
		p.notifyObservers();
		assertFalse(p.hasChanged());

		// Putting "a"="1" again changes nothing, so no mark. "a"="2" differs, so it marks.
		p.putAll(Collections.singletonMap("a", "1"));
		assertFalse(p.hasChanged());
		p.putAll(Collections.singletonMap("a", "2"));
		assertTrue(p.hasChanged());
		p.notifyObservers();

		p.setNotify();
		assertTrue(p.hasChanged());
	}

	@Test
	public void storeAndLoadRoundTripAFile() throws Exception {
		File file = File.createTempFile("gprops", ".properties");
		GProperties<String, String> out = new GProperties<String, String>();
		out.put("db.url", "jdbc:x");
		out.store(file.getPath());

		GProperties<String, String> in = new GProperties<String, String>();
		in.load(file.getPath());
		assertEquals("jdbc:x", in.get("db.url"));

		try {
			out.store(new File(file.getPath() + ".missing", "x.properties").getPath());
			fail("stored into a missing folder");
		} catch (IOException expected) {
		}
	}
}
