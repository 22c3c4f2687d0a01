/*
 * Feeds a view pager one ContentTabFragment per TabContent. Each fragment is built through the
 * factory and handed its content and the centering flag. updateItems swaps the whole list and
 * notifies the pager, and because every fragment reports no fixed position, all pages are rebuilt.
 */
package sg.vallavio.laylio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per category of the items under one parent id, titled with the category.
 */
public class ContentCategoryPageAdapter extends FragmentStatePagerAdapter {
    private final boolean centerContentInside;
    private final ContentTabFragmentFactory factory;
    private List<TabContent> items = new ArrayList<>();

    public ContentCategoryPageAdapter(FragmentManager fragmentManager, String parentItemId, boolean centerContentInside, ContentTabFragmentFactory factory) {
        super(fragmentManager);
        this.centerContentInside = centerContentInside;
        this.factory = factory;
    }

    /**
     * The list is stored by reference, without a copy; getCount, the titles and every page
     * fragment read from it.
     */
    public void updateItems(List<TabContent> contentByCategory) {
        items = contentByCategory;
        notifyDataSetChanged();
    }

    /**
     * One id per page: the page's title.
     */
    public List<String> getItemIds() {
        // Titles serve as ids, so two categories with the same title give the same id.
        List<String> ids = new ArrayList<>();
        for (TabContent tabContent : items) {
            ids.add(tabContent.getTitle());
        }
        return ids;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment on each call; FragmentStatePagerAdapter calls this only for pages it
        // does not already hold.
        ContentTabFragment fragment = factory.createFragment();
        fragment.setContent(items.get(position), factory, centerContentInside);
        return fragment;
    }

    /**
     * Pages are rebuilt whenever the items are replaced.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}
