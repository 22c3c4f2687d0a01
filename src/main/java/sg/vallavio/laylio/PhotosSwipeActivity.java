/*
 * Shows the photos of one album as swipeable pages, with previous and next buttons and a title bar
 * tinted to match the product or the playing station. onCreate finds the views and builds the
 * album and click streams, in that order, because the click streams wrap the buttons that
 * initViews finds. Each onResume subscribes: the first matching album fills the adapter and jumps
 * to the position passed in the intent, button clicks move one clamped step, and a combined
 * product and station stream colours the title. A page-change listener reports every page change
 * to the tracker and swaps the chevron images.
 */
package sg.vallavio.laylio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;

import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.Photo;
import sg.vallavio.config.photos.PhotoAlbum;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public class PhotosSwipeActivity extends ToolbarActivityWithSubscriptions {
    /**
     * Starting page read from the intent on every resume; it also seeds the page listener's
     * lastPosition.
     */
    private int selectedPosition;
    private ViewPager viewPager;
    private ImagePagerAdapter imagePagerAdapter;
    private TextView title;
    private ImageButton previousPhotoBtn;
    private ImageButton nextPhotoBtn;
    /**
     * Emits the album whose id equals the "selected_item" extra; it is built once in onCreate but
     * subscribed again on each resume.
     */
    private Observable<PhotoAlbum> photoAlbumsObservable;
    private Observable<View> previousPhotoBtnClickObservable;
    private Observable<View> nextPhotoBtnClickObservable;
    private AbstractTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new TrackerFactory().getTracker(this);
        setContentView(R.layout.photos_swipe_layout);
        initViews();
        initObservables();
    }

    private void initViews() {
        viewPager = findViewById(R.id.photos_view_pager);
        title = findViewById(R.id.photoalbum_title);
        // The adapter starts with an empty list so the pager can be attached before any data
        // arrives; the album title comes only from the intent extra, not from the loaded album.
        imagePagerAdapter = new ImagePagerAdapter(getApplicationContext(), new ArrayList<Photo>(), getIntent().getStringExtra("selected_photo_album_title"));
        viewPager.setAdapter(imagePagerAdapter);
        previousPhotoBtn = findViewById(R.id.previous_photo_btn);
        nextPhotoBtn = findViewById(R.id.next_photo_btn);
    }

    private void initObservables() {
        String authority = getResources().getString(R.string.contentprovider_authority);
        final String itemId = getIntent().getStringExtra("selected_item");
        // Each loader result is a map of album lists; map scans every list for the id and yields
        // null when nothing matches, which the filter drops, so a result without the album emits
        // nothing.
        photoAlbumsObservable = new PhotoAlbumsObservable(authority).create(this, getSupportLoaderManager())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Map<String, List<PhotoAlbum>>, PhotoAlbum>() {

                    @Override
                    public PhotoAlbum call(Map<String, List<PhotoAlbum>> categoryMap) {
                        for (List<PhotoAlbum> photoAlbums : categoryMap.values())
                            for (PhotoAlbum photoAlbum : photoAlbums) {
                                if (photoAlbum.getId().equals(itemId)) {
                                    return photoAlbum;
                                }
                            }
                        return null;
                    }
                })
                .filter(new NonNullFilter());
        previousPhotoBtnClickObservable = ObservableOps.clicks(previousPhotoBtn);
        nextPhotoBtnClickObservable = ObservableOps.clicks(nextPhotoBtn);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Intent extras are re-read on each resume, so a resume returns the pager to the
        // originally chosen page once the album arrives; both default to 0.
        selectedPosition = getIntent().getIntExtra("selected_position", 0);
        // This size drives only the chevron tinting, never the adapter count or clamping.
        final int content_list_size = getIntent().getIntExtra("content_list_size", 0);
        // first() takes one matching album per resume, so later loader results do not reset the
        // adapter or the current page.
        addSubscriptions(photoAlbumsObservable.first()
                .subscribe(new CrashlyticsLoggingSubscriber<PhotoAlbum>() {

                    @Override
                    public void onNext(PhotoAlbum photoAlbum) {
                        title.setText(getResources().getString(R.string.photos_label));
                        imagePagerAdapter.setPhotos(photoAlbum.getPhotos());
                        // Set after setPhotos because a ViewPager ignores setCurrentItem while its
                        // adapter is empty.
                        viewPager.setCurrentItem(selectedPosition);
                        tracker.trackPhotoView("", imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(selectedPosition).getTitle(), " ", " ");
                        setChevronButtonsImageResouce(selectedPosition, content_list_size);
                    }

                }));
        addSubscriptions(previousPhotoBtnClickObservable
                .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View view) {
                        // Before the album loads there is no photo to move to.
                        if (imagePagerAdapter.getCount() == 0) return;
                        // Tracks the target photo before moving; at page 0, getItem(-1) returns 0,
                        // so the current photo is tracked again and the pager stays put.
                        tracker.trackPhotoView("", imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(getItem(-1)).getTitle(), " ", " ");
                        viewPager.setCurrentItem(getItem(-1), true);
                        // Reads the pager after the move so the chevrons reflect the clamped
                        // position.
                        setChevronButtonsImageResouce(viewPager.getCurrentItem(), content_list_size);
                    }
                }));
        addSubscriptions(nextPhotoBtnClickObservable
                .subscribe(new CrashlyticsLoggingSubscriber<View>() {
                    @Override
                    public void onNext(View view) {
                        if (imagePagerAdapter.getCount() == 0) return;
                        tracker.trackPhotoView("", imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(getItem(+1)).getTitle(), " ", " ");
                        viewPager.setCurrentItem(getItem(+1), true);
                        setChevronButtonsImageResouce(viewPager.getCurrentItem(), content_list_size);
                    }
                }));
        // combineLatest emits once both streams have emitted and again whenever either emits, so
        // the title colour follows product or station changes.
        addSubscriptions(Observable.combineLatest(getProductObservable(), getSelectedItemWithStationObs(), new Func2<Product, Tuple2<SelectedItem, List<Station>>, Tuple2<Product, Tuple2<SelectedItem, List<Station>>>>() {
                @Override
                public Tuple2<Product, Tuple2<SelectedItem, List<Station>>> call(Product product, Tuple2<SelectedItem, List<Station>> selectedItemListTuple2) {
                    return new Tuple2<>(product, selectedItemListTuple2);
                }
                }).subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Tuple2<SelectedItem, List<Station>>>>(){
                    @Override
                    public void onNext(Tuple2<Product, Tuple2<SelectedItem, List<Station>>> tuple2) {
                        Product product = tuple2.getA();
                        String currentlyPlayingStationId = tuple2.getB().getA().getPlayingStationId();
                        List<Station> stations = tuple2.getB().getB();
                        // An empty playing-station id means nothing is playing, so the product's
                        // primary colour is used; the alpha comes from the titlebar_opacity
                        // integer resource.
                        if (currentlyPlayingStationId.isEmpty()) {
                            Colour appColor = product.getColours().getPrimary();
                            title.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.titlebar_opacity), appColor.getR(), appColor.getG(), appColor.getB()));
                        }
                        else{
                            // If no station id matches, the background keeps whatever colour it
                            // had.
                            for (Station station : stations) {
                                if (station.getId().equals(currentlyPlayingStationId)) {
                                    Colour stationColor = station.getColours().getPrimary();
                                    title.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.titlebar_opacity), stationColor.getR(), stationColor.getG(), stationColor.getB()));
                                }
                            }
                        }
                    }
        }));
        // The listener takes content_list_size from this resume, so it stays consistent with the
        // button handlers.
        setChevronButtonsImageResourceOnPageChanged(content_list_size);
    }

    private void setChevronButtonsImageResourceOnPageChanged(final int content_list_size) {
        // Replaces the listener of an earlier resume.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Initialised from the resume's starting page, so the first swipe is compared with the
            // page the album opened on.
            private int lastPosition = selectedPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Equal positions report neither direction; only the index call below runs.
                if (lastPosition > position)
                    tracker.trackPreviousPhotoView(imagePagerAdapter.getAlbumTitle(), imagePagerAdapter.getPhoto(position).getTitle());
                else if (lastPosition < position)
                    tracker.trackNextPhotoView(imagePagerAdapter.getAlbumTitle(), imagePagerAdapter.getPhoto(position).getTitle());
                tracker.trackIndexOfPhotoView(imagePagerAdapter.albumTitle, imagePagerAdapter.getPhoto(position).getTitle(), viewPager.getCurrentItem());
                // Runs for swipes and button moves alike, so the chevrons stay correct either way.
                setChevronButtonsImageResouce(position, content_list_size);
                lastPosition = position;
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Builds one ImageView per page and loads its photo through Picasso; the returned view is
     * itself the page key checked by isViewFromObject.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private String albumTitle;
        private Context context;
        private List<Photo> photos;

        public ImagePagerAdapter(Context context, List<Photo> photos, String albumTitle) {
            this.context = context;
            this.photos = photos;
            this.albumTitle = albumTitle;
        }

        /**
         * Replaces the list reference rather than copying it; notifyDataSetChanged makes the pager
         * re-read getCount and rebuild pages.
         */
        public synchronized void setPhotos(List<Photo> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

        public String getAlbumTitle() {
            return albumTitle;
        }

        /**
         * Throws on a position outside the list, so callers pass clamped or pager-supplied
         * positions.
         */
        public synchronized Photo getPhoto(int position) {
            return photos.get(position);
        }

        @Override
        public synchronized int getCount() {
            return photos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because instantiateItem only ever returns ImageViews.
            container.removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final ImageView imageView = new ImageView(context);
            // Picasso fills the view asynchronously, so the page shows empty until the image
            // arrives.
            Picasso.with(context).load(getPhoto(position).getImage()).into(imageView);
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Tints the left chevron on the first page and the right one on the last; for example, with
     * content_list_size 5, position 4 tints right and position 2 tints neither. With size 1,
     * position 0 takes the first branch, so the right chevron stays untinted.
     */
    private void setChevronButtonsImageResouce(int position, int content_list_size) {
        if (position == 0) {
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left_tint);
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right);
        } else if (position == content_list_size - 1) {
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right_tint);
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left);
        } else {
            previousPhotoBtn.setImageResource(R.drawable.common__btn_chevron_left);
            nextPhotoBtn.setImageResource(R.drawable.common__btn_chevron_right);
        }
    }

    // Clamps the current item plus the given offset to the adapter's range
    private int getItem(int offset) {
        // Example with 5 photos: current 4 plus 1 gives 5, which is at least 5, so 4 is returned;
        // current 0 minus 1 gives 0. With an empty adapter, current 0 plus 1 returns -1, which is
        // why the click handlers return early on a zero count.
        int count = viewPager.getAdapter().getCount();
        if ((viewPager.getCurrentItem() + offset) >= count)
            return count - 1;
        else if ((viewPager.getCurrentItem() + offset) < 0)
            return 0;
        return viewPager.getCurrentItem() + offset;
    }

    @Override
    public int getTitleTextViewId() {
        // Same view as the title field, which this class also fills with text and colours.
        return R.id.photoalbum_title;
    }

    @Override
    public int getBackgroundImageViewId() {
        return -1;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
}
