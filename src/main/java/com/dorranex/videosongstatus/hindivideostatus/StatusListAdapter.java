/*
 * Binds a list of VideoModel entries to RecyclerView rows, and draws a progress row for each null
 * entry. An item row shows the name with underscores turned into spaces, and a 200x200 thumbnail
 * taken from beside the image URL. A tap first calls ClickTracker.track. When status is "3" it
 * then reports a download to the API and opens the item's tag as a URL in an outside viewer; for
 * any other status it opens Video_Display_Show with the item and its position. The list is held by
 * reference, so the owner changes it and calls the notify methods.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import first.ClickTracker;
import cz.msebera.android.httpclient.Header;

public class StatusListAdapter extends RecyclerView.Adapter {

    /**
     * The view type for a non-null entry; a null entry maps to viewTypeProgress (0).
     */
    private final int viewTypeItem = 1;

    private final int viewTypeProgress = 0;

    private Context context;
    /**
     * This is the caller's own list, not a copy made here; the caller adds, removes and shuffles
     * entries in it.
     */
    private ArrayList<VideoModel> items;
    /**
     * Used only to pass to ClickTracker.track on each tap.
     */
    private SharedPreferences preferences;

    public StatusListAdapter(Context context, ArrayList<VideoModel> items, SharedPreferences preferences) {
        this.context = context;
        this.items = items;
        this.preferences = preferences;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // null entries stand for the loading row
    @Override
    public int getItemViewType(int position) {
        return (items.get(position) != null ? viewTypeItem : viewTypeProgress);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both holder classes extend BaseHolder, so this cast holds for every holder built by
        // buildViewHolder.
        bindItem((BaseHolder) holder, position);
    }

    private int totalCount = 0;
    private int pageSize = 0;

    public class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
    }

    public class VideoHolder extends BaseHolder {

        public TextView titleView;
        ImageView thumbView;
        LinearLayout container;

        public VideoHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txt);
            thumbView = (ImageView) view.findViewById(R.id.vid_img);
            container = (LinearLayout) view.findViewById(R.id.main_layout);
        }
    }


    public class ProgressHolder extends BaseHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Inflates list_row for items and screen_progress2 for loading rows; any other type returns
     * null.
     */
    public BaseHolder buildViewHolder(ViewGroup parent, int viewType) {
        BaseHolder rcviewHolder;
        View view;
        switch (viewType) {
            case viewTypeItem:
                view = LayoutInflater.from(context).inflate(R.layout.list_row, parent, false);
                rcviewHolder = new VideoHolder(view);
                break;
            case viewTypeProgress:
                view = LayoutInflater.from(context).inflate(R.layout.screen_progress2, parent, false);
                rcviewHolder = new ProgressHolder(view);
                break;
            default:
                rcviewHolder = null;
        }
        return rcviewHolder;
    }

    /**
     * Returns the text after the last '/', or the whole string when there is no '/'.
     */
    String fileNameOf(String fullUrl) {
        String extractedName = "";
        try {
            extractedName = fullUrl.substring(fullUrl.lastIndexOf('/') + 1);
        } catch (Exception e) {
        }
        return extractedName;
    }

    /**
     * Progress rows need no binding; only item rows get text, an image and a click listener.
     */
    public void bindItem(BaseHolder holder, final int position) {
        if (holder.getItemViewType() == viewTypeItem) {
            final VideoModel item = items.get(position);
            VideoHolder videoHolder = (VideoHolder) holder;
            // Underscores in the name are shown as spaces, so "My_Song" appears as "My Song".
            videoHolder.titleView.setText(item.getName().replace("_", " "));
            // Spaces become %20 before the URL is split, so the thumbnail URL below keeps the
            // encoding.
            final String imgurl = item.getImgUrl().replace(" ", "%20");
            // load the 200x200 thumbnail stored beside the full image
            Picasso.get()
                    .load(directoryOf(imgurl) + "200x200_" + fileNameOf(imgurl))
                    .into(videoHolder.thumbView);
            Log.d("imgurl", directoryOf(imgurl) + "200x200_" + fileNameOf(imgurl));
            videoHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.track(preferences, context);

                    // An item whose status is exactly "3" opens its tag as a link; since a missing
                    // status is "" in the feed parser, such items take the else branch.
                    if (item.getStatus().equals("3")) {
                        // The report is sent off without waiting, so the outside viewer opens
                        // whether or not it succeeds.
                        reportDownload("http://media-feed.example/api/api.php?req=downlodsstatus&id=" + item.getId());
                        String url = item.getTag();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    } else {
                        Intent intent = new Intent(context, Video_Display_Show.class);
                        intent.putExtra("array", items.get(position));
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Returns everything up to and including the last '/'. With no '/', lastIndexOf is -1, so
     * substring(0, 0) gives "".
     */
    String directoryOf(String fullUrl) {
        String toReturn = "";
        try {
            toReturn = fullUrl.substring(0, fullUrl.lastIndexOf('/') + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * When offline, nothing is sent. The "sucess" field of the reply is read but not used; if it
     * is missing, the JSONException is only printed.
     */
    public void reportDownload(String url) {
        if (url != "") {
            NetworkHelper.getInstance().logEvent("REGISTER", url);
            if (NetworkHelper.getInstance().isNetworkAvailable(context)) {
                JsonApiClient.getInstance().fetchJson(url, new JsonCallback() {
                    @Override
                    public void onResponse(int statusCode, Header[] headers, JSONObject response) {
                        NetworkHelper.getInstance().logEvent("Res ", "Data" + response.toString());
                        if (response.toString() != "") {
                            try {
                                response.getString("sucess");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

    }
}
