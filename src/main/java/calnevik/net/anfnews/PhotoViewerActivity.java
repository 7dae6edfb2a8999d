/*
 * Shows the photo URLs from the launching intent's "gallery" extra one at a time in a single
 * ImageView. The current index starts at 0 and is saved and restored across recreation. Each photo
 * is loaded with Picasso, resized to the ImageView's current size, and fitted centerInside.
 * Previous and next move the index within bounds and reload the photo, and close finishes the
 * activity.
 */
package calnevik.net.anfnews;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PhotoViewerActivity extends Activity {

    /**
     * Stays within 0 to `photoUrls.length - 1` while the array is non-empty.
     */
    int currentIndex;
    private ImageView imageView;
    String[] photoUrls;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        // The launching intent must carry extras with a String array under "gallery".
        // `NewsItemView` provides it.
        photoUrls = getIntent().getExtras().getStringArray("gallery");
        // After recreation the photo saved by `onSaveInstanceState` is shown again instead of the
        // first one.
        currentIndex = savedInstanceState == null ? 0 : savedInstanceState.getInt("currentIndex");
        imageView = (ImageView)findViewById(R.id.imageView);

        buttonEffect(findViewById(R.id.buttonPrev));
        buttonEffect(findViewById(R.id.buttonNext));
        buttonEffect(findViewById(R.id.buttonClose));

        // The first photo is loaded only after layout, because `resize` needs the ImageView's real
        // width and height.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Only needed once, after the first layout pass
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // centerInside scales the whole photo to fit within those bounds without cropping.
                Picasso.with(getApplicationContext()).load(photoUrls[currentIndex])
                        .resize(imageView.getWidth(),imageView.getHeight()).centerInside()
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the index under the same "currentIndex" key that `onCreate` reads back.
        outState.putInt("currentIndex", currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Darkens the button's background while it is pressed and clears the tint on release or
     * cancel. Returning false lets the button's normal click handling still run.
     */
    public static void buttonEffect(View button){
        button.setOnTouchListener(new View.OnTouchListener() {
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

    public void onClose(View view) {
        finish();
    }

    /**
     * At the last photo this returns without reloading. For example, with 3 photos and the index
     * at 2, nothing changes.
     */
    public void onNext(View view) {
        if(currentIndex < photoUrls.length - 1) {
            currentIndex++;
        }
        else {
            return;
        }

        Picasso.with(getApplicationContext()).load(photoUrls[currentIndex])
                .resize(imageView.getWidth(),imageView.getHeight()).centerInside()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * At the first photo (index 0) this returns without reloading. Otherwise it steps back one and
     * loads that photo at the view's current size.
     */
    public void onPrevious(View view) {
        if(currentIndex > 0) {
            currentIndex--;
        }
        else {
            return;

        }

        Picasso.with(getApplicationContext()).load(photoUrls[currentIndex])
                .resize(imageView.getWidth(),imageView.getHeight()).centerInside()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }


}
