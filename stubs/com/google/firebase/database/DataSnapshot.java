// Local stand-in for the Firebase Realtime Database service (replacement for the unserved firebase-database library).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An immutable node of the tree with its key. */
public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** Map&lt;String, Object&gt;, List (for integer keys), String, Long, Double, Boolean or null. */
    public Object getValue() {
        return plain(node);
    }

    /**
     * Failed conversions surface as IllegalArgumentException, or as IllegalStateException for
     * reflection failures, whereas Firebase's getValue(Class) throws DatabaseException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        try {
            return (T) convert(node, type);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    /** A fresh plain copy of a node; integer keys 0..n (no more than half missing) give a List. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer index = FirebaseDatabase.intKey((String) key);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) list.set(Integer.parseInt((String) entry.getKey()), plain(entry.getValue()));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) out.put((String) entry.getKey(), plain(entry.getValue()));
        return out;
    }

    /** Maps a node onto a type as Firebase does: scalars, lists, maps and beans (setters or fields). */
    @SuppressWarnings("unchecked")
    private static Object convert(Object node, Type type) throws ReflectiveOperationException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (node == null) return null;
        if (raw == Object.class) return plain(node);
        // Any value that is not a map becomes its text here, so a stored Long 42 read as String
        // gives "42", while Firebase throws for anything but a stored String.
        if (raw == String.class && !(node instanceof Map)) return String.valueOf(node);
        if ((raw == Boolean.class || raw == boolean.class) && node instanceof Boolean) return node;
        if (node instanceof Number) {
            Number number = (Number) node;
            // intValue wraps without a range check, so a stored 3000000000 reads as -1294967296.
            // Firebase throws instead when the value does not fit in an int.
            if (raw == Integer.class || raw == int.class) return number.intValue();
            if (raw == Long.class || raw == long.class) return number.longValue();
            if (raw == Double.class || raw == double.class) return number.doubleValue();
            if (raw == Float.class || raw == float.class) return number.floatValue();
        }
        if (node instanceof Map && Collection.class.isAssignableFrom(raw)) {
            Collection<Object> collection = raw.isInterface() ? new ArrayList<>() : (Collection<Object>) raw.getDeclaredConstructor().newInstance();
            for (Object child : ((Map<?, ?>) node).values()) collection.add(convert(child, argument(type, 0)));
            return collection;
        }
        if (node instanceof Map && Map.class.isAssignableFrom(raw)) {
            Map<Object, Object> map = raw.isInterface() ? new HashMap<>() : (Map<Object, Object>) raw.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) map.put(entry.getKey(), convert(entry.getValue(), argument(type, 1)));
            return map;
        }
        if (!(node instanceof Map) || raw.isPrimitive() || raw.getName().startsWith("java.")) {
            throw new IllegalArgumentException("Failed to convert a value of type " + node.getClass().getSimpleName() + " to " + raw.getSimpleName());
        }
        Constructor<?> constructor = raw.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) setProperty(bean, (String) entry.getKey(), entry.getValue());
        return bean;
    }

    /** Sets a JSON key through a public setter setKey, else a field named key; unknown keys are ignored. */
    private static void setProperty(Object bean, String key, Object node) throws ReflectiveOperationException {
        for (Method method : bean.getClass().getMethods()) {
            if (method.getParameterTypes().length == 1 && method.getName().equalsIgnoreCase("set" + key)
                    && !Modifier.isStatic(method.getModifiers())) {
                Object value = convert(node, method.getGenericParameterTypes()[0]);
                if (value != null || !method.getParameterTypes()[0].isPrimitive()) method.invoke(bean, value);
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(key) && !Modifier.isStatic(field.getModifiers())) {
                    Object value = convert(node, field.getGenericType());
                    field.setAccessible(true);
                    if (value != null || !field.getType().isPrimitive()) field.set(bean, value);
                    return;
                }
            }
        }
    }

    private static Type argument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }
}
