package com.bratatro.citygroup.business.utilitie.utils;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public class ClassUtil {

    private ClassUtil() {
    }

    /**
     * Reads a field, private or not, declared by the object's class or one of its superclasses;
     * null when there is none.
     */
    public static Object getPrivateParameter(Object obj, String fieldName) {
        // Walks up to Object; the first class that declares the name wins, so a subclass field
        // hides a superclass field of the same name.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
