/*
 * Holds one news article built from a JSON object: id, title, slug, lead, body, writer, location,
 * publish time, category and image URLs. The JSONObject constructor fills the fields in order
 * inside one try block. Any exception ends parsing and is swallowed, so every field after the
 * failing step keeps its default. multimediaContent is always a non-null list holding image_url
 * when that is non-empty. photosArray collects each photo's url_preview and stays null when photos
 * is missing or empty.
 */
package calnevik.net.anfnews.Model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsItem {
    String title;
    Calendar date;
    ArrayList<String> multimediaContent;
    String ingress;
    String author;
    String content;
    String location;
    String slug;
    long newsId;

    public NewsCAtegory getCategory() {
        return category;
    }

    NewsCAtegory category;

    public NewsItem(String jsonString) {
    }

    public String getTitle() {
        return title;
    }

    public Calendar getDate() {
        return date;
    }

    public ArrayList<String> getMultimediaContent() {
        return multimediaContent;
    }

    public String getLead() {
        return ingress;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }
    public String getSlug() {
        return slug;
    }
    /**
     * The stored long is narrowed to int, so only its low 32 bits survive.
     */
    public int getId() {
        return (int)newsId;
    }

    public String getLocation() {
        return location;
    }

    public NewsItem(JSONObject newsObject) {
        // The list is created before the try block so that it is non-null even when parsing fails.
        this.multimediaContent = new ArrayList<>();
        try {
            // optString yields an empty string for a missing id, which parseLong rejects, and that
            // leaves every later field unset.
            this.newsId = Long.parseLong(newsObject.optString("id"));
            this.title = newsObject.optString("title");
            this.slug = newsObject.optString("slug");
            this.ingress = newsObject.optString("lead");
            this.content = newsObject.optString("body");
            this.author = newsObject.optString("writer");
            this.location = newsObject.optString("location");
            // publishOn must hold a "yyyy-MM-dd HH:mm:ss" date and a timezone ID, and the date is
            // read in that zone. TimeZone.getTimeZone falls back to GMT for an ID it does not
            // know.
            JSONObject publishObject = newsObject.getJSONObject("publishOn");
            String dateString = publishObject.getString("date");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone(publishObject.getString("timezone")));

            Date result = df.parse(dateString);

            // The calendar uses the device's default zone but is set to the parsed instant.
            this.date = GregorianCalendar.getInstance();
            this.date.setTime(result);
            // The category object must supply id, slug and name, or parsing stops here with
            // category null.
            JSONObject categoryObject = newsObject.getJSONObject("category");
            long id = categoryObject.getLong("id");
            String slug = categoryObject.getString("slug");
            String name = categoryObject.getString("name");
            this.category = new NewsCAtegory(id,slug,name);

            // The image URL is added first, so when it is present it is element zero of
            // multimediaContent.
            if (newsObject.has("image_url") && newsObject.optString("image_url").length()>0 ) {
                this.multimediaContent.add(newsObject.optString("image_url"));
            }

            // getJSONArray throws when photos is absent, which leaves photosArray null.
            JSONArray photosObject =   newsObject.getJSONArray("photos");

            if (photosObject != null && photosObject.length()>0) {
                photosArray = new ArrayList<>();

                for (int i = 0; i<photosObject.length(); i++) {

                    // Each photo needs id, url_preview and resolution strings. A missing one ends
                    // the loop, keeping the previews already added.
                    JSONObject aPhoto = photosObject.getJSONObject(i);
                    String photoId = aPhoto.getString("id");
                    String url_preview = aPhoto.getString("url_preview");
                    String resolution = aPhoto.getString("resolution");
                    getPhotosArray().add(url_preview);
                }
            }

        } catch (Exception e) {

        }
    }

    private ArrayList<String> photosArray;

    /**
     * The result is null when no photos were parsed.
     */
    public ArrayList<String> getPhotosArray() {
        return photosArray;
    }
}
