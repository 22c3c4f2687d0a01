/*
 * Supplies the categorized landing screen with photo albums: the loader observable, a grouping of
 * albums into one tab per category, the page and detail fragments, and the screen's title and view
 * ids.
 */
package sg.vallavio.laylio;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.config.listeners.PhotoAlbumsObservable;
import sg.vallavio.config.photos.PhotoAlbum;

/**
 * The photo albums under one parent id, one tab per category.
 */
public class PhotoAlbumsLandingActivity extends CategorizedContentLandingActivity<PhotoAlbum> {

    @Override
    public boolean centerContentInside() {
        // Photos fill their grid cells and are cropped, rather than shown whole.
        return false;
    }

    @Override
    protected ContentTabFragment getContentTabFragment() {
        return new ContentTabFragment();
    }

    @Override
    protected Fragment getDetailFragment() {
        return new PhotoAlbumDetailFragment();
    }

    @Override
    protected String[] getCategoriesForItem(PhotoAlbum photoAlbum) {
        return photoAlbum.getCategories();
    }

    @Override
    protected List<TabContent> groupContentByCategory(List<PhotoAlbum> items) {
        // LinkedHashMap keeps categories in the order they are first met, and that order becomes
        // the tab order.
        Map<String, List<PhotoAlbum>> albumsByCategory = new LinkedHashMap<>();
        for (PhotoAlbum album : items) {
            // An album goes into every category it names. For example, album A with [x, y] and
            // album B with [y] give tabs x: [A] and y: [A, B]. An album with no categories appears
            // in no tab, and a category named twice adds the album twice.
            for (String category : getCategoriesForItem(album)) {
                if (!albumsByCategory.containsKey(category)) {
                    albumsByCategory.put(category, new ArrayList<PhotoAlbum>());
                }
                albumsByCategory.get(category).add(album);
            }
        }
        List<TabContent> tabs = new ArrayList<>();
        for (Map.Entry<String, List<PhotoAlbum>> category : albumsByCategory.entrySet()) {
            tabs.add(new TabContent(category.getKey(), category.getValue()));
        }
        return tabs;
    }

    @Override
    protected String getContentTitle() {
        return getString(R.string.photos_label);
    }

    @Override
    protected Observable<Map<String, List<PhotoAlbum>>> getContentObservable() {
        // A new loader-backed observable for this screen, read from the same authority the main
        // screen uses.
        return new PhotoAlbumsObservable(getString(R.string.contentprovider_authority)).create(this, getSupportLoaderManager());
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getTitleTextViewId() {
        return R.id.contentlist_title;
    }

    @Override
    public int getBackgroundImageViewId() {
        return R.id.background_img;
    }
}
