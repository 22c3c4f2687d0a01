package sg.vallavio.laylio;

import android.support.v4.app.Fragment;

/**
 * Makes the fragments of a categorized landing screen: one per page, and one for a tapped item.
 */
public interface ContentTabFragmentFactory {
    ContentTabFragment createFragment();

    Fragment createDetailFragment();
}
