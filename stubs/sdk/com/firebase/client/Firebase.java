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

public class Firebase {
    public static final String DATABASE_FILE = "firebase.database";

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

    /** The tree does not change while the app runs, so this hears the value once, like the next. */
    public void addValueEventListener(ValueEventListener listener) {
        addListenerForSingleValueEvent(listener);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object root = readTree();
        if (root == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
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
