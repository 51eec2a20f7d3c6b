/*
 * Walks every nested class of R except styleable and looks up each int field by its name and type
 * in the app's packaged resources. Where a resource is found, the id returned must equal the
 * field's value. Fields with no packaged resource are skipped, and the final count makes sure a
 * run that matched nothing, and so checked nothing, cannot pass.
 */
package com.garlanix.taozhubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compiled resources carry the ids that R.java gives them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	@Test
	public void everyPackagedResourceSitsAtRJavasId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type == R.styleable.class) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (f.getType() != int.class) {
					continue;
				}
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.garlanix.taozhubao");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					found++;
				}
			}
		}
		assertTrue(found > 0);
	}
}
