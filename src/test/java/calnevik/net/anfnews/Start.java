/*
 * Launches the app under Robolectric against the local news API and prints each listed article's
 * title with its category title. It then keeps the looper running and the window drawing for two
 * more seconds and writes a PNG of the whole window to target/screenshot.png.
 */
package calnevik.net.anfnews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import calnevik.net.anfnews.Model.ListViewItem;
import calnevik.net.anfnews.Model.NewsItem;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: `mvn test -Dtest=Start` launches the app under Robolectric against the news API
 * stand-in, prints the rows it shows and saves a screenshot to target/screenshot.png.
 */
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            NewsItem item = ((ListViewItem) list.getAdapter().getItem(i)).getNewsItem();
            // getCategory is dereferenced here; LoadTest shows that the one article without a
            // category is left out of the list.
            System.out.println(item.getTitle() + " | " + item.getCategory().getTitle());
        }
        long end = System.currentTimeMillis() + 2000;
        // Two wall-clock seconds of looper time and drawing let pending work reach the screen
        // before the capture.
        waitFor(() -> System.currentTimeMillis() > end);
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
