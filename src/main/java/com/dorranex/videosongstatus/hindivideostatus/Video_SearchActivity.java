/*
 * Shows paginated search results for one tag in a scrolling list. onCreate builds the request URL
 * from the "searchtext" intent extra, sets a StatusListAdapter over the results list and adds an
 * EndlessScrollListener, then fetches the first page. search() requests a page through
 * StringApiClient, parses the JSON reply into VideoModel rows and appends them to the results list
 * the adapter displays. The page, total_rec and limit values of each reply decide in onLoadMore
 * whether another page is requested.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video_SearchActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StatusListAdapter resultAdapter;
    private AdView adView;
    /**
     * searchUrl keeps the base tag query. pageUrl is that base plus the page parameter of the
     * latest request.
     */
    private String pageUrl = "http://media-api.example/api/api.php?req=searchstatus";
    private String searchUrl = "http://media-api.example/api/api.php?req=searchstatus";
    private SharedPreferences prefs;
    /**
     * pageLimit, currentPage and totalRecords are copied from the latest reply and read by
     * onLoadMore.
     */
    private int pageLimit=0;
    RelativeLayout loaderView;

    /**
     * Shared with resultAdapter. A null entry stands for the loading row of a pending page.
     */
    private ArrayList<VideoModel> results = new ArrayList<>();


    private int currentPage = 0;
    private int totalRecords = 0;

    /**
     * url is the full request URL. The first page shows the full-screen loader, and later pages
     * add a null row as a loading placeholder, which the response handler removes.
     */
    public void search(final String url) {

        if (url != "") {

            NetworkHelper network = NetworkHelper.getInstance();
            network.logEvent("Request", url);
            // Without a connection nothing is requested or shown, so no loader or placeholder is
            // left on screen.
            if (NetworkHelper.getInstance().isNetworkAvailable(this)) {

                // The list size tells the first page from later ones, both here and in the
                // response handler. With 20 rows shown, for example, a null is appended as row 21.
                if(results.size()==0)
                {
                    loaderView.setVisibility(View.VISIBLE);
                }
                else {
                    // Placeholder row while the next page loads
                    results.add(null);
                }
                resultAdapter.notifyDataSetChanged();

                StringApiClient client = StringApiClient.getInstance();
                client.fetchString(url, new StringCallback() {
                    @Override
                    public void onResponse(int statusCode, cz.msebera.android.httpclient.Header[] headers, String data) {
                        // Undoes the step taken before the request. For the first page the loader
                        // is hidden; otherwise the trailing null placeholder is removed before new
                        // rows are added.
                        if(results.size()==0)
                        {
                            loaderView.setVisibility(View.GONE);
                        }

                        else
                            results.remove(results.size() - 1);

                        NetworkHelper network = NetworkHelper.getInstance();
                        network.logEvent("Res ", data.toString());

                        if (data.toString() != "") {

                            try {
                                JSONObject jsonObj = new JSONObject(data);

                                // The server sends these numbers as strings. They replace the
                                // paging state that onLoadMore reads.
                                currentPage = Integer.parseInt(jsonObj.getString("page"));
                                totalRecords = Integer.parseInt(jsonObj.getString("total_rec"));
                                pageLimit = Integer.parseInt(jsonObj.getString("limit"));

                                if (jsonObj.has("data")) {

                                    JSONArray jArr = new JSONArray();
                                    if (jsonObj.has("data")) {
                                        jArr = jsonObj.getJSONArray("data");
                                    }

                                    ArrayList<VideoModel> src = new ArrayList<VideoModel>();

                                    for (int i = 0; i < jArr.length(); i++) {

                                        VideoModel vid = new VideoModel();
                                        JSONObject jObj = jArr.getJSONObject(i);

                                        // Each field defaults to an empty string when its key is
                                        // missing, so absent keys still give every VideoModel text
                                        // values.
                                        String Id = "", Name = "", ImageUrl = "", VideoUrl = "", Tags = "", Downloads = "", Views = "", Share = "", Status = "", Datetime = "";

                                        if (jObj.has("id")) {
                                            Id = jObj.getString("id");
                                        }
                                        if (jObj.has("name")) {
                                            Name = jObj.getString("name");
                                        }
                                        if (jObj.has("imgurl")) {
                                            ImageUrl = jObj.getString("imgurl");
                                        }
                                        if (jObj.has("videourl")) {
                                            VideoUrl = jObj.getString("videourl");
                                        }
                                        if (jObj.has("tag")) {
                                            Tags = jObj.getString("tag");
                                        }
                                        if (jObj.has("downloads")) {
                                            Downloads = jObj.getString("downloads");
                                        }
                                        if (jObj.has("view")) {
                                            Views = jObj.getString("view");
                                        }
                                        if (jObj.has("share")) {
                                            Share = jObj.getString("share");
                                        }
                                        if (jObj.has("status")) {
                                            Status = jObj.getString("status");
                                        }
                                        if (jObj.has("datetime")) {
                                            Datetime = jObj.getString("datetime");
                                        }


                                        vid.setId(Id);
                                        vid.setName(Name);
                                        vid.setImgUrl(ImageUrl);
                                        vid.setVideoUrl(VideoUrl);
                                        vid.setTag(Tags);
                                        vid.setDownloads(Downloads);
                                        vid.setView(Views);
                                        vid.setShare(Share);
                                        vid.setStatus(Status);
                                        vid.setDatetime(Datetime);

                                        src.add(vid);

                                    }

                                    // New rows are appended after earlier pages rather than
                                    // replacing them.
                                    results.addAll(src);

                                    resultAdapter.notifyDataSetChanged();

                                    // This is empty only when the first page itself brought no
                                    // rows, since later pages add to rows already present.
                                    if(results.isEmpty() )
                                    {

                                        Toast.makeText(Video_SearchActivity.this, "No record found modified your search criteria", Toast.LENGTH_SHORT).show();
                                    }


                                }





                            } catch (JSONException e) {
                                // A malformed reply is only logged. The loader or placeholder was
                                // already cleared above, so the list stays usable.
                                e.printStackTrace();
                            }

                        }
                    }

                });


            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_search_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        prefs  = getPreferences(Context.MODE_PRIVATE);

        // Admob Code
        if (first.AppHelper.shouldShowAds(Video_SearchActivity.this)) {
            LinearLayout ll = (LinearLayout) findViewById(R.id.banner_container);
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getResources().getString(R.string.g_banner));
            ll.addView(adView);
            AdRequest adReq = new AdRequest.Builder().build();
            adView.loadAd(adReq);
        }

        ActionBar mActionBar = getSupportActionBar();

        // The title shows the raw search text from the intent.
        mActionBar.setTitle(getIntent().getStringExtra("searchtext"));

        // Action bar
        mActionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loaderView= (RelativeLayout)findViewById(R.id.rel_screen_loder);

        // Uri.encode escapes the search text so spaces and symbols stay inside the tag parameter.
        searchUrl = "http://media-api.example/api/api.php?req=searchstatus&tag=" + Uri.encode(getIntent().getStringExtra("searchtext"));
        pageUrl = "http://media-api.example/api/api.php?req=searchstatus&tag=" + Uri.encode(getIntent().getStringExtra("searchtext"));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_search);
        recyclerView.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shares the results list, so each notifyDataSetChanged after a change to it
        // refreshes the rows.
        resultAdapter = new StatusListAdapter(this,results,prefs);
        recyclerView.setAdapter(resultAdapter);

        recyclerView.setOnScrollListener( new EndlessScrollListener(layoutManager) {
            @Override
            public void onFirstVisibleChanged(int newFirstVisibleItemPosition) {

            }

            @Override
            public void onLoadMore(int currentPage) {
                // Uses the activity's page number from the latest reply rather than the listener's
                // argument. With total_rec 45 and limit 20, page 3 loads after page 2 (45 > 40),
                // and loading stops after page 3 (45 > 60 fails).
                if (totalRecords > pageLimit * Video_SearchActivity.this.currentPage) {
                    pageUrl = searchUrl + "&page=" + (Video_SearchActivity.this.currentPage + 1);
                    search(pageUrl);
                }
            }
        });
        // The first request carries no page parameter.
        search(pageUrl);
        resultAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner, when one was made, is released with the screen.
        if (adView != null) {
            adView.destroy();
        }
    }
}
