/*
 * Runs MainActivity and Video_SearchActivity under Robolectric against the HTTP API that Host also
 * queries, so each expected list comes from Host.names of the same request. Lists are compared as
 * sets where only the content matters. Waits go through Host.runUntil, which idles the main looper
 * until the HTTP callbacks have landed. The tests cover the start screen, the drawer, back, paging
 * and refresh, a failed request, search, the rate item and what a tapped row opens.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // Clears DownloadManager's singleton and FileProvider's cached roots and registers
        // Picasso's provider before the activity is built, so each test starts from the same
        // process state.
        Host.startProviders();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    RecyclerView list() {
        return activity.findViewById(R.id.vid_recycler_view);
    }

    /**
     * The fragment now in content_frame, which drawer picks replace.
     */
    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Opens the drawer and taps the item, as a user would. */
    void pickFromDrawer(int itemId) {
        // Opened without animation so the tap finds it open at once; the closing slide after the
        // tap does animate, so each wait pass calls computeScroll to move it on until isDrawerOpen
        // turns false.
        drawer().openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        Host.runUntil("the drawer to close", () -> {
            drawer().computeScroll();
            return !drawer().isDrawerOpen(GravityCompat.START);
        });
    }

    /** Scrolls the list to its end, which asks the scroll listener for the next page. */
    void scrollToEnd() {
        // The wait's condition holds as soon as rows exist; it mainly idles the main looper so the
        // scroll's layout and the listener's request can run.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        Host.runUntil("the scroll", () -> list().getAdapter().getItemCount() > 0);
    }

    MenuItem toolbarItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void startShowsLatestListToolbarDrawerAndBanner() throws Exception {
        List<String> expected = Host.names("req=statuslist");
        // Waits for the exact count the API reports for the same request, then compares the names
        // as a set.
        Host.runUntil("the Latest list", () -> list().getAdapter().getItemCount() == expected.size());
        assertEquals(new HashSet<>(expected), new HashSet<>(Host.shownTexts(list(), R.id.txt)));
        assertEquals("Latest", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
        // The banner holder's first child is an AdView.
        assertTrue(((LinearLayout) activity.findViewById(R.id.banner_ad_g)).getChildAt(0) instanceof AdView);

        // Recreated, as on rotation, it keeps the restored list and adds no second one.
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertEquals(1, recreated.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void drawerItemsOpenTheirListsAndCloseTheDrawer() throws Exception {
        pickFromDrawer(R.id.sadvideo);
        assertEquals("Sad Video", activity.getTitle());
        List<String> sad = Host.names("req=statuslist&category_id=22");
        // The new fragment's view must exist first, so the count is read from its list and not
        // from the one being replaced.
        Host.runUntil("the category list", () -> shown().getView() != null && list().getAdapter().getItemCount() == sad.size());
        assertEquals(new HashSet<>(sad), new HashSet<>(Host.shownTexts(list(), R.id.txt)));

        pickFromDrawer(R.id.popular);
        // PopularFragment is a LatestFragment on the popular URL, so the same list and row ids
        // apply.
        assertTrue(shown() instanceof PopularFragment);
        List<String> popular = Host.names("req=popularstatus");
        Host.runUntil("the popular list", () -> shown().getView() != null && list().getAdapter().getItemCount() == popular.size());
        assertEquals(new HashSet<>(popular), new HashSet<>(Host.shownTexts(list(), R.id.txt)));

        pickFromDrawer(R.id.vid_download);
        assertTrue(shown() instanceof DownloadFragment);
    }

    @Test
    public void backClosesTheOpenDrawer() {
        drawer().openDrawer(GravityCompat.START, false);
        // With the drawer open, back closes it instead of finishing the activity.
        activity.onBackPressed();
        Host.runUntil("the drawer to close", () -> {
            drawer().computeScroll();
            return !drawer().isDrawerOpen(GravityCompat.START);
        });
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilTotalRecIsReached_refreshReloads() throws Exception {
        // Pages hold ten rows each, so the counts step 10, 20, 30.
        Host.runUntil("the first page", () -> list().getAdapter().getItemCount() == 10);
        scrollToEnd();
        Host.runUntil("the second page", () -> list().getAdapter().getItemCount() == 20);
        scrollToEnd();
        Host.runUntil("the third page", () -> list().getAdapter().getItemCount() == 30);
        // total_rec 30 is not above limit 10 * page 3: no further request, which without a
        // network would show the no-network toast.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network any further request would toast, so zero toasts proves none was tried.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToEnd();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(30, list().getAdapter().getItemCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Refresh starts again from the first page, and paging goes on from there.
        ((LatestFragment) shown()).onRefresh();
        // Refresh drops the 30 rows and shows the first page again, after which paging resumes
        // with the second page.
        Host.runUntil("the reload", () -> list().getAdapter().getItemCount() == 10);
        assertEquals(new HashSet<>(Host.names("req=statuslist")), new HashSet<>(Host.shownTexts(list(), R.id.txt)));
        scrollToEnd();
        Host.runUntil("the second page again", () -> list().getAdapter().getItemCount() == 20);
    }

    @Test
    public void refreshWithoutNetworkToastsAndLoadsNothing() throws Exception {
        Host.runUntil("the first page", () -> list().getAdapter().getItemCount() == 10);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Taken away after the first page so the refresh runs without network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((LatestFragment) shown()).onRefresh();
        assertEquals("No Network Present!!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        // Refresh clears the list, and without network nothing refills it.
        Host.runUntil("an empty list", () -> list().getAdapter().getItemCount() == 0);
    }

    @Test
    public void aFailedRequestHidesTheLoader() {
        // A LatestFragment pointed at a URL the API does not serve, put straight into
        // content_frame with commitNow so its view exists at once.
        LatestFragment failing = new LatestFragment();
        Bundle args = new Bundle();
        args.putString("STR", "http://media-api.example/api/missing.php");
        failing.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, failing).commitNow();
        View loader = failing.getView().findViewById(R.id.rel_screen_loder);
        // The loader shows while the request runs and must hide once it fails.
        assertEquals(View.VISIBLE, loader.getVisibility());
        Host.runUntil("the loader to hide", () -> loader.getVisibility() == View.GONE);
    }

    @Test
    public void searchOpensResultsOfTheTagInAnyCase_unknownWordToasts() throws Exception {
        MenuItem search = toolbarItem(R.id.vid_search);
        // The item is selected and expanded by hand, as a tap would; submitting the query starts
        // the search screen.
        activity.onOptionsItemSelected(search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("lOvE", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video_SearchActivity.class.getName(), intent.getComponent().getClassName());

        Video_SearchActivity results = Robolectric.buildActivity(Video_SearchActivity.class, intent).setup().get();
        RecyclerView list = results.findViewById(R.id.recyclerview_search);
        List<String> love = Host.names("req=searchstatus&tag=love");
        Host.runUntil("the results", () -> list.getAdapter().getItemCount() == love.size());
        // Compared as a list, in the API's order: the mixed-case query gets the same rows as love,
        // and the title keeps the text as typed.
        assertEquals(love, Host.shownTexts(list, R.id.txt));
        assertEquals("lOvE", results.getSupportActionBar().getTitle());

        // A word with no matching tag gets no rows and a toast.
        Robolectric.buildActivity(Video_SearchActivity.class, new Intent().putExtra("searchtext", "qwxzzy")).setup();
        Host.runUntil("the toast", () -> "No record found modified your search criteria".equals(ShadowToast.getTextOfLatestToast()));

        // The text is sent as typed: a "#" is part of the searched tag.
        ShadowToast.reset();
        RecyclerView none = Robolectric.buildActivity(Video_SearchActivity.class, new Intent().putExtra("searchtext", "#Love")).setup().get()
                .findViewById(R.id.recyclerview_search);
        Host.runUntil("the toast", () -> "No record found modified your search criteria".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, none.getAdapter().getItemCount());
    }

    @Test
    public void rateUsOpensTheStorePageOfThisApp() {
        activity.onOptionsItemSelected(toolbarItem(R.id.rateus));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is built from the app's package name.
        assertEquals(Uri.parse("market://details?id=com.dorranex.videosongstatus.hindivideostatus"), intent.getData());
    }

    /**
     * Opens search results for one word and waits for exactly one row; shownTexts is called for
     * its layout, which binds that row so getChildAt(0) finds it.
     */
    RecyclerView searchResults(String word) {
        Video_SearchActivity results = Robolectric.buildActivity(Video_SearchActivity.class, new Intent().putExtra("searchtext", word)).setup().get();
        RecyclerView list = results.findViewById(R.id.recyclerview_search);
        Host.runUntil("the results", () -> list.getAdapter().getItemCount() == 1);
        Host.shownTexts(list, R.id.txt);
        return list;
    }

    @Test
    public void tapOpensTheVideoScreen_statusThreeReportsADownloadAndOpensItsLink() throws Exception {
        searchResults("Tum_Hi").getChildAt(0).findViewById(R.id.main_layout).performClick();
        // The intent is taken from the application's shadow, where this tap's start is recorded.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Video_Display_Show.class.getName(), play.getComponent().getClassName());
        // The model handed to the video screen under array is the tapped one, id 101.
        assertEquals("101", ((VideoModel) play.getSerializableExtra("array")).getId());

        // The API's downloads counter before the tap, for comparison afterwards.
        int downloads = Host.count("Pal_Pal", "downloads");
        searchResults("Pal_Pal").getChildAt(0).findViewById(R.id.main_layout).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pal_Pal's row opens a link with ACTION_VIEW instead of the video screen.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://media-feed.example/promo/app108.html"), link.getData());
        // The count is reported over HTTP, so the wait polls the API until it has risen by exactly
        // one.
        Host.runUntil("the download count", () -> Host.count("Pal_Pal", "downloads") == downloads + 1);
    }
}
