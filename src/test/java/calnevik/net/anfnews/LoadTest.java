/*
 * Covers loading the news: which pages each edition requests, merging and de-duplicating them,
 * newest-first order and headline versus plain rows. It also covers the drawer's category filter,
 * pull-to-refresh, the retry dialog after failed downloads, the one-time shortcut question,
 * reloading on resume after five minutes, and the KURDI and ENGLISH editions. The item, list and
 * titles helpers read the adapter and are shared with ArticleTest and Start. Every test runs
 * against the local news API that AppTest starts, with the TURCKE edition unless it sets another.
 */
package calnevik.net.anfnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import calnevik.net.anfnews.Model.ListItemAdaper;
import calnevik.net.anfnews.Model.ListViewItem;
import calnevik.net.anfnews.Model.NewsItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import newsapi.NewsApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoadTest extends AppTest {

    static NewsItem item(MainActivity activity, int position) {
        // Adapter entries are ListViewItem wrappers; the helper returns the NewsItem inside.
        return ((ListViewItem) list(activity).getAdapter().getItem(position)).getNewsItem();
    }

    static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * Titles come in adapter order, so a title's index is its row position; ArticleTest.open
     * depends on this.
     */
    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            titles.add(item(activity, i).getTitle());
        }
        return titles;
    }

    @Test
    public void startLoadsTheEditionsPagesAndListsTheNewsNewestFirst() {
        MainActivity activity = launch();
        // For TURCKE the app asks for /api, the front page, two kurdistan pages and the five other
        // listed categories.
        assertTrue(api.requests.containsAll(Arrays.asList("/api", "/news/", "/news/kurdistan", "/news/kurdistan?page=2",
                "/news/guncel", "/news/kultur", "/news/toplum", "/news/dunya", "/news/kadin")));
        // ekonomi is not listed by the edition: it is added and downloaded once an article names it
        assertTrue(api.requests.contains("/news/ekonomi"));
        assertTrue(titles(activity).contains("Small firms ask for cheaper loans"));
        assertFalse(titles(activity).contains("A note without a category"));

        ListAdapter adapter = list(activity).getAdapter();
        // 30 articles in the data, one without a category; front-page articles come back on their
        // category pages but are kept once
        assertEquals(29, adapter.getCount());
        // Counting distinct slugs proves that no article appears twice: 29 rows give 29 slugs.
        HashSet<String> slugs = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            slugs.add(item(activity, i).getSlug());
            if (i > 0) {
                // Each date must not be later than the one above it; equal dates are allowed.
                assertFalse(item(activity, i).getDate().after(item(activity, i - 1).getDate()));
            }
            // In the full list the first 16 rows use the headline view type and all later rows the
            // plain one.
            assertEquals(i < 16 ? ListItemAdaper.TYPE_BREAKING : ListItemAdaper.TYPE_NORMAL, adapter.getItemViewType(i));
        }
        assertEquals(29, slugs.size());

        BreakingNewsView headline = (BreakingNewsView) adapter.getView(0, null, list(activity));
        assertEquals("Spring festival opens in the old town", ((TextView) headline.findViewById(R.id.bn_titleView)).getText().toString());
        assertEquals("Kurdistan", ((TextView) headline.findViewById(R.id.bn_categoryView)).getText().toString());
        // a headline row is as wide as the list and 9/16 as high
        View shown = list(activity).getChildAt(0);
        // Comparing the width with its state bits proves that the row was measured at exactly the
        // list's width with no too-small flag set.
        assertEquals(list(activity).getWidth(), shown.getMeasuredWidthAndState());
        // With integer division, a 320 wide row must be 320 * 9 / 16 = 180 high.
        assertEquals(shown.getWidth() * 9 / 16, shown.getHeight());
        // Position 16 is the first plain row.
        ListNewsView row = (ListNewsView) adapter.getView(16, null, list(activity));
        assertEquals(item(activity, 16).getTitle(), ((TextView) row.findViewById(R.id.title_titleView)).getText().toString());
    }

    /**
     * Matches the menu text exactly and returns null when no entry matches, so a wrong title fails
     * the calling test.
     */
    static View menuEntry(MainActivity activity, String title) {
        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.menuLayout);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i).findViewById(R.id.menuTextView)).getText().toString().equals(title)) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    static int icon(View menuEntry) {
        // Reads the resource id that the entry's drawable was created from, through Robolectric's
        // drawable shadow.
        return shadowOf(((ImageView) menuEntry.findViewById(R.id.menuImageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerMenuFiltersTheListByCategory() {
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The menu button is driven by touch events; the drawer then slides open over several
        // drawn frames.
        ArticleTest.touch(activity.findViewById(R.id.menuButton));
        waitFor(() -> drawer.isDrawerOpen(Gravity.START));

        LinearLayout menu = (LinearLayout) activity.findViewById(R.id.menuLayout);
        // 8 entries: Home, the six categories the edition lists, and Ekonomi, added because an
        // article names it.
        assertEquals(8, menu.getChildCount());
        assertEquals(R.drawable.home, icon(menuEntry(activity, "Home")));
        assertEquals(R.drawable.kadin, icon(menuEntry(activity, "Kadın")));
        // a category the edition does not list gets the plain arrow
        assertEquals(R.drawable.arrow, icon(menuEntry(activity, "Ekonomi")));
        // Home is selected at start because the full list is shown.
        assertTrue(menuEntry(activity, "Home").isSelected());

        menuEntry(activity, "Kurdistan").performClick();
        // The kurdistan filter leaves 13 articles, of which only the first 11 are headline rows,
        // so the headline count depends on the filter.
        assertEquals(13, list(activity).getAdapter().getCount());
        for (int i = 0; i < 13; i++) {
            assertEquals("kurdistan", item(activity, i).getCategory().getSlug());
            assertEquals(i < 11 ? ListItemAdaper.TYPE_BREAKING : ListItemAdaper.TYPE_NORMAL, list(activity).getAdapter().getItemViewType(i));
        }
        assertTrue(menuEntry(activity, "Kurdistan").isSelected());
        assertFalse(menuEntry(activity, "Home").isSelected());
        // Choosing a category also closes the drawer.
        waitFor(() -> !drawer.isDrawerOpen(Gravity.START));

        // Tapping the already selected category again brings back all 29 rows.
        menuEntry(activity, "Kurdistan").performClick();
        assertEquals(29, list(activity).getAdapter().getCount());
        menuEntry(activity, "Dünya").performClick();
        // Home after another category, and then the logo, both return to the full list.
        menuEntry(activity, "Home").performClick();
        assertEquals(29, list(activity).getAdapter().getCount());
        menuEntry(activity, "Dünya").performClick();
        activity.findViewById(R.id.imageViewLogo).performClick();
        assertEquals(29, list(activity).getAdapter().getCount());
    }

    @Test
    public void pullingTheListDownDownloadsAgainAfterASecond() {
        MainActivity activity = launch();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_view);
        ListAdapter before = list(activity).getAdapter();
        Calendar loaded = activity.lastLoadTime;
        // Drags from y 10 down to y 400 at one x, far enough to pull the refresh spinner into its
        // refreshing state.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 40, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        // the layout calls its listener once the spinner has settled, an animation that Robolectric
        // does not run
        activity.onRefresh();
        // After 900 ms of looper time the old load time is still held, so the new download has not
        // started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertSame(loaded, activity.lastLoadTime);
        // The load time is compared by reference: a finished reload stores a new Calendar object.
        waitFor(() -> activity.lastLoadTime != loaded);
        waitFor(() -> !swipe.isRefreshing());
        // A reload installs a new adapter rather than refilling the old one.
        assertNotSame(before, list(activity).getAdapter());
        assertTrue(list(activity).getAdapter().getCount() > 16);
    }

    @Test
    public void failedDownloadsAskToTryAgain() throws Exception {
        // Keeps the address of a server that is then stopped, so every request from the app fails;
        // a second server is started for the retry.
        String unreachable = api.newsUrl;
        api.stop();
        api = new NewsApi();
        MainActivity.newsUrl = unreachable;
        MainActivity activity = launch();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.network_error), shadowOf(error).getTitle());
        // The error dialog cannot be dismissed with back, only through its buttons.
        assertFalse(shadowOf(error).isCancelable());

        // The app must point at the working server before Try again is pressed, because the retry
        // reads the URL afresh.
        MainActivity.newsUrl = api.newsUrl;
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retrying shows the loading overlay again until the new list arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
        waitFor(() -> list(activity).getAdapter() != null);
        assertEquals(29, list(activity).getAdapter().getCount());

        MainActivity.newsUrl = unreachable;
        MainActivity second = launch();
        // On a second failed launch the negative button ends the activity instead of retrying.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void firstLaunchOffersAHomeScreenShortcutOnce() {
        MainActivity activity = launch();
        // The shortcut question is the first dialog shown; the count is kept so that a later
        // launch can be checked for added dialogs.
        int shown = ShadowDialog.getShownDialogs().size();
        AlertDialog question = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(activity.getString(R.string.query_shortcut), shadowOf(question).getTitle());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The install request is the last broadcast the application sent after the answer.
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("News", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(activity.getResources().getResourceName(R.mipmap.ic_launcher), icon.resourceName);
        Intent start = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());

        launch();
        // A second launch in the same test shows no further dialog, so the question comes up only
        // once.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void resumeDownloadsAgainWhenTheDataIsOlderThanFiveMinutes() {
        MainActivity activity = launch();
        Calendar loaded = activity.lastLoadTime;
        // An immediate pause and resume keeps the same Calendar, so nothing is downloaded.
        controller.pause().resume();
        assertSame(loaded, activity.lastLoadTime);

        // Moves the activity's own Calendar six minutes back, past the five-minute limit, without
        // replacing the object.
        activity.lastLoadTime.add(Calendar.MINUTE, -6);
        int asked = api.requests.size();
        controller.pause().resume();
        // Resume replaces the load time at once and then downloads in the background; the wait
        // covers both the new request and the spinner stopping.
        assertNotSame(loaded, activity.lastLoadTime);
        waitFor(() -> api.requests.size() > asked && !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_view)).isRefreshing());
    }

    @Test
    public void kurdiAndEnglishEditionsDownloadTheirOwnPages() {
        // KURDI asks for the front page, two kurdistan pages and its six own category slugs.
        MainActivity.KVERSION = "KURDI";
        MainActivity activity = launch();
        assertTrue(api.requests.containsAll(Arrays.asList("/news/", "/news/kurdistan", "/news/kurdistan?page=2", "/news/rojev",
                "/news/rojane", "/news/civak", "/news/jin", "/news/cihan", "/news/cand-u-ziman")));
        // the stand-in knows none of rojev ... cand-u-ziman: the pages that answered are shown
        assertTrue(titles(activity).contains("Museum returns ancient tablets"));
        // KURDI keeps the drawer menu, so the menu button shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuButton).getVisibility());

        api.requests.clear();
        MainActivity.KVERSION = "ENGLISH";
        activity = launch();
        // ENGLISH asks only for three front pages, with no category pages.
        assertTrue(api.requests.containsAll(Arrays.asList("/news/", "/news/?page=2", "/news/?page=3")));
        assertEquals(View.GONE, activity.findViewById(R.id.left_drawer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menuButton).getVisibility());
        ArticleTest.open(activity, ArticleTest.FESTIVAL);
        activity.newsItemClose();
        // ENGLISH has no drawer, so closing an article leaves the menu button hidden, unlike the
        // TURCKE case checked by assertOpen.
        assertEquals(View.GONE, activity.findViewById(R.id.menuButton).getVisibility());
    }
}
