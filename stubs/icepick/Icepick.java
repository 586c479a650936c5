// Stand-in for Icepick 3, which is not served: saves the @State fields of a target into a Bundle and
// restores them from it, by reflection. The fields' values must be Serializable (or primitives).
package icepick;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Icepick {

    public static void saveInstanceState(Object target, Bundle state) {
        for (Field field : target.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(State.class)) {
                field.setAccessible(true);
                try {
                    state.putSerializable(key(field), (Serializable) field.get(target));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Field field : target.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(State.class) && state.containsKey(key(field))) {
                field.setAccessible(true);
                try {
                    field.set(target, state.getSerializable(key(field)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static String key(Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }
}
