// Stand-in for the AdvancedLuban library, which is not served: written from how the app calls it.
package me.shaohui.advancedluban;

import java.io.File;

/** Told on the main thread when a Luban compression starts, and with its new file or its error. */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
