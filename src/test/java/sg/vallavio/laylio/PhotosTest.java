/*
 * Robolectric tests of the photo album screens: the landing screen's category tabs, opening an
 * album's photo grid and then the swipe screen, the swipe screen's chevrons, and the title colour.
 * Albums are inserted as configuration rows whose photo URLs point at a per-test MockWebServer,
 * shut down after each test. landing and swipeScreen open an activity and settle it so loaders
 * have delivered before any assertion. The swipe screen is opened on album a at position 1 of 3,
 * the same extras the grid tap is shown to send.
 */
package sg.vallavio.laylio;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import sg.vallavio.config.stations.Station;
import sg.vallavio.service.PlayEvent;
import sg.vallavio.service.RadioactiveMusicService;
import sg.vallavio.service.RadioactiveServiceClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * Photo URLs are formed from this server, so any image the screens fetch comes from it.
     */
    private final MockWebServer photoServer = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        photoServer.shutdown();
    }

    /**
     * Photo i of album id is titled id+i and served at /id+i.png, so album a with 3 photos has a0,
     * a1 and a2; the categories become a JSON array.
     */
    private void insertAlbum(String parentId, String id, int photos, String... categories) throws Exception {
        JSONArray photoArray = new JSONArray();
        for (int i = 0; i < photos; i++) {
            photoArray.put(new JSONObject().put("title", id + i).put("image", photoServer.url("/" + id + i + ".png").toString()));
        }
        Screens.insertRow("photo_albums", parentId, new JSONObject().put("id", id).put("title", "Album " + id)
                .put("categories", new JSONArray(categories)).put("photos", photoArray));
    }

    /**
     * The parent id extra picks which inserted rows the landing screen lists.
     */
    private static PhotoAlbumsLandingActivity landing(String parentId) throws Exception {
        PhotoAlbumsLandingActivity activity = Robolectric.buildActivity(PhotoAlbumsLandingActivity.class,
                new Intent().putExtra("selected_item_parent_id", parentId)).setup().get();
        Screens.settle();
        return activity;
    }

    /**
     * Matches the extras the grid sends for photo 1 of album a's 3 photos.
     */
    private static PhotosSwipeActivity swipeScreen() throws Exception {
        PhotosSwipeActivity activity = Robolectric.buildActivity(PhotosSwipeActivity.class, new Intent()
                .putExtra("selected_item", "a").putExtra("selected_position", 1).putExtra("content_list_size", 3)).setup().get();
        Screens.settle();
        return activity;
    }

    private static int drawableOf(PhotosSwipeActivity activity, int buttonId) {
        // The resource id the button's drawable was created from, which tells tinted and plain
        // chevrons apart.
        return shadowOf(((ImageButton) activity.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    private static boolean placeholderShown(GridView photos, int cell) {
        // True while the cell still shows the placeholder drawable from resources.
        return shadowOf(((ImageView) photos.getChildAt(cell)).getDrawable()).getCreatedFromResId() == R.drawable.generic_img_image;
    }

    @Test
    public void landingShowsOneTabPerCategoryAndHidesTheStripForOne() throws Exception {
        insertAlbum("albums", "a", 1, "News");
        insertAlbum("albums", "b", 1, "Events", "News");
        insertAlbum("single", "c", 1, "News");
        TabLayout tabs = landing("albums").findViewById(R.id.tabs);
        // Albums a and b carry News and Events between them, giving 2 tabs; c sits under another
        // parent and is not counted.
        assertEquals(2, tabs.getTabCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // A parent whose only album has one category hides the tab strip altogether.
        assertEquals(View.GONE, ((TabLayout) landing("single").findViewById(R.id.tabs)).getVisibility());
    }

    @Test
    public void tappingAnAlbumThenAPhotoOpensTheSwipeScreenOnThatPhoto() throws Exception {
        // The placeholder's own PNG is served so decoding succeeds; a loaded photo is still told
        // apart because a drawable decoded from bytes has no resource id.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/generic_img_image.png"));
        // Every request, whatever its path, gets the same image.
        photoServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(new Buffer().write(png));
            }
        });
        insertAlbum("albums", "a", 3, "News");
        PhotoAlbumsLandingActivity activity = landing("albums");
        ListView albums = activity.findViewById(R.id.content_list);
        // Opening the first album shows its photos in the tab frame.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        Screens.settle();
        GridView photos = (GridView) ((ViewGroup) activity.findViewById(R.id.content_tab_frame)).getChildAt(1);
        assertEquals(3, photos.getCount());
        // every cell, the first included, shows its photo from the server instead of the placeholder
        for (int i = 0; i < 3; i++) {
            // Images load in the background, so each cell gets up to 20 settles before it must
            // have left the placeholder.
            for (int tries = 0; tries < 20 && placeholderShown(photos, i); tries++) {
                Screens.settle();
            }
            assertFalse("cell " + i, placeholderShown(photos, i));
        }
        photos.performItemClick(null, 1, 1);
        Intent swipe = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosSwipeActivity.class.getName(), swipe.getComponent().getClassName());
        assertEquals("a", swipe.getStringExtra("selected_item"));
        assertEquals("Album a", swipe.getStringExtra("selected_photo_album_title"));
        // Position and size come from the tap and from the album's 3 photos.
        assertEquals(1, swipe.getIntExtra("selected_position", -1));
        assertEquals(3, swipe.getIntExtra("content_list_size", -1));
    }

    @Test
    public void swipeScreenMovesThroughTheAlbumWithTheChevronTintedAtEitherEnd() throws Exception {
        insertAlbum("albums", "a", 3, "News");
        PhotosSwipeActivity activity = swipeScreen();
        ViewPager pager = activity.findViewById(R.id.photos_view_pager);
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.next_photo_btn).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Index 2 is the last of 3, so the next chevron turns to its tinted form.
        assertEquals(R.drawable.common__btn_chevron_right_tint, drawableOf(activity, R.id.next_photo_btn));
        activity.findViewById(R.id.previous_photo_btn).performClick();
        // Back at photo 1, the left chevron is plain again.
        assertEquals(R.drawable.common__btn_chevron_left, drawableOf(activity, R.id.previous_photo_btn));
        activity.findViewById(R.id.previous_photo_btn).performClick();
        assertEquals(0, pager.getCurrentItem());
        // At photo 0, the first, the left chevron is tinted.
        assertEquals(R.drawable.common__btn_chevron_left_tint, drawableOf(activity, R.id.previous_photo_btn));
    }

    @Test
    public void titleTakesThePlayingStationsColourElseTheProducts() throws Exception {
        insertAlbum("albums", "a", 3, "News");
        // Product colour #112233 and station colour #445566 differ, so the asserted colour shows
        // which one the title took.
        Screens.insertRow("product", "laylio", new JSONObject().put("id", "laylio").put("colours", new JSONObject().put("primary", "#112233")));
        JSONObject station = new JSONObject().put("id", "fm").put("colours", new JSONObject().put("primary", "#445566"))
                .put("stream", new JSONObject().put("uriString", "http://localhost/fm"));
        Screens.insertRow("stations", "radio", station);
        // Registers the station's stream with the shadow player so the play can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/fm"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        PhotosSwipeActivity activity = swipeScreen();
        View title = activity.findViewById(R.id.photoalbum_title);
        // With nothing playing, the title takes the product colour at alpha 204 of 255, 80%
        // opacity.
        assertEquals(Color.argb(204, 0x11, 0x22, 0x33), ((ColorDrawable) title.getBackground()).getColor());

        // The client starts the service with the play event, and the test delivers that intent to
        // a service it builds.
        RadioactiveServiceClient.getInstance().sendEvent(activity, new PlayEvent(new Station(station), null));
        ServiceController<RadioactiveMusicService> service = Robolectric.buildService(RadioactiveMusicService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        Screens.settle();
        // Once the station plays, the same alpha carries the station's colour.
        assertEquals(Color.argb(204, 0x44, 0x55, 0x66), ((ColorDrawable) title.getBackground()).getColor());
        service.destroy();
    }
}
