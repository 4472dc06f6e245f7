// Stand-in for Firebase Realtime Database (the game's server, not reached here): one in-memory
// tree for the process. A write replaces the node at its path (a map becomes child nodes, null
// deletes it) and tells every listener whose value it changed, on that path, above it and below
// it; a listener gets the current value when added. Whole numbers read back as Long.
// ".info/connected" is true and ".info/serverTimeOffset" is 0, as the server runs on this
// machine's clock. Events and completions come on the main thread, a write's events first.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final Map<String, Object> root = new HashMap<>();
    private final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    private FirebaseDatabase() {
        Map<String, Object> info = new HashMap<>();
        info.put("connected", true);
        info.put("serverTimeOffset", 0L);
        root.put(".info", info);
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return new DatabaseReference(this, String.join("/", keys));
    }

    void write(final DatabaseReference ref, String path, Object value, final DatabaseReference.CompletionListener listener) {
        if (path.startsWith(".info")) {
            post(() -> listener.onComplete(new DatabaseError("Invalid write location: /" + path), ref));
            return;
        }
        Map<String, Object> before = new HashMap<>();
        for (String listened : listeners.keySet()) {
            before.put(listened, read(listened));
        }
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof Map)) {
                node.put(keys[i], new HashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(keys[i]);
        }
        node.put(keys[keys.length - 1], plain(value));
        for (Map.Entry<String, List<ValueEventListener>> entry : listeners.entrySet()) {
            Object now = read(entry.getKey());
            if (!Objects.equals(before.get(entry.getKey()), now)) {
                for (ValueEventListener each : new ArrayList<>(entry.getValue())) {
                    deliver(entry.getKey(), each, now);
                }
            }
        }
        post(() -> listener.onComplete(null, ref));
    }

    void listen(String path, ValueEventListener listener) {
        listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        deliver(path, listener, read(path));
    }

    void once(final String path, final ValueEventListener listener) {
        final Object value = read(path);
        post(() -> listener.onDataChange(new DataSnapshot(path, value)));
    }

    void unlisten(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Delivered only while the listener is still on that path. */
    private void deliver(final String path, final ValueEventListener listener, final Object value) {
        post(() -> {
            if (listeners.get(path).contains(listener)) {
                listener.onDataChange(new DataSnapshot(path, value));
            }
        });
    }

    private Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return plain(node);
    }

    /** A copy as the server keeps it: no empty maps or null children, whole numbers as Long. */
    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = plain(entry.getValue());
                if (child != null) {
                    copy.put(String.valueOf(entry.getKey()), child);
                }
            }
            return copy.isEmpty() ? null : copy;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        return value;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
