package com.galveto.sisfu.newui.utility;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    // Items left below the last visible one when the next page is asked for
    private static final int VISIBLE_THRESHOLD = 5;
    private int previousTotal = 0;
    /**
     * Starts as loading, so the first page is counted once its items arrive and not asked for
     * again.
     */
    private boolean loading = true;
    /**
     * The first onLoadMore call therefore asks for page 2.
     */
    private int currentPage = 1;
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // A list that shrank was loaded again from its first page, so later pages can load again
        if (totalItemCount < previousTotal) {
            currentPage = 1;
            previousTotal = totalItemCount;
            loading = false;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // With 20 items, 6 of them visible and the first visible at 9, 14 <= 14 asks for the next
        // page.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            currentPage++;
            onLoadMore(currentPage);
            // Stays loading until the item count grows, so one page is not asked for twice.
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
