/*
 * Hosts the app's main screen: a navigation drawer, toolbar search and an optional banner ad
 * around one content frame. onCreate sets up the banner when first.AppHelper.shouldShowAds allows
 * it, then the toolbar, the drawer toggle and the first list fragment, and registers the activity
 * as the drawer's item listener. Drawer choices then swap the content frame through
 * onNavigationItemSelected. Most of them hand a LatestFragment a category list URL under the "STR"
 * argument key. A submitted toolbar search leaves this screen for Video_SearchActivity, passing
 * the query as the "searchtext" extra.
 */
package com.dorranex.videosongstatus.hindivideostatus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private AdView adView;
    private String categoryUrl = "http://media-api.example/api/api.php?req=cactegory";
    private String listUrl = "http://media-api.example/api/api.php?req=cactegory";
    private SearchView searchView;
    /**
     * Public and static, so other classes can reach these fragments. onCreate replaces both each
     * time the activity is created.
     */
    public static LatestFragment videoListFragment;
    /**
     * onResume rebuilds this one when it is null, so the shared field is set whenever the activity
     * is in front.
     */
    public static DownloadFragment downloadFragment;
    private SharedPreferences prefs;

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {

        int id = item.getItemId();
        Fragment fragment = null;
        // Runs on every drawer selection before any branch, including items that end up only
        // closing the drawer.
        first.AppHelper.handleNavigationClick(prefs, this);
        // Only the category branches fill this Bundle. Its "STR" value is the list URL the new
        // LatestFragment receives: the Romantic item passes req=statuslist&category_id=21, while
        // Latest passes req=statuslist with no category.
        Bundle bundle =new Bundle();
        // Category branches only build the fragment here and fall through to the shared commit at
        // the end of the method.
        if(id==R.id.latest)
        {
            setTitle("Latest");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist");
            fragment.setArguments(bundle);
        }
        else if (id == R.id.fullscreenvideo) {
            setTitle("FullScreen Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=29");
            fragment.setArguments(bundle);
        } else if (id == R.id.romanticvideo) {
            setTitle("Romantic Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=21");
            fragment.setArguments(bundle);

        } else if (id == R.id.lovevideo) {
            setTitle("Love Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=13");
            fragment.setArguments(bundle);
        } else if (id == R.id.sadvideo) {
            setTitle("Sad Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=22");
            fragment.setArguments(bundle);

        } else if (id == R.id.panjabivideo) {
            setTitle("Panjabi Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=25");
            fragment.setArguments(bundle);
        } else if (id == R.id.funnyvideo) {
            setTitle("Funny Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=11");
            fragment.setArguments(bundle);
        } else if (id == R.id.whatsupvideo) {
            setTitle("WhatsUp Video ");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=14");
            fragment.setArguments(bundle);


        } else if (id == R.id.comedyvideo) {
            setTitle("Comedy Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=12");
            fragment.setArguments(bundle);
        } else if (id == R.id.bollywoodvideo) {
            setTitle("BollyWood Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=9");
            fragment.setArguments(bundle);
        } else if (id == R.id.dialoguevideo) {
            setTitle("Dialogue Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=15");
            fragment.setArguments(bundle);

        } else if (id == R.id.southvideo) {
            setTitle("South Movie Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=16");
            fragment.setArguments(bundle);
        } else if (id == R.id.dancevideo) {
            setTitle("Dance Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=17");
            fragment.setArguments(bundle);
        } else if (id == R.id.tamilvideo) {
            setTitle("Tamil Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=7");
            fragment.setArguments(bundle);


        } else if (id == R.id.sportvideo) {
            setTitle("Sport Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=18");
            fragment.setArguments(bundle);



        } else if (id == R.id.horrorvideo) {
            setTitle("Horror Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=19");
            fragment.setArguments(bundle);
        } else if (id == R.id.cartoonvideo) {
            setTitle("Cartoon Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=20");
            fragment.setArguments(bundle);
        } else if (id == R.id.shayrivideo) {
            setTitle("Shayri Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=24");
            fragment.setArguments(bundle);
        } else if (id == R.id.attitudevideo) {
            setTitle("Attitude Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=26");
            fragment.setArguments(bundle);
        } else if (id == R.id.friendshipvideo) {
            setTitle("FriendShip Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=27");
            fragment.setArguments(bundle);


        } else if (id == R.id.teluguvideo) {
            setTitle("Telugu Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=28");
            fragment.setArguments(bundle);
        } else if (id == R.id.festivalvieo) {
            setTitle("Festival Video");
            fragment = new LatestFragment();
            bundle.putString("STR","http://media-api.example/api/api.php?req=statuslist&category_id=30");
            fragment.setArguments(bundle);
        } else if (id == R.id.popular) {
            setTitle("Popular");
            // Popular and Download get no arguments. They commit inside their own branch and
            // return before the shared commit below.
            fragment = new PopularFragment();

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;


        } else if (id == R.id.vid_download) {
            setTitle("Download");
            fragment = new DownloadFragment();

            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;


        } else {


            // Unrecognised items leave fragment null, so this branch returns before the shared
            // commit and the current screen stays.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;

        }


        // Every replacement is added to the back stack, and the drawer is closed after the commit.
        // Returning true marks the item as handled.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the press first and only closes. Otherwise the default back
        // handling runs and finish() then closes the activity as well.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

                finish();



        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity);

        listUrl = "http://media-api.example/api/api.php?req=cactegory";
        categoryUrl = "http://media-api.example/api/api.php?req=cactegory";
        // Activity-private preferences, handed to first.AppHelper on each drawer click.
        prefs = getPreferences(Context.MODE_PRIVATE);

         // Admob Code

        if (first.AppHelper.shouldShowAds(MainActivity.this)) {
            // The banner is built in code and placed in the banner_ad_g container only when ads
            // are allowed. Otherwise adView stays null, which onDestroy checks.
            LinearLayout ll = (LinearLayout) findViewById(R.id.banner_ad_g);
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getResources().getString(R.string.g_banner));
            ll.addView(adView);
            AdRequest adReq = new AdRequest.Builder().build();
            adView.loadAd(adReq);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Fresh instances are made on every creation, even on a restore, where the check below
        // keeps the restored fragment instead of committing videoListFragment.
        downloadFragment=DownloadFragment.newInstance(1);
        videoListFragment = LatestFragment.newInstance(1);
        // A recreated activity already holds its restored fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, videoListFragment).addToBackStack(null).commit();
        }

        // The title matches the initial Latest list; drawer choices overwrite it.
        setTitle("Latest");
          DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer. syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list shows the menu icons in their own colours instead of one shared tint.
        navigationView.setItemIconTintList(null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.vid_search) {
            // The query listener is attached to the search item's action view each time that item
            // is selected, replacing any earlier listener.
            searchView = (SearchView) item.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Only an expanded search box starts a search. It is iconified first so the
                    // box is closed when the user comes back.
                    if(! searchView.isIconified())
                    {
                        searchView.setIconified(true);
                        Intent intent = new Intent(MainActivity.this,Video_SearchActivity.class);
                        // Video_SearchActivity reads "searchtext" for its title and its tag
                        // parameter.
                        intent.putExtra("searchtext",query);
                        intent.putExtra("mode","search");
                        startActivity(intent);
                    }
                    item.collapseActionView();
                    // Returning false leaves the SearchView's default submit handling in place.
                    return false;

                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });

        }


        // The search item is consumed here. rateus is passed to first.AppHelper.rateApp, and every
        // other item also reports itself handled.
        if (id == R.id.vid_search) {
            return true;
        }
        if (id == R.id.rateus) {
            first.AppHelper.rateApp(this);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner, when one was made, is released with the activity.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (downloadFragment==null) {
            downloadFragment = DownloadFragment.newInstance(1);
        }
    }
}
