/*
 * Shows one news item as a list row: a thumbnail, a bold title, a date line, and video and gallery
 * badges. `init` inflates the row once, and `adaptToNewsItem` fills it for an item and stores the
 * observer that `onClick` reports taps to. The date line shows only the time and the category for
 * items from today, and only a short locale date otherwise.
 */
package calnevik.net.anfnews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnevik.net.anfnews.Model.NewsItem;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ListNewsView extends RelativeLayout implements View.OnClickListener{

    private NewsItem item;
    private TextView titleView, dateView;
    private ImageView imageView, imageViewVideo, imageViewGallery;
    /**
     * Set once in each constructor before `init` runs, because `init` needs it.
     */
    private final LayoutInflater mInflater;
    ListNewsInterface observer;

    View topView;

    public ListNewsView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ListNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ListNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void init() {
        // With attachToRoot true the inflated root is this view, so every lookup below searches
        // this row.
        View v = mInflater.inflate(R.layout.title_news_view,
                this, true);
        dateView = (TextView)v.findViewById(R.id.title_dateView);
        titleView = (TextView)v.findViewById(R.id.title_titleView);
        imageView = (ImageView)v.findViewById(R.id.title_imageView);
        imageViewVideo = (ImageView)v.findViewById(R.id.imageViewVideo);
        imageViewGallery = (ImageView)v.findViewById(R.id.imageViewGallery);


        imageView.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }


    public void adaptToNewsItem(NewsItem ni, ListNewsInterface i) {
        this.item = ni;
        this.observer = i;


        Picasso picasso = Picasso.with(getContext());
        // The first multimedia URL is loaded, or null when the list is empty. On a failed load the
        // title text is turned black, and a successful load does nothing extra.
        picasso.load(item.getMultimediaContent().isEmpty() ? null : item.getMultimediaContent().get(0)).into(imageView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                titleView.setTextColor(getResources().getColor(android.R.color.black));
            }

        });

        // Both fonts are read from the assets on each bind.
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSans-Bold.ttf");
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSans.ttf");

        dateView.setTypeface(regularFont);
        titleView.setTypeface(boldFont);
        titleView.setText(ni.getTitle());
        Calendar date = ni.getDate();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        Calendar today = Calendar.getInstance();
        // "Today" means the same year and the same day-of-year as the device clock. For example,
        // an item from today at 09:05 shows "09:05 | " followed by the category title. An item
        // from yesterday shows only the short locale date, with no category.
        if(date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            // Show time if is same day
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String shortTimeStr = sdf.format(date.getTime());
            dateView.setText(shortTimeStr + " | " + ni.getCategory().getTitle());
        }
        else
            dateView.setText(dateFormat.format(date.getTime()));



        // The video badge shows when the content contains an iframe tag. The gallery badge shows
        // when the photos list is non-empty. Both use INVISIBLE so the row keeps its shape.
        if(ni.getContent().contains("<iframe")) {
            imageViewVideo.setVisibility(VISIBLE);
        }
        else {
            imageViewVideo.setVisibility(INVISIBLE);
        }

        if(ni.getPhotosArray() != null && ni.getPhotosArray().size() > 0) {
            imageViewGallery.setVisibility(VISIBLE);
        }
        else {
            imageViewGallery.setVisibility(INVISIBLE);
        }

    }


    @Override
    public void onClick(View view) {
        // Reports the bound item to the observer set in `adaptToNewsItem`.
        observer.newsItemClicked(item);
    }

    public interface ListNewsInterface
    {
        public void newsItemClicked(NewsItem ni);
    }

}
