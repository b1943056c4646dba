// Stand-in replacement for the Firebase Realtime Database client, written for this project.
// Plain-Java helpers for the JSON tree. A node is null, Boolean, Long, Double, String or a
// TreeMap<String, Object> in key order; nodes are never changed after they are stored, so a
// write copies the maps on its path and snapshots can hold on to any node.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns Java values into an immutable tree of Boolean, Long, Double, String and key-ordered maps,
 * and turns nodes back into plain Java values or model classes by reflection; set copies the maps
 * along the write path rather than changing them.
 */
final class Data {
    private Data() {
    }

    /** Keys that read as 32-bit ints come first, numerically; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a), ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    /** The int a key stands for (canonical form only: no "+", leading zeros or "-0"), else null. */
    static Integer intKey(String k) {
        int n = k.length(), i = k.startsWith("-") ? 1 : 0;
        if (n == i || n - i > 10 || (k.charAt(i) == '0' && (n - i > 1 || i == 1))) return null;
        for (int j = i; j < n; j++) if (k.charAt(j) < '0' || k.charAt(j) > '9') return null;
        long v = Long.parseLong(k);
        return v < Integer.MIN_VALUE || v > Integer.MAX_VALUE ? null : (int) v;
    }

    static String checkKey(String key) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c < 32 || c == 127 || ".#$[]/".indexOf(c) >= 0) {
                throw new DatabaseException("Invalid Firebase Database key: \"" + key
                        + "\". Keys must not contain '/', '.', '#', '$', '[', ']' or control characters");
            }
        }
        return key;
    }

    /** Splits "a/b//c" into [a, b, c] and appends it to base. */
    static List<String> append(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String part : path.split("/")) if (!part.isEmpty()) out.add(checkKey(part));
        return Collections.unmodifiableList(out);
    }

    static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** A copy of node with value (already normalized; null removes) put at path. */
    static Object set(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll(asMap(node));
        String key = path.get(from);
        Object child = set(map.get(key), path, from + 1, value);
        if (child == null) map.remove(key); else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    /** Children in key order, or ordered by the value at orderBy inside each child (ties by key). */
    static List<Map.Entry<String, Object>> children(Object node, final List<String> orderBy) {
        if (!(node instanceof Map)) return new ArrayList<>();
        List<Map.Entry<String, Object>> list = new ArrayList<>(asMap(node).entrySet());
        if (orderBy != null) {
            Collections.sort(list, new Comparator<Map.Entry<String, Object>>() { // stable: ties stay in key order
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return compareValues(get(a.getValue(), orderBy), get(b.getValue(), orderBy));
                }
            });
        }
        return list;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** Missing, false, true, numbers, strings, objects (objects all tie). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    // ---------------------------------------------------------------- Java value -> node

    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            return d == (double) (long) d ? (Object) (long) d : (Object) d; // whole numbers are stored as Long
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Map keys must be Strings");
                put(map, checkKey((String) e.getKey()), normalize(e.getValue()));
            }
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) v) put(map, String.valueOf(i++), normalize(item));
        } else if (v.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        } else {
            try {
                for (Method m : v.getClass().getMethods()) {
                    String name = getterName(m);
                    if (name != null) put(map, name, normalize(m.invoke(v)));
                }
                for (Field f : v.getClass().getFields()) {
                    if (usable(f)) put(map, propertyName(f, f.getName()), normalize(f.get(v)));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + v.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object node) {
        if (node != null) map.put(key, node); else map.remove(key);
    }

    private static boolean usable(Field f) {
        return (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT | Modifier.FINAL)) == 0;
    }

    private static String propertyName(java.lang.reflect.AnnotatedElement e, String dflt) {
        PropertyName p = e.getAnnotation(PropertyName.class);
        return p != null ? p.value() : dflt;
    }

    private static String decap(String s) {
        return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** Property name of a public getX()/isX() getter, else null. */
    private static String getterName(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) return null;
        String n = m.getName();
        boolean bool = m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class;
        if (n.startsWith("get") && n.length() > 3) return propertyName(m, decap(n.substring(3)));
        if (bool && n.startsWith("is") && n.length() > 2) return propertyName(m, decap(n.substring(2)));
        return null;
    }

    // ---------------------------------------------------------------- node -> Java value

    /** HashMap for objects (ArrayList when all keys are ints 0.. and over half are present). */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = asMap(node);
        int max = -1;
        for (String k : map.keySet()) {
            Integer i = intKey(k);
            if (i == null || i < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : map.entrySet()) list.set(intKey(e.getKey()), toJava(e.getValue()));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    private static DatabaseException cannot(Object node, Type type) {
        String to = type instanceof Class ? ((Class<?>) type).getSimpleName() : type.toString();
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + to);
    }

    /** Converts a node to the given type (a parameterized one by its raw class); null stays null. */
    static Object convert(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof ParameterizedType) type = ((ParameterizedType) type).getRawType();
        if (!(type instanceof Class)) return toJava(node);
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return toJava(node);
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? node instanceof String : node instanceof Boolean) return node;
            throw cannot(node, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            if (!(node instanceof Number)) throw cannot(node, c);
            Number n = (Number) node;
            if (c == Integer.class || c == int.class) {
                if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) throw cannot(node, c);
                return n.intValue();
            }
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            // A Float or float target ends here with an error, unlike the Firebase client, which
            // also converts numbers to float.
            throw cannot(node, c);
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(node instanceof Map)) throw cannot(node, c);
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : asMap(node).entrySet()) out.put(e.getKey(), toJava(e.getValue()));
            return out;
        }
        // An enum target whose node is a String fails here, unlike the Firebase client, which maps
        // the string to the enum constant of that name.
        if (!(node instanceof Map) || c.isArray() || c.isInterface()) throw cannot(node, c);
        return toBean(asMap(node), c);
    }

    private static Object toBean(Map<String, Object> node, Class<?> c) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            Map<String, Method> setters = new HashMap<>();
            for (Method m : c.getMethods()) {
                String n = m.getName();
                if (!Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1
                        && n.startsWith("set") && n.length() > 3) setters.put(propertyName(m, decap(n.substring(3))), m);
            }
            Map<String, Field> fields = new HashMap<>();
            for (Field f : c.getFields()) if (usable(f)) fields.put(propertyName(f, f.getName()), f);
            for (Map.Entry<String, Object> e : node.entrySet()) {
                Method m = setters.get(e.getKey());
                Field f = fields.get(e.getKey());
                Type t = m != null ? m.getGenericParameterTypes()[0] : f != null ? f.getGenericType() : null;
                // Here no message is given when a property is skipped, whereas the Firebase client
                // logs a warning for each one unless the class is marked with
                // IgnoreExtraProperties.
                if (t == null) continue; // extra properties are ignored
                Object value = convert(e.getValue(), t);
                if (value == null && t instanceof Class && ((Class<?>) t).isPrimitive()) continue;
                if (m != null) m.invoke(bean, value); else f.set(bean, value);
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of type " + c.getName(), e);
        }
    }
}
