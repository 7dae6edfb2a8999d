/*
 * Shows a news feed built from many HTTP requests run in parallel. Each DownloadWebpageTask first
 * fetches newsUrl and uses the response body as a base URL, then fetches that base plus its own
 * path and merges the JSON items into newsList and categoryList. downloadersList holds the
 * requests still pending; whichever callback empties it either shows the error dialog or calls
 * dataReady, which builds the category drawer and the newest-first list. Tapping an entry overlays
 * a NewsItemView and locks the drawer until newsItemClose removes it. A notification stores an
 * article id in newsItemToOpen, which dataReady or onResume then open once the items are loaded.
 */
package calnevik.net.anfnews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnevik.net.anfnews.Model.ListItemAdaper;
import calnevik.net.anfnews.Model.ListViewItem;
import calnevik.net.anfnews.Model.NewsCAtegory;
import calnevik.net.anfnews.Model.NewsItem;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.onesignal.OneSignal;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        BreakingNewsView.BreakingNewsInterface, NewsItemView.NewsItemInterface,
        SwipeRefreshLayout.OnRefreshListener, ListItemAdaper.NewsInterface {
    /**
     * Merged items from every download, with duplicates removed by case-insensitive slug. Each
     * download start replaces it with a new empty list, and dataReady sorts it newest first.
     */
    ArrayList<NewsItem> newsList;
    /**
     * Drawer categories. Index 0 is the "home" entry added by initNewDownLoads. Each drawer row's
     * tag is its index in this list, so onNavigationItemSelected looks categories up by position.
     */
    ArrayList<NewsCAtegory> categoryList;
    /**
     * Non-null only while an article overlay is attached to the root layout. Several methods use
     * null to mean that no article is open.
     */
    private NewsItemView newsItemView;
    /**
     * Slug of the selected category, or null to show every item. It is compared case-insensitively
     * with item and category slugs.
     */
    String currentFilter = null;
    /**
     * Set at every download start and null before the first one. onResume compares it with the
     * current time to decide whether the data is stale.
     */
    Calendar lastLoadTime = null;
    public static final String PREFS_NAME = "PREFS_NAME";
    RelativeLayout loadingLayout;
    LinearLayout menuLayout;
    TextView swipeInfo;
    /**
     * Reset to false at each download start and set true when a response adds at least one item.
     * It is passed to dataReady, which does nothing when it is false.
     */
    private boolean newItems;
    private SwipeRefreshLayout swipeView;
    private ListItemAdaper customAdapter;

    /**
     * Every task requests this first, and the response body becomes the prefix of that task's real
     * request URL.
     */
    public static String newsUrl = "https://news-api.example?site=trk"; //API_URL
    public static String server = "news-portal.example";
    /**
     * Chooses the source list in initNewDownLoads and the slug-to-icon table in getIconResouce.
     * The value ENGLISH also hides the drawer and the menu button.
     */
    public static String KVERSION = "TURCKE"; //{TURCKE KURDI ENGLISH}

    /**
     * Id of an article to open once the items are loaded, or -1 when there is none. The
     * notification handler sets it, and the code that consumes it resets it to -1.
     */
    public static int newsItemToOpen = -1;
    /**
     * Preference key recording that the add-shortcut question has already been asked.
     */
    private static final String PREF_KEY_SHORTCUT_ADDED = "PREF_KEY_SHORTCUT_ADDED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // OneSignal Initialization
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NewsNotificationOpenedHandler())
                .init();

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
            }
        });

        // A pull gesture on this layout calls onRefresh. The trigger distance is given in pixels.
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe_view);
        swipeView.setOnRefreshListener(this);
        swipeView.setColorSchemeColors(Color.RED, Color.GRAY);
        swipeView.setDistanceToTriggerSync(60);
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);

        // Must exist before the first startDataDownload call, which clears it.
        downloadersList = new ArrayList<>();
        swipeInfo = new TextView(this);
        swipeInfo.setText("Pull down to refresh...");

        Window window = getWindow();


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // No toolbar is passed, so the toggle only tracks drawer open and close state; the drawer
        // is opened from the menu button's touch listener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, null /*toolbar*/, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        // The first load uses refresh false, which shows the loading overlay and builds the
        // category and source lists from scratch.
        startDataDownload(false);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);

        if (KVERSION.equalsIgnoreCase("ENGLISH")) {
            findViewById(R.id.left_drawer).setVisibility(LinearLayout.GONE);
        }
        // Clearing translucency and letting the window draw the system bar background is what
        // makes the colour set below visible. setStatusBarColor exists only from API 21 on, hence
        // the version check.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(Color.rgb(170, 170, 170));


        findViewById(R.id.imageViewLogo).setClickable(true);
        findViewById(R.id.imageViewLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logo tap clears any category filter and rebuilds the full list, then closes an
                // open article.
                if (currentFilter != null) {
                    currentFilter = null;
                    dataReady(true);
                }
                if (newsItemView != null) {
                    newsItemClose();
                }
            }
        });


        findViewById(R.id.menuButton).setClickable(true);

        // Uses a touch listener rather than a click listener. ACTION_DOWN tints the icon with a
        // translucent black filter. ACTION_UP opens the drawer and falls into the CANCEL case,
        // which removes the tint. Because it returns true for every event, the view's own click
        // handling never runs.
        findViewById(R.id.menuButton).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view = (ImageView) v;
                        view.getDrawable().setColorFilter(0x30000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        DrawerLayout drawer = (DrawerLayout) MainActivity.this.findViewById(R.id.drawer_layout);
                        drawer.openDrawer(Gravity.LEFT);
                        // falls through to clear the pressed highlight
                    case MotionEvent.ACTION_CANCEL: {
                        view = (ImageView) v;
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
        if (KVERSION.equalsIgnoreCase("ENGLISH")) {
            findViewById(R.id.menuButton).setVisibility(View.GONE);
        }


        // The question is asked once per install. The flag is written before the dialog is shown,
        // so answering No or dismissing the dialog also counts as asked.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        boolean shortCutWasAlreadyAdded = settings.getBoolean(PREF_KEY_SHORTCUT_ADDED, false);
        if (shortCutWasAlreadyAdded == false) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(PREF_KEY_SHORTCUT_ADDED, true);
            editor.commit();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("")

                    .setTitle(getString(R.string.query_shortcut));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    createShortcutIcon();
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Sends the launcher install-shortcut broadcast with an intent that points back to this
     * activity. NEW_TASK together with CLEAR_TOP makes the shortcut bring up the existing activity
     * instead of stacking another copy. It writes the same flag that onCreate already set.
     */
    private void createShortcutIcon() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_KEY_SHORTCUT_ADDED, true);
        editor.commit();
    }

    @Override
    public void newsItemClicked(NewsItem i) {
        // Only one overlay can exist at a time, so a click while an article is open is ignored.
        // dataReady and onResume close the open article before opening another.
        if (newsItemView == null) {
            newsItemView = new NewsItemView(this);
            RelativeLayout pageLayout = (RelativeLayout) findViewById(R.id.rootLayout);

            // The overlay fills the parent and is anchored top-left, so it covers the list
            // completely.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            pageLayout.addView(newsItemView, layoutParams);
            newsItemView.forceLayout();

            newsItemView.adaptToNewsItem(i, this);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // While an article is shown, the drawer is locked closed and the menu button is
            // hidden. newsItemClose undoes both.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            findViewById(R.id.menuButton).setVisibility(View.GONE);

        }
    }


    @Override
    public void onRefresh() {

        // The download starts after a 1000 ms delay on the swipe view's queue. Passing refresh
        // true keeps the current category list.
        swipeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeView.setRefreshing(true);
                startDataDownload(true);
            }
        }, 1000);
    }

    /**
     * Takes a View argument so it fits the click-callback signature, and passes straight to
     * newsItemClose without checking whether an article is open.
     */
    public void onNewsItemClose(View v) {
        newsItemClose();
    }


    @Override
    public void newsItemClose() {

        // Requires an open article, because newsItemView is dereferenced first. Callers such as
        // onBackPressed and the logo tap check for null before calling.
        newsItemView.clearWebView();
        ImageView menuButton = (ImageView) findViewById(R.id.menuButton);
        if (KVERSION.equalsIgnoreCase("ENGLISH")) {
            menuButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        RelativeLayout pageLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // Removing the view and setting the field to null lets newsItemClicked accept the next
        // article.
        pageLayout.removeView(newsItemView);
        newsItemView = null;

    }

    private void dataError() {
        // The dialog cannot be cancelled. Yes restarts the full first-load path, which rebuilds
        // the categories, and No finishes the activity.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.network_error));
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.try_again))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startDataDownload(false);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Hides both the pull-to-refresh spinner and the first-load overlay, whichever of them is
     * showing.
     */
    private void removeLoadingScreen() {
        swipeView.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the drawer rows, sorts the items, fills the list and opens any article waiting from
     * a notification, but only when newItems is true. Filter changes pass true to force a rebuild
     * from the same data.
     */
    private void dataReady(boolean newItems) {

        if (newItems)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            menuLayout.removeAllViews();
            int i;

            for (i = 0; i < categoryList.size(); i++) {
                // One row per category. The tag holds the category's index, so row clicks map back
                // into categoryList.
                View v = inflater.inflate(R.layout.menu_item, null);
                ImageView iv = (ImageView) v.findViewById(R.id.menuImageView);
                TextView tv = (TextView) v.findViewById(R.id.menuTextView);
                v.setTag(i);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.this.onNavigationItemSelected(view.getTag());
                    }
                });

                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/DroidSans.ttf");
                tv.setTypeface(font);
                tv.setText(categoryList.get(i).getTitle());
                iv.setImageResource(getIconResouce(categoryList.get(i).getSlug()));

                // A row is built for every category, but only rows whose category has a title are
                // added. Categories get their titles from downloaded items (see the setTitle call
                // in get), so a listed category with no loaded items stays hidden.
                if (categoryList.get(i).getTitle() != null && categoryList.get(i).getTitle().length() > 0) {
                    menuLayout.addView(v);
                }

                // With no filter, row 0 (home) is shown selected. With a filter, only the row
                // whose slug matches it is selected.
                if (currentFilter == null)
                    if (i == 0) v.setSelected(true);
                if (currentFilter != null) {
                    if (currentFilter.equalsIgnoreCase(categoryList.get(i).getSlug()))
                        v.setSelected(true);
                    else
                        v.setSelected(false);

                }

            }

            Collections.sort(newsList, new Comparator<NewsItem>() {
                @Override
                public int compare(NewsItem o1, NewsItem o2) {
                    // Comparing o2 with o1 reverses the natural order, so later dates come first.
                    return o2.getDate().compareTo(o1.getDate());
                }
            });

            // Positions 0 to headlines inclusive get TYPE_BREAKING, the rest TYPE_NORMAL. Unfiltered,
            // that is 16 items (0–15); filtered by category, 11 items (0–10).
            int headlines = 10;
            if (currentFilter == null) {
                headlines = 15;
            }

            ListView listView = (ListView) findViewById(R.id.listView);

            ArrayList<ListViewItem> items = new ArrayList<>();

            // Counts only the items that pass the filter, not positions in newsList. With a filter
            // set, the first 11 matching items become breaking even if they sit far down newsList.
            int items_i = 0;
            for (i = 0; i < newsList.size(); i++) {

                // With a filter set, an item is kept only when its category slug matches the
                // filter case-insensitively.
                if (currentFilter == null || newsList.get(i).getCategory().getSlug().equalsIgnoreCase(currentFilter)) {

                    NewsItem newsItem = newsList.get(i);

                    items.add(new ListViewItem(newsItem, items_i));

                    if (items_i <= headlines
                            ) {
                        items.get(items_i).setType(ListItemAdaper.TYPE_BREAKING);
                    } else
                        items.get(items_i).setType(ListItemAdaper.TYPE_NORMAL);

                    items_i++;
                }

            }
            ListViewItem[] itemArray = items.toArray(new ListViewItem[items.size()]);
            // Passes this activity as the adapter's NewsInterface callback target.
            ListItemAdaper adapter = new ListItemAdaper(this, R.id.text, itemArray, this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.invalidateViews();
            listView.refreshDrawableState();

            this.customAdapter = adapter;

            // Consumes the pending notification id. A matching article closes any open one and is
            // then shown. The id is reset to -1 even when no item matches, so it is not tried
            // again.
            if (newsItemToOpen != -1) {
                for (i = 0; i < newsList.size(); i++) {
                    NewsItem ni = newsList.get(i);

                    if (ni.getId() == newsItemToOpen) {
                        if (newsItemView != null)
                            newsItemClose();
                        newsItemClicked(ni);
                    }
                }
                newsItemToOpen = -1;
            }
        }
    }

    /**
     * Maps a slug to a drawable in two steps: slug to index (one table for KURDI, another for
     * every other version), then index to one of seven shared drawables. For example, KURDI
     * "rojane" gives 3 and R.drawable.guncel, and "cand-u-ziman" gives 1 and kultur. A slug
     * missing from its table keeps -1 and gets the arrow, as the KURDI "rojev" category does.
     */
    private int getIconResouce(String slug) {
        int iconResource = 0;
        int iconIndex = -1;
        if (KVERSION.equalsIgnoreCase("KURDI"))
            switch (slug) {
                case "rojane":
                    iconIndex = 3;
                    break;
                case "cand-u-ziman":
                    iconIndex = 1;
                    break;
                case "kurdistan":
                    iconIndex = 2;
                    break;
                case "civak":
                    iconIndex = 4;
                    break;
                case "cihan":
                    iconIndex = 5;
                    break;
                case "jin":
                    iconIndex = 6;
                    break;
                case "home":
                    iconIndex = 0;
                    break;
            }
        else
            switch (slug) {
                case "kurdistan":
                    iconIndex = 2;
                    break;
                case "kultur":
                    iconIndex = 1;
                    break;
                case "guncel":
                    iconIndex = 3;
                    break;
                case "toplum":
                    iconIndex = 4;
                    break;
                case "dunya":
                    iconIndex = 5;
                    break;
                case "kadin":
                    iconIndex = 6;
                    break;
                case "home":
                    iconIndex = 0;
                    break;
            }
        switch (iconIndex) {
            case 0:
                iconResource = R.drawable.home;
                break;
            case 1:
                iconResource = R.drawable.kultur;
                break;
            case 2:
                iconResource = R.drawable.kurdistan;
                break;
            case 3:
                iconResource = R.drawable.guncel;
                break;
            case 4:
                iconResource = R.drawable.toplum;
                break;
            case 5:
                iconResource = R.drawable.dunya;
                break;
            case 6:
                iconResource = R.drawable.kadin;
                break;
            default:
                iconResource = R.drawable.arrow;
                break;
        }
        return iconResource;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the article's web view when the activity pauses. onResume calls reload on the
        // same view.
        if (newsItemView != null) {
            newsItemView.clearWebView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips downloading when the data is at most 300000 ms (five minutes) old or when
        // categoryList is null. For example, resuming 240000 ms after a load only handles a
        // pending notification, while resuming 360000 ms after it refreshes.
        Calendar now = GregorianCalendar.getInstance();
        if (this.newsItemView != null) {
            this.newsItemView.reload();
        }
        // reload only when the data is older than five minutes
        if (
                (lastLoadTime != null && ((now.getTimeInMillis() - lastLoadTime.getTimeInMillis()) <= 1000 * 60 * 5))
                        ||
                        categoryList == null
                ) {
            // The id is handled here only when items are already loaded. During a running download
            // newsList was replaced with an empty list, so the id waits for dataReady.
            if (lastLoadTime != null && newsItemToOpen != -1 && newsList.size() != 0) {
                for (int i = 0; i < newsList.size(); i++) {
                    NewsItem ni = newsList.get(i);

                    if (ni.getId() == newsItemToOpen) {
                        if (newsItemView != null) {
                            newsItemClose();
                        }
                        newsItemClicked(ni);
                    }
                }
                newsItemToOpen = -1;
            }
        } else {

            startDataDownload(true);
        }
    }

    /**
     * Tasks whose requests are still pending. Each task removes itself when its final request ends
     * or fails. Tasks added for newly found categories keep the list non-empty, so completion
     * waits for them too.
     */
    ArrayList<DownloadWebpageTask> downloadersList;

    /**
     * refresh false clears everything, shows the overlay and rebuilds the categories through
     * initNewDownLoads. refresh true keeps categoryList and empties only newsList. It then
     * requests the base path "" plus one path per category from index 1, because index 0 is home.
     * Paged paths such as "kurdistan?page=2" are not requested again on refresh.
     */
    private void startDataDownload(boolean refresh) {
        newItems = false;
        lastLoadTime = GregorianCalendar.getInstance();

        if (refresh == false) {
            downloadersList.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            newsList = new ArrayList<>();
            categoryList = new ArrayList<>();
            initNewDownLoads();
        } else {
            // Posting the spinner call runs it on the view's message queue rather than
            // immediately.
            swipeView.post(new Runnable() {
                @Override
                public void run() {
                    swipeView.setRefreshing(true);
                }
            });

            newsList = new ArrayList<>();

            downloadersList.clear();
            downloadersList.add(new DownloadWebpageTask(""));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            int i;
            for (i = 1; i < categoryList.size(); i++) {
                downloadersList.add(new DownloadWebpageTask(categoryList.get(i).getSlug()));
                // Index i lines up with category i because the "" task already occupies position
                // 0.
                downloadersList.get(i).preGetItems();

            }
        }
    }

    /**
     * Adds home first, then a task for the base path "" and a category plus task for each slug of
     * the chosen version, with extra page paths for some. KURDI makes 9 tasks and 8 categories,
     * ENGLISH 4 tasks and 2 categories, and TURCKE 8 tasks and 7 categories. Any other KVERSION
     * adds only home and starts no request, so nothing finishes the loading screen.
     */
    void initNewDownLoads() {
        downloadersList = new ArrayList<>();

        categoryList.add(new NewsCAtegory("home", getResources().getString(R.string.home)));

        if (KVERSION.equalsIgnoreCase("KURDI")) {
            // Each task is added to the list before preGetItems starts it, so its completion
            // callback finds it there and removes it.
            downloadersList.add(new DownloadWebpageTask(""));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory("kurdistan"));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();
            downloadersList.add(new DownloadWebpageTask("kurdistan?page=2"));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory("ROJEV".toLowerCase()));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory("ROJANE".toLowerCase()));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory("CIVAK".toLowerCase()));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory("JIN".toLowerCase()));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory("CIHAN".toLowerCase()));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory("CAND-U-ZIMAN".toLowerCase()));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

        } else if (KVERSION.equalsIgnoreCase("ENGLISH")) {

            downloadersList.add(new DownloadWebpageTask(""));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory(""));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();
            downloadersList.add(new DownloadWebpageTask("?page=2"));
            downloadersList.get(downloadersList.size() - 1).preGetItems();
            downloadersList.add(new DownloadWebpageTask("?page=3"));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

        } else if (KVERSION.equalsIgnoreCase("TURCKE")) {
            downloadersList.add(new DownloadWebpageTask(""));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory("kurdistan"));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();
            downloadersList.add(new DownloadWebpageTask("kurdistan?page=2"));
            downloadersList.get(downloadersList.size() - 1).preGetItems();

            categoryList.add(new NewsCAtegory("guncel"));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();
            categoryList.add(new NewsCAtegory("kultur"));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();
            categoryList.add(new NewsCAtegory("toplum"));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();
            categoryList.add(new NewsCAtegory("dunya"));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();
            categoryList.add(new NewsCAtegory("kadin"));
            downloadersList.add(new DownloadWebpageTask(categoryList.get(categoryList.size() - 1).getSlug()));
            downloadersList.get(downloadersList.size() - 1).preGetItems();
        }

    }

    /**
     * One source path. url holds only the path that is appended to the base URL returned by
     * newsUrl, not a full address.
     */
    private class DownloadWebpageTask  {
        String url;

        public DownloadWebpageTask(String url) {
            this.url = url;
        }

        // first asks the server for the base URL, then downloads this task's path from it
        void preGetItems() {
            AsyncHttpClient preClient = new AsyncHttpClient();
            // The first request returns the base URL as its body. On success the task stays in
            // downloadersList until the second request finishes.
            preClient.get(MainActivity.newsUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // The response is decoded as UTF-8 and used as the base URL.
                        DownloadWebpageTask.this.get(new String(response, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Completion check shared with get: remove this task, and if it was the last
                    // one, show the error when nothing loaded, or otherwise show whatever did
                    // arrive.
                    downloadersList.remove(DownloadWebpageTask.this);
                    if (downloadersList.size() == 0) {
                        if (newsList.size() == 0) {
                            removeLoadingScreen();
                            dataError();
                        } else {
                            dataReady(newItems);
                            removeLoadingScreen();
                        }
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                }
            });
        }

        void get(String baseUrl) {
            AsyncHttpClient client = new AsyncHttpClient();
            // Plain concatenation with no separator added, so the base response must already end
            // in a form the path can follow.
            client.get(baseUrl + url, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The task removes itself before parsing, so tasks added below for new
                    // categories keep the pending count above zero.
                    downloadersList.remove(DownloadWebpageTask.this);
                    // Decoded with the platform default charset, unlike the explicit UTF-8 used in
                    // preGetItems.
                    String result = new String(response);
                    try {
                        // Expects an object with a "data" array, and each element becomes a
                        // NewsItem.
                        JSONArray newsArray = new JSONObject(result).getJSONArray("data");
                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONObject newsObject = newsArray.getJSONObject(i);
                            NewsItem niNew = new NewsItem(newsObject);
                            boolean itExists = false;
                            // Linear scan per item. An article returned by both the "" path and a
                            // category path is stored once, and the second copy is ignored.
                            for (int j = 0; j < newsList.size(); j++) {
                                if (newsList.get(j).getSlug().equalsIgnoreCase(niNew.getSlug())) {
                                    itExists = true;
                                }
                            }
                            // Items without a category, or whose category has no slug, are
                            // dropped.
                            if (itExists == false && niNew.getCategory() != null && niNew.getCategory().getSlug() != null) {
                                newsList.add(niNew);
                                newItems = true;
                                // A match copies the server's id and title onto the listed
                                // category and clears the flag.
                                boolean categoryIsNew = true;
                                for (int j = 0; j < categoryList.size(); j++) {
                                    if (categoryList.get(j).getSlug().equalsIgnoreCase(niNew.getCategory().getSlug())) {
                                        categoryList.get(j).setCategoryId(niNew.getCategory().getCategoryId());
                                        categoryList.get(j).setTitle(niNew.getCategory().getTitle());
                                        categoryIsNew = false;
                                        j = categoryList.size();
                                        break;
                                    }
                                }
                                // an unknown category gets added and downloaded as well
                                if (categoryList.size() == 0 || categoryIsNew) {
                                    categoryList.add(niNew.getCategory());
                                    DownloadWebpageTask dt = new DownloadWebpageTask(niNew.getCategory().getSlug());
                                    dt.preGetItems();
                                    downloadersList.add(dt);
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // Only the callback that leaves the list empty finishes the load.
                    if (downloadersList.size() == 0) {
                        if (newsList.size() == 0) {
                            removeLoadingScreen();
                            dataError();
                        } else {
                            dataReady(newItems);
                            removeLoadingScreen();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    downloadersList.remove(DownloadWebpageTask.this);
                    if (downloadersList.size() == 0) {
                        if (newsList.size() == 0) {
                            removeLoadingScreen();
                            dataError();
                        } else {
                            dataReady(newItems);
                            removeLoadingScreen();
                        }
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                }
            });
        }

        /**
         * Joins the lines with their line breaks dropped, so "a\nb" becomes "ab".
         */
        public String readIt(InputStream stream) throws IOException, UnsupportedEncodingException {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream));
            String line;
            String text = "";

            while ((line = reader.readLine()) != null) {
                text += line;
            }
            reader.close();
            return text;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes the drawer first, then an open article, and only then falls through to the
        // default behaviour.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (newsItemView != null) {
                newsItemClose();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public boolean onNavigationItemSelected(Object tag) {
        // Handle navigation view item clicks here.
        int id = (int) tag;

        // Index 0 is home and clears the filter. Tapping the category that is already selected
        // also clears it, so a category row toggles.
        if (id == 0) {
            currentFilter = null;
        } else {
            String newFilter = categoryList.get(id).getSlug();
            if (newFilter.equalsIgnoreCase(currentFilter)) {
                currentFilter = null;
            } else {
                currentFilter = categoryList.get(id).getSlug();
            }
        }
        // Passes true to force a rebuild with the same data, since dataReady does nothing when
        // given false.
        dataReady(true);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    private class NewsNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        // remembers the news id of an opened notification so it is shown once the data is there
        @Override
        public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
            try {
                // Acts only when the payload has a "newsid" key. If the data is already loaded,
                // the id is picked up on the next onResume or dataReady. Any exception, for
                // example from getInt on a non-numeric value, is caught and printed.
                if (additionalData != null && (additionalData.has("newsid"))) {
                    newsItemToOpen = additionalData.getInt("newsid");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


}
