package calnevik.net.anfnews.Model;

/**
 * Pairs a NewsItem with its row type, ListItemAdaper.TYPE_BREAKING or TYPE_NORMAL.
 */
public class ListViewItem {
    private NewsItem newsItem;
    private int type;

    public ListViewItem(NewsItem text, int type) {
        this.newsItem = text;
        this.type = type;
    }



    public NewsItem getText() {
        return newsItem;
    }

    public void setText(NewsItem text) {
        this.newsItem = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
