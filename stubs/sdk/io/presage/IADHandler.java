// Stand-in for the Presage (Ogury) ad SDK: its ad server cannot be had here.
package io.presage;

public interface IADHandler {
    void onAdNotFound();

    void onAdFound();

    void onAdClosed();

    void onAdError(int code);

    void onAdDisplayed();
}
