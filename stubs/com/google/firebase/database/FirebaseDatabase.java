// Local stand-in for the Firebase Realtime Database service (replacement for the unserved firebase-database library).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A JSON tree loaded from the file named by the system property "liveengine.firebase.database"
 * (absent property or file: empty tree). getInstance() loads a fresh instance whenever the
 * property names another path. The tree is never mutated in place: a write copies the maps along
 * its path, so snapshots already handed out stay valid. Nodes are TreeMaps in key order, Long,
 * Double, String or Boolean.
 */
public class FirebaseDatabase {

    public static final String PROPERTY = "liveengine.firebase.database";

    /** Firebase key order: integer keys first, numerically, then the other keys lexicographically. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final String file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(String file) {
        this.file = file;
        if (file != null && new File(file).exists()) {
            try {
                root = normalize(new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8")));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read database file " + file, e);
            }
        }
    }

    /**
     * A fresh instance with an empty listener list replaces the old one whenever the property
     * names another file, and listeners on the old instance stop getting updates. Firebase's
     * getInstance keeps returning the same instance for the default app.
     */
    public static synchronized FirebaseDatabase getInstance() {
        String file = System.getProperty(PROPERTY);
        if (instance == null || !Objects.equals(file, instance.file)) {
            instance = new FirebaseDatabase(file);
        }
        return instance;
    }

    /**
     * The flag is ignored and nothing is cached on disk. Firebase throws if this is called after
     * the instance has been used; here any call order is accepted.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    synchronized Object get(String path) {
        // This path always reads true here. In Firebase it follows the live connection to the
        // server.
        if (path.equals(".info/connected")) return Boolean.TRUE;
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    synchronized void set(String path, Object value) {
        root = with(root, segments(path), 0, normalize(value));
        for (Registration registration : registrations) {
            dispatch(registration, false);
        }
    }

    synchronized void add(Query query, Object listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        dispatch(registration, true);
    }

    synchronized void remove(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(path)) it.remove();
        }
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Posts the listener's callbacks if the data it watches changed (always on attach). */
    private void dispatch(Registration registration, boolean attach) {
        Object old = registration.last, now = view(registration.query);
        if (!attach && Objects.equals(old, now)) return;
        registration.last = now;
        String path = registration.query.path;
        post(() -> {
            synchronized (this) {
                if (!registrations.contains(registration)) return;
            }
            if (registration.listener instanceof ValueEventListener) {
                ((ValueEventListener) registration.listener).onDataChange(new DataSnapshot(key(path), now));
                return;
            }
            ChildEventListener listener = (ChildEventListener) registration.listener;
            Map<String, Object> before = children(attach ? null : old), after = children(now);
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                if (!after.containsKey(entry.getKey())) listener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : after.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                if (!before.containsKey(entry.getKey())) listener.onChildAdded(snapshot, previous);
                else if (!before.get(entry.getKey()).equals(entry.getValue())) listener.onChildChanged(snapshot, previous);
                previous = entry.getKey();
            }
        });
    }

    /** The value a query sees: the node at its path, cut to the last children when it has a limit. */
    private Object view(Query query) {
        Object node = get(query.path);
        Map<String, Object> children = children(node);
        if (query.limit <= 0 || children.size() <= query.limit) return node;
        TreeMap<String, Object> last = new TreeMap<>(KEY_ORDER);
        int skip = children.size() - query.limit;
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            if (skip-- <= 0) last.put(entry.getKey(), entry.getValue());
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
    }

    private static Object with(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = with(copy.get(segments[index]), segments, index + 1, value);
        if (child == null) copy.remove(segments[index]);
        else copy.put(segments[index], child);
        return copy.isEmpty() ? null : copy;
    }

    /** Turns JSON, maps, lists and numbers into tree nodes; arrays become maps with index keys. */
    static Object normalize(Object value) {
        Map<Object, Object> in = null;
        if (value instanceof JSONObject) {
            in = new LinkedHashMap<>();
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                in.put(key, json.opt(key));
            }
        } else if (value instanceof JSONArray) {
            in = new LinkedHashMap<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) in.put(i, ((JSONArray) value).opt(i));
        } else if (value instanceof List) {
            in = new LinkedHashMap<>();
            for (int i = 0; i < ((List<?>) value).size(); i++) in.put(i, ((List<?>) value).get(i));
        } else if (value instanceof Map) {
            in = new LinkedHashMap<>((Map<?, ?>) value);
        }
        if (in != null) {
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<Object, Object> entry : in.entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) out.put(String.valueOf(entry.getKey()), child);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) ((Number) value).longValue() : (Object) d;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Segments are not validated. Firebase rejects paths containing '.', '#', '$', '[' or ']' with
     * an exception, but here they are stored as given.
     */
    static String join(String parent, String child) {
        StringBuilder path = new StringBuilder();
        for (String segment : (parent + "/" + child).split("/")) {
            if (!segment.isEmpty()) path.append(path.length() > 0 ? "/" : "").append(segment);
        }
        return path.toString();
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9]\\d{0,9}")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (Integer) (int) value : null;
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
