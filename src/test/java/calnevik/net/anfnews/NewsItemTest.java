/*
 * Parses NewsItem from a JSON feed entry built by news(date) and checks the fields, the conversion
 * of the Istanbul time, the category, the picture and the photos. It also checks that parsing
 * stops at the first missing field, and how a ListNewsView row formats the date for today and for
 * earlier days.
 */
package calnevik.net.anfnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import calnevik.net.anfnews.Model.NewsItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsItemTest {

    static JSONObject news(String date) throws Exception {
        // The single-quoted keys are accepted by org.json's lenient parser. The date is a
        // wall-clock time with six fraction digits and a named zone, and both photos carry a
        // resolution.
        return new JSONObject("{'id': '7', 'title': 'T', 'slug': 's', 'lead': 'L', 'body': '<p>B</p>', 'writer': 'W',"
                + " 'location': 'X', 'publishOn': {'date': '" + date + "', 'timezone': 'Europe/Istanbul'},"
                + " 'category': {'id': 3, 'slug': 'kultur', 'name': 'Kultur'}, 'image_url': 'http://i/0.png',"
                + " 'photos': [{'id': '1', 'url_preview': 'http://i/1.png', 'resolution': '9x9'},"
                + " {'id': '2', 'url_preview': 'http://i/2.png', 'resolution': '9x9'}]}");
    }

    @Test
    public void parsesFieldsDateCategoryPictureAndPhotos() throws Exception {
        NewsItem item = new NewsItem(news("2020-03-01 10:30:00.000000"));
        // The id is given as a string in the feed and is read back as the number 7.
        assertEquals(7, item.getId());
        assertEquals(Arrays.asList("T", "s", "L", "<p>B</p>", "W", "X"),
                Arrays.asList(item.getTitle(), item.getSlug(), item.getLead(), item.getContent(), item.getAuthor(), item.getLocation()));
        // 10:30 in Istanbul is 07:30 UTC
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(utc.parse("2020-03-01 07:30").getTime(), item.getDate().getTimeInMillis());
        assertEquals("kultur", item.getCategory().getSlug());
        assertEquals("Kultur", item.getCategory().getTitle());
        assertEquals(3, item.getCategory().getCategoryId());
        // image_url becomes the single entry of the multimedia list, and each photo's url_preview
        // becomes an entry in the photos array, in order.
        assertEquals(Arrays.asList("http://i/0.png"), item.getMultimediaContent());
        assertEquals(Arrays.asList("http://i/1.png", "http://i/2.png"), item.getPhotosArray());
    }

    @Test
    public void aMissingFieldEndsParsingThere() throws Exception {
        JSONObject noId = news("2020-03-01 10:30:00.000000");
        // With no id, nothing after it is parsed: title and category stay null and the multimedia
        // list is empty rather than null.
        noId.remove("id");
        NewsItem item = new NewsItem(noId);
        assertNull(item.getTitle());
        assertNull(item.getCategory());
        assertTrue(item.getMultimediaContent().isEmpty());

        JSONObject noPhotos = news("2020-03-01 10:30:00.000000");
        // With no photos, the fields before them are kept and the photos array stays null.
        noPhotos.remove("photos");
        item = new NewsItem(noPhotos);
        assertEquals(Arrays.asList("http://i/0.png"), item.getMultimediaContent());
        assertNull(item.getPhotosArray());

        JSONObject photoWithoutResolution = news("2020-03-01 10:30:00.000000");
        // A photo without resolution ends photo parsing there, so only the first photo's URL is
        // kept.
        photoWithoutResolution.getJSONArray("photos").getJSONObject(1).remove("resolution");
        assertEquals(Arrays.asList("http://i/1.png"), new NewsItem(photoWithoutResolution).getPhotosArray());
    }

    @Test
    public void listRowShowsTimeAndCategoryForTodayElseTheDate() throws Exception {
        // Writes the moment in the feed's own form and zone, so it parses back to the same minute.
        SimpleDateFormat istanbul = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'.000000'");
        istanbul.setTimeZone(TimeZone.getTimeZone("Europe/Istanbul"));
        Date now = new Date();
        ListNewsView row = new ListNewsView(RuntimeEnvironment.getApplication());
        row.adaptToNewsItem(new NewsItem(news(istanbul.format(now))), null);
        TextView date = (TextView) row.findViewById(R.id.title_dateView);
        // For an article from today the row shows the local HH:mm, a bar and the category title.
        assertEquals(new SimpleDateFormat("HH:mm").format(now) + " | Kultur", date.getText().toString());

        Calendar before = Calendar.getInstance();
        // Three days back is never today, so the row shows only the short local date, with no
        // category.
        before.add(Calendar.DAY_OF_YEAR, -3);
        row.adaptToNewsItem(new NewsItem(news(istanbul.format(before.getTime()))), null);
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(before.getTime()), date.getText().toString());
    }
}
