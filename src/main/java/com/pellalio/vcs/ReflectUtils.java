package com.pellalio.vcs;

import java.lang.reflect.Field;

/**
 * Writes a field of an object in place, even a private one (used to patch fields of generated
 * protobuf messages such as Account.hus_ or WaitingAccount.callId_).
 */
public class ReflectUtils {

    /**
     * Looks the field up on the object's class and then on its superclasses.
     */
    public static void setField(Object target, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Reads a field the same way; null when the field is absent or cannot be read.
     */
    public static Object getField(Object target, String name) {
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
