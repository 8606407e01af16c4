// Stand-in for the LRecyclerView library, which is not served: written from how the app calls it.
// Wraps the app's adapter: a refresh header row at position 0, the app's rows at 1..n and a
// load-more footer row last, so a layout position is the wrapped position plus one.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Far from the small view types the wrapped adapters use.
    static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter innerAdapter;
    private OnItemClickListener onItemClickListener;
    private LRecyclerView recyclerView;

    /** A plain holder for header, footer and the app's own rows. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public LRecyclerViewAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** True for the refresh header row (always position 0). */
    public boolean isHeader(int position) {
        return position == 0;
    }

    /** True for the load-more footer row (always the last position). */
    public boolean isFooter(int position) {
        return position == getItemCount() - 1;
    }

    int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView parent) {
        super.onAttachedToRecyclerView(parent);
        if (parent instanceof LRecyclerView) {
            recyclerView = (LRecyclerView) parent;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView parent) {
        super.onDetachedFromRecyclerView(parent);
        if (parent == recyclerView) {
            recyclerView = null;
        }
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_REFRESH_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_LOAD_MORE_FOOTER;
        }
        return innerAdapter.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_LOAD_MORE_FOOTER) {
            TextView textView = new TextView(parent.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new ViewHolder(textView);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            if (recyclerView != null) {
                recyclerView.showHeader((TextView) holder.itemView);
            }
            return;
        }
        if (isFooter(position)) {
            if (recyclerView != null) {
                recyclerView.showFooter((TextView) holder.itemView);
            }
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, adapterPosition - 1);
                }
            }
        });
        innerAdapter.onBindViewHolder(holder, position - 1);
    }
}
