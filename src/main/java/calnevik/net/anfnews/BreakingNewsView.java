/*
 * Shows one news item as a large headline card, built on a RelativeLayout. It inflates its own
 * layout, then fills it in `adaptToNewsItem`. That call loads the first multimedia image with
 * Picasso at the image view's measured size, shows video and gallery badges, and stores the
 * observer. `onMeasure` forces the card's height to 9/16 of its width. Taps on the image or title
 * go back to the observer, so `adaptToNewsItem` must run before the card can be tapped.
 */
package calnevik.net.anfnews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnevik.net.anfnews.Model.NewsItem;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BreakingNewsView extends RelativeLayout implements View.OnClickListener{

    private NewsItem item;
    private RelativeLayout bn_baseLayout;
    private TextView titleView, categoryView;
    private ImageView imageViewVideo, imageViewGallery;
    private ImageView imageView = null;
    private View rootView;
    /**
     * Set by `adaptToNewsItem` and called by `onClick`.
     */
    BreakingNewsInterface observer;
    ProgressBar progressBar;
    View topView;

    LayoutInflater mInflater;

    public BreakingNewsView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }


    public BreakingNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public BreakingNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Every constructor calls this after `mInflater` is set. Inflating with attachToRoot true
     * returns this view itself, so `v.findViewById` and the plain `findViewById` calls below
     * search the same tree.
     */
    public void init() {
        View v = mInflater.inflate(R.layout.breaking_news_view, this, true);
        titleView = (TextView)v.findViewById(R.id.bn_titleView);
        imageView = (ImageView)v.findViewById(R.id.bn_imageView);
        categoryView = (TextView)v.findViewById(R.id.bn_categoryView);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar2);
        // The spinner stays visible until the image load succeeds or fails, or until
        // `adaptToNewsItem` finds no image to load.
        progressBar.setVisibility(VISIBLE);
        bn_baseLayout = (RelativeLayout)v.findViewById(R.id.bn_baseLayout);
        topView = v.findViewById(R.id.topView);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSans-Bold.ttf");
        titleView.setTypeface(font);
        imageViewVideo = (ImageView)findViewById(R.id.imageViewVideo);
        imageViewGallery = (ImageView)findViewById(R.id.imageViewGallery);

        // Only the image and the title forward taps. The category text and the badges do not.
        imageView.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    public void adaptToNewsItem(final NewsItem ni, BreakingNewsInterface i) {
        this.item = ni;
        this.observer = i;

        // An image is loaded only when the list is non-null and non-empty and its first entry is
        // not the text "null" in any letter case. For example, ["null"] or an empty list skips
        // loading and hides the spinner at once.
        if(item.getMultimediaContent() != null && item.getMultimediaContent().size() > 0 && !item.getMultimediaContent().get(0).equalsIgnoreCase("null")){

            // This waits until the imageView is measured then loads image
            this.post(new Runnable() {
                @Override
                public void run() {
                    // `resize` uses these measured sizes so the decoded bitmap matches the view's
                    // pixel size rather than the photo's own size.
                    int w = imageView.getMeasuredWidth();
                    int h = imageView.getMeasuredHeight();
                    Picasso picasso = Picasso.with(getContext());
                    picasso.load(item.getMultimediaContent().get(0)).resize(w,h).noFade().into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                            progressBar.setVisibility(GONE);
                        }

                        @Override
                        public void onError() {

                            // On a failed load the title text turns black and the spinner is
                            // removed. On success only the spinner is removed.
                            titleView.setTextColor(getResources().getColor(android.R.color.black));
                            progressBar.setVisibility(GONE);
                        }


                    });

                }
            });

        }
        else {
            progressBar.setVisibility(GONE);
        }


        titleView.setText(ni.getTitle());
        // The item must have a category, because its title is read here.
        categoryView.setText(ni.getCategory().getTitle());

        // The video badge is shown when the article HTML contains an iframe tag. INVISIBLE rather
        // than GONE keeps the badge's space in the layout.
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
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The height is always 9/16 of the width from the spec, whatever the spec mode. For
        // example, a width of 1080 gives (int)607.5 = 607. Children were measured by `super` with
        // the original specs.
        double aspectRatioHeight = ((double)9/16);
        int calculatedHeight = (int)(originalWidth  * aspectRatioHeight);

        setMeasuredDimension(originalWidth, calculatedHeight);
    }


    @Override
    public void onClick(View view) {
        // Reports the bound item to the observer stored by `adaptToNewsItem`.
        observer.newsItemClicked(item);
    }

    /**
     * Implemented by whoever hosts the card, to react when its item is tapped.
     */
    public interface BreakingNewsInterface
    {
        public void newsItemClicked(NewsItem ni);
    }

}
