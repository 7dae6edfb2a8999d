/*
 * Shows a full article inside a WebView. `adaptToNewsItem` builds one HTML page from the item's
 * escaped title, lead, image URL and author, plus its raw content, loads that page, and installs a
 * client that handles every link itself. Touch handling keeps the WebView to vertical scrolling,
 * blocks multi-touch and long-press, and gives the close and share buttons a pressed tint.
 * `reload` rebuilds from the stored item and observer, so `adaptToNewsItem` must have run first.
 */
package calnevik.net.anfnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnevik.net.anfnews.Model.NewsItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NewsItemView extends RelativeLayout {

	WebView newsItem_textContent;
	ImageView newsItem_image;
	TextView newsItem_textTitle, newsItem_textAuthor, newsItem_textDate, newsItem_textLead, textViewOpenFull;
	NewsItem newsItem;

	private WebViewClient webClient;

	/**
	 * Holds the x position of the last ACTION_DOWN on the WebView. Later move, up and cancel
	 * events are pinned to this x.
	 */
	private float m_downX;


	private final LayoutInflater mInflater;
    private NewsItemInterface observer;

	public void reload() {

		// Rebuilds the whole page and a new WebViewClient from the stored item and observer.
		adaptToNewsItem(newsItem, observer);
	}

	public void clearWebView() {
		// Replaces the rendered article with an empty page.
		newsItem_textContent.loadUrl("about:blank");
	}


	public NewsItemView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		init();
	}

	public NewsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mInflater = LayoutInflater.from(context);

		init();
	}

	public NewsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		init();
	}
	
	public void init() {
		
		View v = mInflater.inflate(R.layout.news_item_view, this, true);
		
		newsItem_textContent = (WebView) v.findViewById(R.id.newsItem_textContent);
		// Sets both the normal and the fixed-width default font sizes to 12.
		newsItem_textContent.getSettings().setDefaultFontSize(12);
		newsItem_textContent.getSettings().setDefaultFixedFontSize(12);  

		newsItem_textContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		newsItem_textContent.setHorizontalScrollBarEnabled(false);
		// Events with two or more pointers are consumed here, so the WebView never sees them.
		// Single-pointer events return false so the WebView still handles them. Before that, move,
		// up and cancel events are moved back to the down x. For example, down at x=200 then a
		// move to x=350 reaches the WebView at x=200, so only vertical motion gets through.
		newsItem_textContent.setOnTouchListener(new OnTouchListener() {
	        
			@Override
	        public boolean onTouch(View v, MotionEvent event) {
	            boolean ret = false;
	            if (event.getPointerCount() > 1) {
	                // multi-touch event
	                return true;
	            }
	 
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                m_downX = event.getX();
	                ret = false;
	                break;
	 
	            case MotionEvent.ACTION_MOVE:
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP:
	                event.setLocation(m_downX, event.getY());
	                break;
	            }
	 
	            return ret;
	        }
	    });
		// Returning true consumes every long click, so the WebView's own long-press handling does
		// not run.
		newsItem_textContent.setOnLongClickListener(new OnLongClickListener() {
		    @Override
		    public boolean onLongClick(View v) {
		        return true;
		    }
		});
		
		ImageButton closeButton = (ImageButton)findViewById(R.id.closeButton);
		// On press the drawable gets a color filter. On release the observer's `newsItemClose` is
		// called, and then the code falls through into the cancel case to clear the filter.
		// Returning true makes this listener take every event for the button.
		closeButton.setOnTouchListener(new OnTouchListener() {
		
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				   case MotionEvent.ACTION_DOWN: {
				    ImageButton view = (ImageButton) v;
				    view.getDrawable().setColorFilter(0x30000000,
				      PorterDuff.Mode.SRC_ATOP);
				    v.invalidate();
				    break;
				   }
				   case MotionEvent.ACTION_UP:
				      observer.newsItemClose();
				   case MotionEvent.ACTION_CANCEL: {
				    ImageButton view = (ImageButton) v;
				    view.getDrawable().clearColorFilter();
				    view.invalidate();
				    break;
				   }
				}
				return true;
			}
		});
		
		ImageButton shareButton = (ImageButton)findViewById(R.id.shareButton);
		// Works the same way as the close button, except that release starts `shareNewsItem`
		// before the filter is cleared.
		shareButton.setOnTouchListener(new OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				   case MotionEvent.ACTION_DOWN: {
				    ImageButton view = (ImageButton) v;
				    view.getDrawable().setColorFilter(0x30000000,
				      PorterDuff.Mode.SRC_ATOP);
				    v.invalidate();
				    break;
				   }
				   case MotionEvent.ACTION_UP:
				      shareNewsItem();
				   case MotionEvent.ACTION_CANCEL: {
				    ImageButton view = (ImageButton) v;
				    view.getDrawable().clearColorFilter();
				    view.invalidate();
				    break;
				   }
				}
				return true;
			}
		});

	}

	/**
	 * Tints the button's background instead of its drawable. It returns false, so the view's
	 * normal press and click handling still runs after the tint.
	 */
	public static void buttonEffect(View button){
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0xe0000000,
                                PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

	private void shareNewsItem() {

        // The shared link is the server, then the category slug, then the item slug, joined by
        // "/". For example, server S with slugs "world" and "x" gives "S/world/x". It is sent as
        // plain text through a chooser titled with the item's title.
        String url = MainActivity.server + "/" + newsItem.getCategory().getSlug() +"/"+ newsItem.getSlug();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
        getContext().startActivity(Intent.createChooser(intent, newsItem.getTitle()));
    }

	public void adaptToNewsItem(NewsItem ni, NewsItemInterface i)
	{
		observer = i;
		newsItem = ni;

		Calendar newsDate = ni.getDate();
		// The meta line shows a MEDIUM locale date, then the time as HH:mm, then the author.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String shortTimeStr = sdf.format(newsDate.getTime());

		newsItem_textContent.getSettings().setJavaScriptEnabled(true);
		
		// The title, lead, image URL and author are HTML-escaped through `htmlText`.
		// `getContent()` is put into the page as raw HTML.
		String htmlPage = "";
		String titleHtml = htmlText(ni.getTitle());
		String leadHtml = htmlText(ni.getLead());
		// An item with no multimedia gets an image tag with an empty src.
		String imageHtml = ni.getMultimediaContent().isEmpty() ? "" : htmlText(ni.getMultimediaContent().get(0));
		String authorHtml = htmlText(ni.getAuthor());
		String fontFormat = "<style type='text/css'> body {line-height: 150%;  background-color: #ffffff;} @font-face { font-family: DroidSans; src: url('file:///android_asset/fonts/DroidSans.ttf');} p {color: #000000;font-family: DroidSans;}</style>";
		// The two pages differ only in the gallery link, an anchor with href VIEW.GALLERY. It is
		// added when the photos list is non-null and non-empty.
		if (ni.getPhotosArray() == null || ni.getPhotosArray().size() == 0) {

			htmlPage = "<!DOCTYPE html><html><head>" +
                fontFormat +
			"<title>Title</title><script type='text/javascript' async='async' src='https://platform.twitter.com/widgets.js' charset='utf-8'></script><meta name='viewport' content='width=device-width, initial-scale=1.0, shrink-to-fit=no'/><LINK href=\"iPhone.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>" +
					"<div style='width:100%; padding:0px; margin:0px;' id='myDiv'>" +
					"<h2>" + titleHtml + "</h2>" +
					"<h3>" + leadHtml + "</h3>" +
					"<img style='width:100%' src='" +  imageHtml + "' alt=''>" +
					"<div class='entry-meta'>" +
					dateFormat.format(newsDate.getTime()) + " " + shortTimeStr + " - " + authorHtml +
					"</div>" +
					"<div>" +
					ni.getContent() +
					"</div>" +
					"</div>" +
			"</body></html>";
		} else {
			htmlPage = "<!DOCTYPE html><html><head>" +
                    fontFormat +
			"<title>Title</title><script type='text/javascript' async='async' src='https://platform.twitter.com/widgets.js' charset='utf-8'></script><meta name='viewport' content='width=device-width, initial-scale=1.0, shrink-to-fit=no'/><LINK href=\"iPhone.css\" type=\"text/css\" rel=\"stylesheet\"/></head><body>" +
					"<div style='width:100%; padding:0px; margin:0px;' id='myDiv'>" +
					"<h2>" + titleHtml + "</h2>" +
					"<h3>" + leadHtml + "</h3>" +
					"<img style='width:100%' src='" +  imageHtml + "' alt=''>" +
					"<a class='button' href='VIEW.GALLERY'>" + htmlText(getContext().getString(R.string.show_gallery)) + "</a>" +
					"<div class='entry-meta'>" +
					dateFormat.format(newsDate.getTime()) + " " + shortTimeStr + " - " + authorHtml +
					"</div>" +
					"<div>" +
					ni.getContent() +
					"</div>" +
					"</div>" +
			"</body></html>";
		}

        // With this base URL, relative references such as iPhone.css resolve inside the app
        // assets.
        newsItem_textContent.loadDataWithBaseURL("file:///android_asset/", htmlPage, "text/html", "utf-8", "about:blank");
		// A new client is built on every bind. It reads the `newsItem` field when a link is
		// tapped, so it always uses the item bound last.
		webClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing VIEW.GALLERY opens `PhotoViewerActivity`, passing the photos
				// as a String array under "gallery". Every other URL goes to an ACTION_VIEW
				// intent. Returning true means the WebView itself never navigates.
				if(url.contains("VIEW.GALLERY")) {
					String[] photoUrls = newsItem.getPhotosArray().toArray(new String[newsItem.getPhotosArray().size()]);
					Bundle b = new Bundle();
					b.putStringArray("gallery", photoUrls);

					Intent i =new Intent(getContext(),PhotoViewerActivity.class);
					i.putExtras(b);

					getContext().startActivity(i);
				}
				else {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(browserIntent);
				}
				return true;
			}
		};
		newsItem_textContent.setWebViewClient(webClient);
	}

	private static String htmlText(String text) {
		// A null field shows as the text "null". Any other text gets its HTML special characters
		// escaped.
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}

    /**
     * Implemented by the host to handle a release on the close button.
     */
    public interface NewsItemInterface
	{
		public void newsItemClose();
	}

}
