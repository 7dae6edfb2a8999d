package calnevik.net.anfnews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsapi.NewsApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Starts the news API stand-in, points the app at it and launches MainActivity as the host does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    NewsApi api;
    ActivityController<MainActivity> controller;

    @Before
    public void startApi() throws Exception {
        api = new NewsApi();
        MainActivity.newsUrl = api.newsUrl;
        MainActivity.KVERSION = "TURCKE";
        MainActivity.newsItemToOpen = -1;
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Launches MainActivity and waits until its loading overlay is gone. */
    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Runs the main looper, its clock 50 ms on every 10 ms, and draws the window as the screen
     * would (Robolectric draws none, and the drawer slides only as it is drawn), until
     * the condition holds; ten seconds at most.
     */
    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (controller != null) {
                controller.get().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
