/*
 * Base screen that shows the items of one parent id, split into category tabs inside a ViewPager.
 * Subclasses supply the content stream, the grouping into TabContent pages, the page fragments and
 * the title. On resume it refills the adapter whenever the content map emits an entry for the
 * parent id, and tints the tab indicator with the current station colour. Page selection and the
 * current item ids are republished through subjects so hosted fragments can follow them.
 */
package sg.vallavio.laylio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import sg.vallavio.Tuple2;
import sg.vallavio.config.Colour;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio.tracking.TrackerFactory;
import sg.vallavio.tracking.AbstractTracker;

public abstract class CategorizedContentLandingActivity<T extends Identifiable> extends ToolbarActivityWithSubscriptions {

    /**
     * 204 of 255 gives the tab underline 80% opacity.
     */
    private static final int TAB_UNDERLINE_ALPHA = 204;

    private TextView title;
    private ViewPager categoryPager;
    private ContentCategoryPageAdapter categoryPageAdapter;
    /**
     * Read once in onCreate from the launching intent; it selects which entry of each content map
     * is shown.
     */
    private String itemId;
    private TabLayout tabLayout;
    private AbstractTracker tracker;
    private BehaviorSubject<Integer> viewPagerIndexSubject;
    private BehaviorSubject<List<String>> itemIdsSubject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_tab_layout);
        title = findViewById(R.id.contentlist_title);

        tracker = new TrackerFactory().getTracker(this);
        itemId = getIntent().getStringExtra("selected_item_parent_id");

        // Seeded with 0, so a subscriber receives the first page index at once, before any swipe.
        viewPagerIndexSubject = BehaviorSubject.create(0);
        // Has no initial value, so subscribers get nothing until the first matching content
        // emission fills the adapter.
        itemIdsSubject = BehaviorSubject.create();

        // The factory routes fragment creation to the abstract hooks getContentTabFragment and
        // getDetailFragment.
        categoryPageAdapter = new ContentCategoryPageAdapter(getSupportFragmentManager(), itemId, centerContentInside(), new ContentTabFragmentFactory() {
            @Override
            public ContentTabFragment createFragment() {
                return getContentTabFragment();
            }

            @Override
            public Fragment createDetailFragment() {
                return getDetailFragment();
            }
        });
        categoryPager = findViewById(R.id.content_pager);
        categoryPager.setAdapter(categoryPageAdapter);
        // The listener is attached before any content arrives, so no selection change is missed.
        onViewPageSelected();
        tabLayout = findViewById(R.id.tabs);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set on every resume, so a subclass title that changes between visits is
        // refreshed.
        title.setText(getContentTitle());

        // productWithStationsObs comes from the superclass; each emission retints the tab
        // indicator.
        addSubscriptions(productWithStationsObs.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Product, Station>>() {
            @Override
            public void onNext(Tuple2<Product, Station> productStationPair) {
                // Color the category tabs according to the station color
                Colour primaryColor = getPrimaryColor(productStationPair.getA(), productStationPair.getB());
                tabLayout.setSelectedTabIndicatorColor(Color.argb(TAB_UNDERLINE_ALPHA, primaryColor.getR(), primaryColor.getG(), primaryColor.getB()));
            }
        }));

        addSubscriptions(getContentObservable().subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<T>>>() {
            @Override
            public void onNext(Map<String, List<T>> itemCollectionByParentId) {
                // Emissions without the parent id are ignored and leave the current tabs as they
                // are.
                if (itemCollectionByParentId.containsKey(itemId)) {
                    List<T> items = itemCollectionByParentId.get(itemId);

                    List<TabContent> contentByCategory = groupContentByCategory(items);
                    categoryPageAdapter.updateItems(contentByCategory);

                    // Published after updateItems, so subscribers see ids that match the new
                    // pages.
                    itemIdsSubject.onNext(categoryPageAdapter.getItemIds());

                    // Binding again after the update lets the tab strip rebuild its tabs from the
                    // adapter's new pages.
                    tabLayout.setupWithViewPager(categoryPager);

                    // Zero or one category hides the strip, for example one TabContent gives GONE,
                    // while two give VISIBLE.
                    if (contentByCategory.size() < 2) {
                        tabLayout.setVisibility(View.GONE);
                    } else {
                        tabLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }));
    }

    public String getItemId() {
        return itemId;
    }

    public Observable<Integer> getViewPagerIndexObs() {
        return viewPagerIndexSubject;
    }

    public Observable<List<String>> getItemIdsObs() {
        return itemIdsSubject;
    }

    private void onViewPageSelected() {

        categoryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Emits only on selection changes; scroll callbacks do nothing.
                viewPagerIndexSubject.onNext(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public AbstractTracker getTracker() {
        return tracker;
    }

    public abstract boolean centerContentInside();

    protected abstract ContentTabFragment getContentTabFragment();

    protected abstract Fragment getDetailFragment();

    protected abstract String[] getCategoriesForItem(T t);

    protected abstract List<TabContent> groupContentByCategory(List<T> items);

    protected abstract String getContentTitle();

    protected abstract Observable<Map<String, List<T>>> getContentObservable();

}
