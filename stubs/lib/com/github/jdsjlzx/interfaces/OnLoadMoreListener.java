// Stand-in for the LRecyclerView library, which is not served: written from how the app calls it.
package com.github.jdsjlzx.interfaces;

/** Told when the user reaches the end of an LRecyclerView whose load-more is on. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
