/*
 * Watches a RecyclerView driven by a LinearLayoutManager and asks a subclass for the next page
 * when scrolling nears the end of the list. Each scroll records the counts and clears the loading
 * flag once the adapter has grown past the last seen total. It then calls onLoadMore with an
 * increasing page number and reports the first visible position.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = "EndlessScrollListener";
    int firstVisibleItem;
    int totalItemCount;
    int visibleItemCount;
    private int currentPage = 1;
    private boolean loading = true;
    private LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    private int visibleThreshold = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onFirstVisibleChanged(int position);

    public abstract void onLoadMore(int page);

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.visibleItemCount = recyclerView.getChildCount();
        this.totalItemCount = this.layoutManager.getItemCount();
        this.firstVisibleItem = this.layoutManager.findFirstVisibleItemPosition();
        // An empty view resets the total and the loading flag; currentPage is not reset.
        if (this.visibleItemCount == 0) {
            this.previousTotal = 0;
            this.loading = true;
        }

        // The adapter must grow by at least two items past previousTotal before another page can
        // be asked for. For example, previousTotal 10 needs a totalItemCount of 12 or more.
        if (this.loading && this.totalItemCount > this.previousTotal + 1) {
            this.loading = false;
            this.previousTotal = this.totalItemCount;
        }

        // With threshold 1, 20 items, 5 visible and first visible 14, the test is 15 <= 15, so
        // page 2 is requested.
        if (!this.loading && this.totalItemCount - this.visibleItemCount <= this.firstVisibleItem + this.visibleThreshold) {
            ++this.currentPage;
            this.onLoadMore(this.currentPage);
            this.loading = true;
        }

        this.onFirstVisibleChanged(this.firstVisibleItem);
    }
}
