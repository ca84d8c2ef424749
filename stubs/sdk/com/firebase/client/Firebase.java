// Stand-in for the Firebase Realtime Database client: its server cannot be had here, so the
// database is a JSON tree read from the local file that the system property "firebase.database"
// names, whatever URL the code gives. With no file it stays offline and no listener fires.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Firebase {
    public static final String DATABASE_FILE = "firebase.database";

    private static final Map<String, List<ValueEventListener>> ATTACHED = new HashMap<>();

    private String path = "";

    public Firebase(String url) {
    }

    public static void setAndroidContext(Context context) {
    }

    public Firebase child(String pathString) {
        Firebase child = new Firebase(null);
        child.path = path.isEmpty() ? pathString : path + "/" + pathString;
        return child;
    }

    /**
     * The tree does not change while the app runs, so this hears the value once, like the next,
     * unless it is removed before the value comes.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        attached(path).add(listener);
        hear(listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        attached(path).remove(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        hear(listener, false);
    }

    /** The listeners attached at a location, held until removed, as the real client holds them. */
    private static List<ValueEventListener> attached(String path) {
        return ATTACHED.computeIfAbsent(path, p -> new ArrayList<>());
    }

    private void hear(final ValueEventListener listener, final boolean whileAttached) {
        final Object root = readTree();
        if (root == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (whileAttached && !attached(path).contains(listener)) {
                    return;
                }
                DataSnapshot snapshot = new DataSnapshot(root);
                listener.onDataChange(path.isEmpty() ? snapshot : snapshot.child(path));
            }
        });
    }

    private static Object readTree() {
        String file = System.getProperty(DATABASE_FILE);
        if (file == null || !new File(file).isFile()) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
            return new JSONTokener(json).nextValue();
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }
}
