/*
 * Looks up a field declared directly on the given class and makes it accessible; a failed lookup
 * yields null, and a failed read yields IllegalArgumentException.
 */
package app.process;

import java.lang.reflect.Field;

public class ReflectionUtil {

	public static Field findField (Class cls, String name) {
		Field field = null;
		try {
			field = cls.getDeclaredField (name);
			field.setAccessible (true);
		} catch (Exception ignored) {
		}
		return field;
	}

	public static Object getFieldValue (Class cls, String name, Object object) {
		try {
			return findField (cls, name).get (object);
		} catch (Exception e) {
			throw new IllegalArgumentException (e);
		}
	}

}
