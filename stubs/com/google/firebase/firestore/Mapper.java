package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Part of the Firestore stand-in (see FirebaseFirestore): turns objects into stored values and
 * back, as Firestore's own mapping does. A class maps through its public getters, setters and
 * fields, a property being named after its accessor ("getFirst_name" and "isIs_live" give
 * "first_name" and "is_live"); numbers are stored as Long or Double.
 */
final class Mapper {

    private Mapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        return (Map<String, Object>) toValue(data instanceof Map ? data : properties(data));
    }

    static Object toValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Date) {
            return value;
        } else if (value == FieldValue.serverTimestamp()) {
            // Unlike Firestore, where the server fills in this sentinel's time when the write
            // reaches it, this stub puts in the device's clock at the moment of mapping.
            return new Date();
        } else if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put((String) key, toValue(item)));
            return map;
        } else if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> list.add(toValue(item)));
            return list;
        }
        return toValue(properties(value));
    }

    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                boolean getter = name.startsWith("get") && name.length() > 3 && !name.equals("getClass")
                        || name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class;
                if (getter && method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())) {
                    String property = propertyName(name);
                    Object value = method.invoke(bean);
                    if (value == null && (method.isAnnotationPresent(ServerTimestamp.class)
                            || serverTimestampField(bean.getClass(), property))) {
                        // A null property marked ServerTimestamp gets the device's clock here,
                        // where Firestore leaves the time to the server.
                        value = new Date();
                    }
                    map.put(property, value);
                }
            }
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    map.put(field.getName(), field.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't map " + bean.getClass(), e);
        }
        return map;
    }

    private static boolean serverTimestampField(Class<?> type, String property) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(property).isAnnotationPresent(ServerTimestamp.class);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return false;
    }

    /** "getFirst_name" gives "first_name", "getURL" gives "url". */
    private static String propertyName(String accessor) {
        char[] chars = accessor.substring(accessor.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                set(bean, entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't map to " + type, e);
        }
    }

    private static void set(Object bean, String property, Object value) throws ReflectiveOperationException {
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterCount() == 1
                    && propertyName(method.getName()).equals(property)) {
                method.invoke(bean, convert(value, method.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (field.getName().equals(property) && !Modifier.isStatic(field.getModifiers())) {
                field.set(bean, convert(value, field.getGenericType()));
                return;
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type) {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (value == null) {
            return c == boolean.class ? Boolean.FALSE : c.isPrimitive() ? convert(0L, c) : null;
        } else if (c == int.class || c == Integer.class) {
            return ((Number) value).intValue();
        } else if (c == long.class || c == Long.class) {
            return ((Number) value).longValue();
        } else if (c == double.class || c == Double.class) {
            return ((Number) value).doubleValue();
        } else if (c == float.class || c == Float.class) {
            return ((Number) value).floatValue();
        } else if (c == boolean.class) {
            return (Boolean) value;
        } else if (c.isEnum()) {
            return Enum.valueOf((Class<Enum>) c, (String) value);
        } else if (value instanceof List && c.isAssignableFrom(ArrayList.class)) {
            Type item = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(convert(element, item));
            }
            return list;
        } else if (value instanceof Map && !c.isAssignableFrom(LinkedHashMap.class)) {
            return toObject((Map<String, Object>) value, c);
        }
        return c.cast(value);
    }

    /** The fields of an update given as a field, its value, then further field and value pairs. */
    static Map<String, Object> fields(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return fields;
    }

    static Map<String, Object> copy(Map<String, Object> data) {
        return toMap(data);
    }

    /** Firestore's equality: numbers by value, whatever their type. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Two NaN values are unequal here, while a Firestore equality filter on NaN matches
            // stored NaN.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    static boolean comparable(Object a, Object b) {
        return rank(a) == rank(b) && a != null;
    }

    /** Firestore's order: null, booleans, numbers, dates, strings, then the rest. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (rank(a) != rank(b)) {
            return Integer.compare(rank(a), rank(b));
        } else if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Comparable) {
            // Strings compare by UTF-16 units here, while Firestore orders them by UTF-8 bytes, so
            // characters beyond the basic plane can sort differently.
            return ((Comparable) a).compareTo(b);
        }
        // Arrays, maps and other values all tie here, where Firestore orders arrays element by
        // element and maps by their entries.
        return 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof Date ? 3 : value instanceof String ? 4 : 5;
    }
}
