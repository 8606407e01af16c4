// Stand-in for the QQ share library, which is not served: written from how the app calls it.
package com.tencent.tauth;

/** Told how a QQ request ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
