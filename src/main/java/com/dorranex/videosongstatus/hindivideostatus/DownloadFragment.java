/*
 * Shows the saved bookmarks from BookmarkDatabase as a vertical list, and lets the user open,
 * share or delete each one. onCreateView creates the store and an inner DownloadAdapter that holds
 * the same items list object as the fragment, then calls refreshList. refreshList refills that
 * list in place from the store and switches the empty-state view. When a delete is confirmed, the
 * adapter removes the bookmark from the store and the entry from the shared list, and deletes the
 * matching file under the Video/VideoStatus folder of external storage. Because the adapter keeps
 * a reference to the list, the fragment must change its contents rather than replace it.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is what refreshList's early return checks.
     */
    private DownloadAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * This exact object is handed to DownloadAdapter, so every change here (clear, addAll, remove)
     * is what the adapter draws.
     */
    private ArrayList<VideoModel> items = new ArrayList<>();
    RelativeLayout emptyView;
    /**
     * Assigned in onCreateView before the adapter, so whenever adapter is non-null this is set
     * too.
     */
    BookmarkDatabase store;

    public static DownloadFragment newInstance(int sectionNumber) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public DownloadFragment() {
    }

    /**
     * Does nothing until onCreateView has built the adapter. After that it replaces the list
     * contents with store.getBookmarks(...), notifies the adapter, and shows emptyView only when
     * there are zero bookmarks.
     */
    public void refreshList() {
        if (items == null || adapter == null) {
            return;
        }
        items.clear();
        items.addAll(store.getBookmarks(getActivity()));
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_fragment_download, container, false);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.relNoFavouriteRecode);
        // The store must exist before refreshList below, which reads bookmarks from it.
        store = new BookmarkDatabase(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_download);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Passes the fragment's own list, so refreshList and the delete handler both change what
        // this adapter shows.
        adapter = new DownloadAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        // First fill of the list and first setting of the empty view.
        refreshList();
        if (items.isEmpty()) {

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * An inner, non-static class, so its click handlers can reach the fragment's store, adapter,
     * emptyView and getActivity().
     */
    public class DownloadAdapter extends RecyclerView.Adapter {

        /**
         * The view type for a non-null entry; a null entry gets progressViewType (0) and is drawn
         * as a loading row.
         */
        private final int itemViewType = 1;

        private final int progressViewType = 0;

        private Context context;
        private ArrayList<VideoModel> items;
        VideoSharer shareHelper;

        public DownloadAdapter(Context context, ArrayList<VideoModel> items) {
            this.context = context;
            this.items = items;
            this.shareHelper = new VideoSharer(context);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return (items.get(position) != null ? itemViewType : progressViewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Both holder classes extend DownloadBaseHolder, so this cast holds for every holder
            // built by buildViewHolder.
            bindItem((DownloadBaseHolder) holder, position);
        }

        public class DownloadBaseHolder extends RecyclerView.ViewHolder {
            public DownloadBaseHolder(View itemView) {
                super(itemView);
            }
        }

        public class DownloadItemHolder extends DownloadBaseHolder {

            public TextView nameView;
            ImageView thumbView;
            ImageView shareButton, deleteButton;
            LinearLayout clickArea;

            public DownloadItemHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.video_txtVideoName);
                thumbView = (ImageView) view.findViewById(R.id.video_ThumbVideo);
                shareButton = (ImageView) view.findViewById(R.id.imgShareWhatsappListItem);
                deleteButton = (ImageView) view.findViewById(R.id.video_DeleteVideo);
                clickArea = (LinearLayout) view.findViewById(R.id.linearlayout_ItemClicked);

                shareButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }
        }


        public class ProgressHolder extends DownloadBaseHolder {
            public ProgressBar progressBar;

            public ProgressHolder(View itemView) {
                super(itemView);
                this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }

        /**
         * Inflates the row layout for the given type; for any type other than 0 or 1 it returns
         * null.
         */
        public DownloadBaseHolder buildViewHolder(ViewGroup parent, int viewType) {
            DownloadBaseHolder rcviewHolder;
            View view;
            switch (viewType) {
                case progressViewType:
                    view = LayoutInflater.from(context).inflate(R.layout.screen_progress2, parent, false);
                    rcviewHolder = new ProgressHolder(view);
                    break;
                case itemViewType:
                    view = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
                    rcviewHolder = new DownloadItemHolder(view);
                    break;
                default:
                    rcviewHolder = null;
            }
            return rcviewHolder;
        }

        /**
         * Returns the text after the last '/'. Strings of length 4 or less give "". For example
         * ".../clip.mp4" gives "clip.mp4", while "a/b" gives "". With no '/', lastIndexOf is -1,
         * so the whole string is returned.
         */
        String safeFileName(String fullUrl) {
            String extractedName = "";
            if (fullUrl.length() > 4) {
                try {
                    extractedName = fullUrl.substring(fullUrl.lastIndexOf('/') + 1);
                } catch (Exception e) {
                }
            }
            return extractedName;
        }

        /**
         * Only item rows are filled in; a progress row keeps its inflated layout. Each listener
         * captures the position it was bound at and looks the item up by that index when clicked.
         */
        public void bindItem(DownloadBaseHolder holder, final int position) {
            if (holder.getItemViewType() == itemViewType) {
                final VideoModel item = items.get(position);

                DownloadItemHolder videoHolder = (DownloadItemHolder) holder;
                videoHolder.nameView.setText(item.getName());
                // Spaces are encoded as %20 before the URL is split, so both the directory part
                // and the file-name part carry the encoding.
                final String imgurl = item.getImgUrl().replace(" ", "%20");
                Picasso.get()
                        .load(directoryOf(imgurl) + "200x200_" + fileNameOf(imgurl))
                        .placeholder(R.drawable.bg_default_album_art_empity)
                        .error(R.drawable.bg_default_album_art_empity)
                        .into(videoHolder.thumbView);
                Log.d("imgurl", "" + imgurl);
                videoHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the player screen with the item as the "array" extra and its list
                        // index as "position".
                        Intent intent = new Intent(context, Video_Display_Show.class);
                        intent.putExtra("array", items.get(position));
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });

                videoHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is removed unless the user taps YES; NO only cancels the dialog.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Confirm Delete...");

                        alertDialog.setMessage("Are you sure you want delete this?");
                        alertDialog.setIcon(R.mipmap.delete_image);

                        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                VideoModel item = items.get(position);
                                // Removes the bookmark by id from the store first, so a later
                                // refreshList will not bring the entry back.
                                store.deleteBookmark(item.getId());
                                items.remove(position);
                                adapter.notifyDataSetChanged();
                                DownloadAdapter.this.notifyItemRemoved(position);
                                safeFileName(item.getVideoUrl());
                                String toDelete = "";
                                try {
                                    String urlFileName = safeFileName(item.getVideoUrl());
                                    // The file name is the item's name plus the extension of the
                                    // video URL's file name. For example, name "Song" with
                                    // ".../clip.mp4" gives "Song.mp4". If there is no '.', it is
                                    // the bare name, as BookmarkDatabase expects.
                                    toDelete = item.getName() + (urlFileName.contains(".") ? urlFileName.substring(urlFileName.lastIndexOf(".")) : "");
                                } catch (Exception e) {
                                }
                                // the downloaded copy is stored under the item's name with the video's extension
                                File videoDir = new File(Environment.getExternalStorageDirectory(), "Video/VideoStatus");
                                // The file is deleted only if its canonical path starts with the
                                // folder path plus a separator. A name with ".." that resolves
                                // outside the folder is therefore kept. An empty name resolves to
                                // the folder itself, which lacks the trailing separator, so
                                // nothing is deleted.
                                File file = new File(videoDir, toDelete);
                                if (file != null && isInsideDirectory(videoDir, file)) {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                // emptyView is only ever shown here, once the last row is gone; it
                                // was already hidden while rows existed.
                                if (items.size() >= 1) {
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                DownloadAdapter.this.notifyDataSetChanged();
                            }
                        });
                        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                });

                videoHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure while sharing is swallowed, so a failed share has no visible
                        // effect.
                        try {
                            String nameToShare = items.get(position).getName();
                            System.out.println("SHARE==" + VideoFileUtils.getVideoFile(nameToShare));
                            // Shares by the item's name, the same name used above to find the
                            // stored video file.
                            shareHelper.shareVideo(items.get(position).getName());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }


        /**
         * Same extraction as safeFileName without the length check: the text after the last '/',
         * or the whole string when there is none.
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
         * Compares canonical paths, so "." and ".." parts are resolved first. If canonicalization
         * throws, this returns false and the caller deletes nothing.
         */
        private boolean isInsideDirectory(File dir, File file) {
            try {
                String dirPath = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(dirPath);
            } catch (IOException e) {
                return false;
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
    }
}
