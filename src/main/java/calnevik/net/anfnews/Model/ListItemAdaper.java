/*
 * Binds an array of ListViewItem entries to list rows, building a BreakingNewsView for
 * TYPE_BREAKING entries and a ListNewsView for TYPE_NORMAL ones. Recycled rows are re-bound to the
 * news item at the new position. Each row view gets this adapter as its callback, and clicks come
 * back through newsItemClicked, which passes them on to the NewsInterface observer given at
 * construction. getViewTypeCount and getItemViewType tell the list which pool to recycle from, so
 * a recycled row always has its position's type.
 */
package calnevik.net.anfnews.Model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import calnevik.net.anfnews.BreakingNewsView;
import calnevik.net.anfnews.ListNewsView;
import calnevik.net.anfnews.NewsItemView;

public class ListItemAdaper extends ArrayAdapter implements BreakingNewsView.BreakingNewsInterface, NewsItemView.NewsItemInterface,ListNewsView.ListNewsInterface {

    public static final int TYPE_BREAKING = 0;
    public static final int TYPE_NORMAL = 1;
    private ListViewItem[] objects;
    private NewsInterface observer;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
       // The type comes from the ListViewItem itself, so one array can mix breaking and normal
       // rows.
       return objects[position].getType();
    }

    public ListItemAdaper(Context context, int resource, ListViewItem[] objects,NewsInterface obs) {
        super(context, resource, objects);
        // The adapter keeps its own reference so getView and getItemViewType can index items by
        // position.
        this.objects = objects;
        this.observer = obs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ListViewItem listViewItem = objects[position];
        int listViewItemType = getItemViewType(position);

        if (row == null) {
            if (listViewItemType == TYPE_BREAKING) {
              row  = new BreakingNewsView(this.getContext());
                ((BreakingNewsView) row).adaptToNewsItem(listViewItem.getNewsItem(),this);
                // The tag records the item the row was built for, and the recycle branch reads its
                // type to pick the cast.
                row.setTag(listViewItem);
            } else if (listViewItemType == TYPE_NORMAL) {
                row  = new ListNewsView(this.getContext());
                ((ListNewsView) row).adaptToNewsItem(listViewItem.getNewsItem(),this);
                row.setTag(listViewItem);
            }

        } else {
            // the tag holds the item the recycled view was first built for
            ListViewItem taggedItem = (ListViewItem) row.getTag();
            // The list recycles only within one view type, so the tagged type equals this
            // position's type and the cast matches the row's class.
            if (taggedItem.getType() == TYPE_BREAKING) {
                ((BreakingNewsView) row).adaptToNewsItem(listViewItem.getNewsItem(),this);
            } else if (taggedItem.getType() == TYPE_NORMAL) {
                ((ListNewsView) row).adaptToNewsItem(listViewItem.getNewsItem(),this);
            }    }

                return row;
    }

    @Override
    public void newsItemClicked(NewsItem item) {
        // Clicks from either row class end up here and go straight to the observer.
        observer.newsItemClicked(item);
    }

    @Override
    public void newsItemClose() {

    }

    public  interface  NewsInterface {
        void newsItemClicked(NewsItem item);
    }
}
