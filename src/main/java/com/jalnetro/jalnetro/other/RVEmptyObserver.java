package com.jalnetro.jalnetro.other;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows an empty view instead of the list while the list's adapter has no items. The adapter is
 * read on each change, so the observer can be registered before the adapter is set; until the
 * first change the layout's own visibilities stand.
 */
public class RVEmptyObserver extends RecyclerView.AdapterDataObserver {

    private final RecyclerView recyclerView;
    private final View emptyView;

    public RVEmptyObserver(RecyclerView recyclerView, View emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    private void checkIfEmpty() {
        // Without either view, the observer does nothing instead of failing.
        if (recyclerView == null || emptyView == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // A missing adapter counts as an empty list.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // After each check exactly one of the two views is visible.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onChanged() {
        checkIfEmpty();
    }

    /**
     * Only the events that can change the item count are handled; moves and in-place updates
     * cannot.
     */
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        checkIfEmpty();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        checkIfEmpty();
    }
}
