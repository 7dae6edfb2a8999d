/*
 * Pairs a NewsItem with a view type constant, either TYPE_BREAKING or TYPE_NORMAL, which the
 * adapter reads to choose and recycle a row view.
 */
package calnevik.net.anfnews.Model;

public class ListViewItem {
    private NewsItem newsItem;
    private int type;

    public ListViewItem(NewsItem newsItem, int type) {
        this.newsItem = newsItem;
        this.type = type;
    }



    public NewsItem getNewsItem() {
        return newsItem;
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
