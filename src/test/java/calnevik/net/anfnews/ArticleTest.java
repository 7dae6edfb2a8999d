/*
 * Drives the article view through MainActivity after launch() has loaded the list. A tap on a row
 * adds a NewsItemView to rootLayout, and the helpers find that view and read back the HTML its
 * WebView last loaded through Robolectric's shadow. The tests check several things: the rendered
 * page; the open state (drawer locked, menu button hidden); closing by button, logo and back;
 * sharing; the photo gallery; outside links; opening from a notification; and the blank page
 * loaded on pause. ArticleTest.open and touch are shared with LoadTest.
 */
package calnevik.net.anfnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticleTest extends AppTest {
    static final String FESTIVAL = "Spring festival opens in the old town";

    /** Taps the title of the row that shows this article, as the list builds that row. */
    static void open(MainActivity activity, String title) {
        // The title must be in the list; the row position comes from the adapter's own order, as
        // LoadTest.titles gives it.
        ListView list = LoadTest.list(activity);
        int position = LoadTest.titles(activity).indexOf(title);
        // A fresh row is built with no view to recycle, so the click reaches the listeners the
        // adapter sets on a row for this position, whether or not that row is on screen.
        View row = list.getAdapter().getView(position, null, list);
        // The first 16 rows are headline rows with bn_ views and the rest are plain rows with
        // title_ views, matching the view types LoadTest checks for the full list.
        row.findViewById(position < 16 ? R.id.bn_titleView : R.id.title_titleView).performClick();
    }

    /**
     * Looks only at rootLayout's direct children and returns the first NewsItemView found. A null
     * result means no article is open, which assertOpen and several tests rely on.
     */
    static NewsItemView article(MainActivity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.rootLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof NewsItemView) {
                return (NewsItemView) root.getChildAt(i);
            }
        }
        return null;
    }

    static WebView webView(NewsItemView article) {
        return (WebView) article.findViewById(R.id.newsItem_textContent);
    }

    static String page(NewsItemView article) {
        // Gives the data of the last loadDataWithBaseURL call, so a plain URL load such as the
        // blank page on pause does not change it; pauseClears... checks that URL separately.
        return shadowOf(webView(article)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Sends a bare down and up pair at 0,0 rather than calling performClick, so views that act on
     * touch events are exercised. The close button is tried both ways below.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * The open state has three sides that must agree: an article view is present, the left drawer
     * is locked closed rather than unlocked, and the menu button is gone rather than visible.
     */
    static void assertOpen(MainActivity activity, boolean open) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertEquals(open, article(activity) != null);
        assertEquals(open ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertEquals(open ? View.GONE : View.VISIBLE, activity.findViewById(R.id.menuButton).getVisibility());
    }

    @Test
    public void tappingARowsTitleOrPictureOpensTheArticle() {
        MainActivity activity = launch();
        // Unlike open(), this taps the headline row actually laid out on screen, and it taps its
        // picture rather than its title.
        BreakingNewsView headline = (BreakingNewsView) LoadTest.list(activity).getChildAt(0);
        headline.findViewById(R.id.bn_imageView).performClick();
        assertOpen(activity, true);
        NewsItemView article = article(activity);
        String page = page(article);
        assertTrue(page.contains("<h2>" + FESTIVAL + "</h2><h3>Thousands gathered for the opening day.</h3>"));
        // The picture URL is served by the same local server as the API, under /img instead of
        // /api.
        assertTrue(page.contains("src='" + api.newsUrl.replace("/api", "/img/2e7d32.png") + "'"));
        // The expected time is the first item's date in the default zone as HH:mm, which the page
        // shows just before the author.
        String time = new SimpleDateFormat("HH:mm").format(LoadTest.item(activity, 0).getDate().getTime());
        assertTrue(page.contains(" " + time + " - Reporter A</div>"));
        assertTrue(page.contains("<p>Music and dance filled the streets."));

        // a second tap while an article is open does nothing
        open(activity, "Storm damages greenhouses");
        // The article view is the same object and its page still holds the first article, so the
        // tap on the second row was ignored.
        assertSame(article, article(activity));
        assertTrue(page(article).contains(FESTIVAL));

        // an article with no picture
        activity.newsItemClose();
        // Position 20 is past the 16 headline rows, so this is a plain row and its picture view is
        // title_imageView.
        View row = LoadTest.list(activity).getAdapter().getView(20, null, LoadTest.list(activity));
        row.findViewById(R.id.title_imageView).performClick();
        assertTrue(page(article(activity)).contains("<h2>Library opens a corner for children</h2><h3>Books in three languages.</h3><img style='width:100%' src='' alt=''>"));
    }

    @Test
    public void closeButtonAndLogoCloseTheArticle() {
        MainActivity activity = launch();
        open(activity, FESTIVAL);
        // Each of the three closings starts from a freshly opened article, and each must restore
        // the drawer and the menu button.
        touch(article(activity).findViewById(R.id.closeButton));
        assertOpen(activity, false);

        open(activity, FESTIVAL);
        article(activity).findViewById(R.id.closeButton).performClick();
        assertOpen(activity, false);

        open(activity, FESTIVAL);
        activity.findViewById(R.id.imageViewLogo).performClick();
        assertOpen(activity, false);
    }

    @Test
    public void shareButtonOffersTheArticlesAddress() {
        MainActivity activity = launch();
        open(activity, FESTIVAL);
        // The share button is driven by touch events; the app answers with a chooser that wraps
        // the send intent.
        touch(article(activity).findViewById(R.id.shareButton));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared address is the server, then the category slug of the headline article
        // (kurdistan), then the article's own slug.
        assertEquals(MainActivity.server + "/kurdistan/spring-festival-opens-in-the-old-town", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void galleryLinkOpensThePhotosAndStepsThroughThem() {
        MainActivity activity = launch();
        open(activity, "Bread prices rise again");
        // An article without photos gets no gallery link at all.
        assertFalse(page(article(activity)).contains("VIEW.GALLERY"));
        activity.newsItemClose();

        open(activity, FESTIVAL);
        WebView webView = webView(article(activity));
        assertTrue(page(article(activity)).contains("<a class='button' href='VIEW.GALLERY'>Show gallery</a>"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/VIEW.GALLERY");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), intent.getComponent().getClassName());
        String img = api.newsUrl.replace("/api", "/img/");
        String[] photos = {img + "1b5e20.png", img + "33691e.png", img + "004d40.png"};
        // The gallery extra lists the article's photo URLs in the feed's order, each on the local
        // image path.
        assertArrayEquals(photos, intent.getStringArrayExtra("gallery"));

        // The viewer is started with the very intent the article sent.
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        View previous = viewer.findViewById(R.id.buttonPrev);
        View next = viewer.findViewById(R.id.buttonNext);
        // Stepping is clamped at both ends of three photos: prev at 0 stays 0, next twice gives 2,
        // next again stays 2, prev gives 1.
        previous.performClick();
        assertEquals(0, viewer.currentIndex);
        next.performClick();
        next.performClick();
        assertEquals(2, viewer.currentIndex);
        // Waits until the third photo has been requested from the server, so the viewer has
        // started loading it before the next taps.
        waitFor(() -> api.requests.contains("/img/004d40.png"));
        next.performClick();
        assertEquals(2, viewer.currentIndex);
        previous.performClick();
        assertEquals(1, viewer.currentIndex);
        viewer.findViewById(R.id.buttonClose).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void otherLinksOpenInTheBrowser() {
        MainActivity activity = launch();
        open(activity, FESTIVAL);
        WebView webView = webView(article(activity));
        // A true return means the WebView does not load the link itself; instead a view intent
        // carries the address out to the browser.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/festival"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/festival", browser.getDataString());
    }

    @Test
    public void openedNotificationOpensItsArticle() throws Exception {
        MainActivity activity = launch();
        // at once on resume while the data is fresh
        OneSignal.handleNotificationOpened("Floods", new JSONObject("{\"newsid\": 114}"));
        // The pause and resume cycle is what opens the pending article here, since the data loaded
        // at launch is still fresh.
        controller.pause().resume();
        assertTrue(page(article(activity)).contains("<h2>Floods hit the coast</h2>"));
        activity.newsItemClose();

        // a newsid that is not a number changes nothing
        OneSignal.handleNotificationOpened("Nothing", new JSONObject("{\"newsid\": \"floods\"}"));
        controller.pause().resume();
        assertNull(article(activity));

        // once the list is built
        OneSignal.handleNotificationOpened("Ceasefire", new JSONObject("{\"newsid\": 121}"));
        // A refresh rebuilds the list from a new download, and the pending article opens only once
        // that list exists, hence the wait.
        activity.onRefresh();
        waitFor(() -> article(activity) != null);
        assertTrue(page(article(activity)).contains("<h2>Ceasefire holds for a week</h2>"));
    }

    @Test
    public void backClosesTheDrawerThenTheArticleThenLeaves() {
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer slides only as the window is drawn, which waitFor does; opening and closing
        // are both awaited.
        drawer.openDrawer(Gravity.START);
        waitFor(() -> drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back closes it and the activity stays.
        activity.onBackPressed();
        waitFor(() -> !drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        open(activity, FESTIVAL);
        // With an article open and the drawer shut, back closes the article and the activity still
        // stays.
        activity.onBackPressed();
        assertOpen(activity, false);
        assertFalse(activity.isFinishing());

        // With nothing left to close, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseClearsTheArticleAndResumeShowsItAgain() {
        MainActivity activity = launch();
        open(activity, FESTIVAL);
        WebView webView = webView(article(activity));
        // Keeps the exact record of the last HTML load, so the check after resume can tell a new
        // load from the old one.
        Object shown = shadowOf(webView).getLastLoadDataWithBaseURL();
        controller.pause();
        // Pausing replaces the page with about:blank by URL, which leaves the last HTML load
        // record in place.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        controller.resume();
        // A different record proves resume loaded the article's HTML again rather than relying on
        // what was shown before.
        assertNotSame(shown, shadowOf(webView).getLastLoadDataWithBaseURL());
        assertTrue(page(article(activity)).contains("<h2>" + FESTIVAL + "</h2>"));
    }
}
