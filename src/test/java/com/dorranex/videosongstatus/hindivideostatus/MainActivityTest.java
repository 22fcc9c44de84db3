package com.dorranex.videosongstatus.hindivideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        Host.startProviders();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    RecyclerView list() {
        return activity.findViewById(R.id.vid_recycler_view);
    }

    @Test
    public void startShowsLatestListToolbarDrawerAndBanner() throws Exception {
        List<String> expected = Host.names("req=statuslist");
        Host.runUntil("the Latest list", () -> list().getAdapter().getItemCount() == expected.size());
        assertEquals(new HashSet<>(expected), new HashSet<>(Host.shownTexts(list(), R.id.txt)));
        assertEquals("Latest", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
        assertTrue(((LinearLayout) activity.findViewById(R.id.banner_ad_g)).getChildAt(0) instanceof AdView);
    }
}
