package sg.vallavio.laylio;

import java.util.List;

import sg.vallavio.config.photos.PhotoAlbum;

/**
 * One page of a categorized landing screen: the category's title and its albums.
 */
public class TabContent {
    private final String title;
    private final List<PhotoAlbum> items;

    public TabContent(String title, List<PhotoAlbum> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<PhotoAlbum> getItems() {
        return items;
    }
}
