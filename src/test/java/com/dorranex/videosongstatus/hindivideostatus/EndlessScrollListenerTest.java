/*
 * Drives EndlessScrollListener by hand on a RecyclerView of fixed 100 px rows. Each step lays out
 * a 500 px window from a chosen first row, calls onScrolled directly and then checks which page
 * numbers onLoadMore has received.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    /**
     * Every page number passed to onLoadMore, in order.
     */
    final List<Integer> pages = new ArrayList<>();
    RecyclerView list;
    LinearLayoutManager layout;
    EndlessScrollListener listener;
    /**
     * The row count the adapter reports; scrolled changes it before notifying.
     */
    int count;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        list = new RecyclerView(context);
        layout = new LinearLayoutManager(context);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(context);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        // Only onLoadMore is observed; first-visible changes are ignored.
        listener = new EndlessScrollListener(layout) {
            @Override
            public void onFirstVisibleChanged(int position) {
            }

            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        };
    }

    /** Five rows of 100 px show in the 500 px list, from the given first one. */
    void scrolled(int items, int first) {
        count = items;
        list.getAdapter().notifyDataSetChanged();
        layout.scrollToPositionWithOffset(first, 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 500);
        // Called directly because the listener is never added to the list, so the layout alone
        // sends it no scroll event.
        listener.onScrolled(list, 0, 0);
    }

    @Test
    public void asksForTheNextPageNearTheEndOnceUntilTheListGrows() {
        // Rows 0 to 4 of 20 visible: no request. From row 14, rows 14 to 18 show and page 2 is
        // asked for, the first after the loaded page. Moving to 15 asks nothing more until the
        // list grows to 40, when rows 34 to 38 ask for page 3.
        scrolled(20, 0);
        assertEquals(Arrays.asList(), pages);
        scrolled(20, 14);
        assertEquals(Arrays.asList(2), pages);
        scrolled(20, 15);
        assertEquals(Arrays.asList(2), pages);
        scrolled(40, 34);
        assertEquals(Arrays.asList(2, 3), pages);
    }

    @Test
    public void anEmptyListResetsSoAReloadedListPagesAgain() {
        scrolled(20, 15);
        // An empty list in between lets the same position ask again, this time with the number 3.
        scrolled(0, 0);
        scrolled(20, 15);
        assertEquals(Arrays.asList(2, 3), pages);
    }
}
