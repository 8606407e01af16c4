// Stand-in for the MultiImageSelector library, which is not served: written from how the app
// calls it. Opens MultiImageSelectorActivity, which answers with one chosen image path.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /** One image per pick: the only mode this picker has. */
    public MultiImageSelector single() {
        return this;
    }

    /** The result comes to activity.onActivityResult under requestCode, see MultiImageSelectorActivity. */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class), requestCode);
    }
}
