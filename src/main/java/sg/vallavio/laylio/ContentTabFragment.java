/*
 * Shows the titles of one tab's albums in a list. Tapping a title hides the list and adds that
 * album's detail fragment into the tab's frame through the child fragment manager, so the detail
 * is shown inside this page.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.config.photos.PhotoAlbum;

/**
 * Lists the albums of one page. A tapped album is shown in the detail fragment in its place.
 */
public class ContentTabFragment extends Fragment {
    private TabContent tabContent;
    private ContentTabFragmentFactory factory;
    private boolean centerContentInside;

    /**
     * Must run before the view is created, because onCreateView reads all three fields; the pager
     * adapter calls it right after creating the fragment.
     */
    void setContent(TabContent tabContent, ContentTabFragmentFactory factory, boolean centerContentInside) {
        this.tabContent = tabContent;
        this.factory = factory;
        this.centerContentInside = centerContentInside;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_tab_fragment_layout, container, false);
        final ListView contentList = view.findViewById(R.id.content_list);
        // Albums and titles share indexes, so a tapped position picks the matching album.
        final List<PhotoAlbum> albums = tabContent.getItems();
        List<String> titles = new ArrayList<>();
        for (PhotoAlbum album : albums) {
            titles.add(album.getTitle());
        }
        contentList.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The factory must return a PhotoAlbumDetailFragment here, or the cast throws
                // ClassCastException.
                PhotoAlbumDetailFragment detailFragment = (PhotoAlbumDetailFragment) factory.createDetailFragment();
                detailFragment.setAlbum(albums.get(position), centerContentInside);
                // The list is only hidden, not removed, and it keeps its adapter while the detail
                // fills the frame.
                contentList.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().add(R.id.content_tab_frame, detailFragment).commit();
            }
        });
        return view;
    }
}
