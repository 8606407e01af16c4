// Stand-in for the LRecyclerView library, which is not served: written from how the app calls it.
package com.github.jdsjlzx.interfaces;

/** Told when the user pulls an LRecyclerView down past its refresh threshold. */
public interface OnRefreshListener {
    void onRefresh();
}
