/*
 * Checks that InstallationIdentifier.id returns a UUID string that stays the same on repeated
 * calls and after its static in-memory copy, the field sID reached by reflection, is set back to
 * null, so the value must be read again rather than remade.
 */
package com.selnorio.android.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallationIdentifierTest {

	@Test
	public void sameIdOnEveryCallAndAfterARestart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A new process starts without the id held in memory; only the files dir survives.
		Field cached = InstallationIdentifier.class.getDeclaredField("sID");
		cached.setAccessible(true);
		cached.set(null, null);
		String id = InstallationIdentifier.id(context);
		// Throws IllegalArgumentException, and so fails the test, unless the id parses as a UUID.
		UUID.fromString(id);
		assertEquals(id, InstallationIdentifier.id(context));

		cached.set(null, null);
		assertEquals(id, InstallationIdentifier.id(context));
	}
}
