/*
 * Walks every int field of each nested class of the app's R and the library's R, except styleable,
 * and for each name the resources resolve under the app package checks both directions: the name
 * must look up to the field's id and the id must map back to that entry name. Names resolving to 0
 * are skipped, and each R class must yield at least one checked field, so an empty walk cannot
 * pass.
 */
package com.lanlevio.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checked-in R classes and the ids res/values/public.xml pins name the same resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyWrittenResourceHasTheIdOfBothRClasses() throws Exception {
		assertTrue(check(com.lanlevio.de.R.class) > 0);
		assertTrue(check(libs.oblanex.R.class) > 0);
	}

	private static int check(Class<?> rClass) throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int written = 0;
		for (Class<?> type : rClass.getDeclaredClasses()) {
			// styleable holds attribute arrays and index constants, which are not resource ids.
			if (type.getSimpleName().equals("styleable"))
				continue;
			for (Field f : type.getDeclaredFields()) {
				if (f.getType() != int.class)
					continue;
				int id = f.getInt(null);
				String where = rClass.getName() + "." + type.getSimpleName() + "." + f.getName();
				// Both R classes are looked up in the app package, so library resources are
				// expected under the app's package as well.
				int pinned = res.getIdentifier(f.getName(), type.getSimpleName(), "com.lanlevio.de");
				if (pinned == 0)
					continue; // not written yet
				assertEquals(where, id, pinned);
				assertEquals(where, f.getName(), res.getResourceEntryName(id));
				written++;
			}
		}
		return written;
	}
}
