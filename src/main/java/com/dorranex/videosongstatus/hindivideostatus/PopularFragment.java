package com.dorranex.videosongstatus.hindivideostatus;

import android.os.Bundle;

/**
 * The drawer's "Popular" list: a LatestFragment on the popular-list URL, most viewed first.
 */
public class PopularFragment extends LatestFragment {

    public PopularFragment() {
        Bundle args = new Bundle();
        args.putString("STR", "http://media-api.example/api/api.php?req=popularstatus");
        setArguments(args);
    }
}
