package calnevik.net.anfnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import calnevik.net.anfnews.Model.ListItemAdaper;
import calnevik.net.anfnews.Model.ListViewItem;
import calnevik.net.anfnews.Model.NewsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class LoadTest extends AppTest {

    static NewsItem item(MainActivity activity, int position) {
        return ((ListViewItem) list(activity).getAdapter().getItem(position)).getText();
    }

    static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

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
        HashSet<String> slugs = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            slugs.add(item(activity, i).getSlug());
            if (i > 0) {
                assertFalse(item(activity, i).getDate().after(item(activity, i - 1).getDate()));
            }
            assertEquals(i < 16 ? ListItemAdaper.TYPE_BREAKING : ListItemAdaper.TYPE_NORMAL, adapter.getItemViewType(i));
        }
        assertEquals(29, slugs.size());

        BreakingNewsView headline = (BreakingNewsView) adapter.getView(0, null, list(activity));
        assertEquals("Spring festival opens in the old town", ((TextView) headline.findViewById(R.id.bn_titleView)).getText().toString());
        assertEquals("Kurdistan", ((TextView) headline.findViewById(R.id.bn_categoryView)).getText().toString());
        ListNewsView row = (ListNewsView) adapter.getView(16, null, list(activity));
        assertEquals(item(activity, 16).getTitle(), ((TextView) row.findViewById(R.id.title_titleView)).getText().toString());
    }
}
