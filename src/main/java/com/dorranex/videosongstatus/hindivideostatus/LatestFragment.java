/*
 * Shows a paged video feed loaded over the network, with pull-to-refresh and loading more on
 * scroll. onCreateView connects a StatusListAdapter to the shared items list and requests the
 * first page. The scroll listener requests the next page while totalRecords is greater than
 * pageLimit times currentPage, and onRefresh clears the list and starts again from baseUrl.
 * loadPage shows a full-screen loader for an empty list, or otherwise appends a null entry as a
 * loading row. The response callback takes that row away, parses the page, total_rec, limit and
 * data fields, appends the new entries and shuffles the whole list.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class LatestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    StatusListAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout retryLayout;
    Button retryButton;
    private SharedPreferences preferences;
    private String currentUrl, baseUrl;
    private RelativeLayout loaderView;
    String pendingUrl = "";
    int scrollOffset = 0;
    /**
     * Set from the last parsed response. They are all 0 before the first response, so the
     * load-more check (0 > 0) requests nothing until a page has arrived.
     */
    private int currentPage = 0, totalRecords = 0, pageLimit = 0;
    /**
     * The same object is given to StatusListAdapter; a null entry here is drawn as a loading row.
     */
    private ArrayList<VideoModel> items = new ArrayList<>();
    /**
     * Set true by onRefresh. While it is true, loadPage adds no loading row to a non-empty list. A
     * response that arrives for an empty list sets it back to false.
     */
    private boolean loadingMore = false;

    /**
     * The feed URL is passed under "STR", and onCreateView reads it back from the arguments.
     */
    public static LatestFragment newInstance(int sectionNumber) {
        LatestFragment fragment = new LatestFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("STR", "http://media-feed.example/api/api.php?req=statuslist");
        fragment.setArguments(args);
        return fragment;
    }

    public LatestFragment() {
    }
    /**
     * True whenever an active network exists; it needs an attached activity to get the service.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_letast_main, container, false);

        preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // On the first onCreateView these fields are null, so the "STR" argument is used. If the
        // view is created again on the same instance, the non-null fields choose the fixed feed
        // URL instead.
        baseUrl = (baseUrl != null) ? "http://media-feed.example/api/api.php?req=statuslist" : getArguments().getString("STR");
        currentUrl = (currentUrl != null) ? "http://media-feed.example/api/api.php?req=statuslist" : getArguments().getString("STR");
        loaderView = (RelativeLayout) rootView.findViewById(R.id.rel_screen_loder);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.vid_retry_layout);
        retryButton = (Button) rootView.findViewById(R.id.retry);
        // The swipe indicator is turned on and then off again by the post below, once the view is
        // laid out; the initial load uses loaderView instead.
        swipeRefresh.setRefreshing(true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.vid_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StatusListAdapter(getActivity(), items, preferences);
        recyclerView.setAdapter(adapter);


        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });


        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onFirstVisibleChanged(int firstVisibleItem) {
            }

            @Override
            public void onLoadMore(int pagenumber) {
                // Requests the next page only while records remain. For example, total_rec 45,
                // limit 20 and page 2 give 45 > 40, so page 3 is requested; after page 3, 45 > 60
                // is false and loading stops.
                if (totalRecords > pageLimit * currentPage) {
                    currentUrl = baseUrl + "&page=" + (currentPage + 1);
                    loadPage(currentUrl);
                }
            }
        });

        loadPage(currentUrl);
        return rootView;
    }

    public void loadPage(String url) {
        if (url != "") {
            NetworkHelper.getInstance().logEvent("Request", url);
            // When offline, nothing is requested and the list stays as it is.
            if (NetworkHelper.getInstance().isNetworkAvailable(getActivity())) {
                // An empty list gets the full-screen loader; a non-empty list gets a trailing null
                // entry drawn as a progress row.
                if (items.size() == 0) {
                    swipeRefresh.setRefreshing(false);
                    loaderView.setVisibility(View.VISIBLE);
                } else if (!loadingMore) {
                    // a null entry shows the loading row at the end of the list
                    items.add(null);
                }
                adapter.notifyDataSetChanged();
                StringApiClient.getInstance().fetchString(url, new StringCallback() {
                    @Override
                    public void onResponse(int statusCode, Header[] headers, String response) {

                        // For a list that was empty, the loader is hidden and loadingMore is
                        // reset; otherwise the last entry, where loadPage put the loading row, is
                        // removed.
                        if (items.size() == 0) {
                            loadingMore = false;
                            swipeRefresh.setRefreshing(false);
                            loaderView.setVisibility(View.GONE);
                        } else {
                            items.remove(items.size() - 1);
                        }
                        NetworkHelper.getInstance().logEvent("Res ", response.toString());
                        if (response.toString() != "") {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // The paging fields are read as strings and parsed to ints; a
                                // missing key throws JSONException, which leaves items unchanged.
                                currentPage = Integer.parseInt(obj.getString("page"));
                                totalRecords = Integer.parseInt(obj.getString("total_rec"));
                                pageLimit = Integer.parseInt(obj.getString("limit"));
                                // Without a "data" key, the paging counters are still updated but
                                // no rows are added.
                                if (obj.has("data")) {
                                    JSONArray arr = new JSONArray();
                                    if (obj.has("data")) {
                                        arr = obj.getJSONArray("data");
                                    }
                                    ArrayList<VideoModel> newItems = new ArrayList<>();
                                    for (int i = 0; i < arr.length(); i++) {
                                        VideoModel v = new VideoModel();
                                        JSONObject j = arr.getJSONObject(i);
                                        // Each field defaults to "", so a key missing from an
                                        // entry gives an empty string in the model.
                                        String id = "", name = "", imgurl = "", videourl = "", tag = "", downloads = "",
                                                view = "", share = "", status = "", datetime = "";

                                        if (j.has("id"))
                                            id = j.getString("id");
                                        if (j.has("name"))
                                            name = j.getString("name");
                                        if (j.has("imgurl"))
                                            imgurl = j.getString("imgurl");
                                        if (j.has("videourl"))
                                            videourl = j.getString("videourl");
                                        if (j.has("tag"))
                                            tag = j.getString("tag");
                                        if (j.has("downloads"))
                                            downloads = j.getString("downloads");
                                        if (j.has("view"))
                                            view = j.getString("view");
                                        if (j.has("share"))
                                            share = j.getString("share");
                                        if (j.has("status"))
                                            status = j.getString("status");
                                        if (j.has("datetime"))
                                            datetime = j.getString("datetime");


                                        v.setId(id);
                                        v.setName(name);
                                        v.setImgUrl(imgurl);
                                        v.setVideoUrl(videourl);
                                        v.setTag(tag);
                                        v.setDownloads(downloads);
                                        v.setView(view);
                                        v.setShare(share);
                                        v.setStatus(status);
                                        v.setDatetime(datetime);
                                        newItems.add(v);
                                        Log.d("imgurl", "" + imgurl);
                                    }
                                    items.addAll(newItems);
                                    // The whole list is shuffled, earlier pages included, so rows
                                    // already shown can move each time a page is loaded.
                                    Collections.shuffle(items);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * With a network, the list is cleared and reloaded from the first page, baseUrl. Without a
     * network, the list is cleared and a toast is shown.
     */
    @Override
    public void onRefresh() {
        if (isNetworkAvailable()) {
            items.clear();
            adapter.notifyDataSetChanged();
            loadPage(baseUrl);
            swipeRefresh.setRefreshing(true);
            // Set after loadPage, whose callback runs later, so load-more calls made before the
            // fresh first page arrives do not append a loading row.
            loadingMore = true;
        }else {
            items.clear();
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(),"No Network Present!!",Toast.LENGTH_SHORT).show();
        }
        // Both branches end with the swipe indicator off; a refresh with a network shows progress
        // through loaderView, because the list was just cleared.
        swipeRefresh.setRefreshing(false);
    }
}
