// Stand-in for the LRecyclerView library, which is not served: written from how the app calls it.
package com.github.jdsjlzx.interfaces;

import android.view.View;

/** Told when a row of an LRecyclerViewAdapter is tapped; position is the wrapped adapter's. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
