// Stand-in for the Presage (Ogury) ad SDK: its ad server cannot be had here, so no ad is found.
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage INSTANCE = new Presage();

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
    }

    public void start() {
    }

    public void adToServe(IADHandler handler) {
        handler.onAdNotFound();
    }
}
