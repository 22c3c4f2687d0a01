/*
 * Checks PlayQueue operations on a three-item queue a, b, c whose current item is chosen per call,
 * comparing the resulting order and current item id. Each operation returns a queue. The stepping
 * test reuses one queue across calls, which shows that playItemInQueue leaves the queue it is
 * called on unchanged.
 */
package sg.vallavio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import sg.vallavio.config.playlists.PlaylistItem;

public class PlayQueueTest {
    /**
     * The items differ only in title and URL; the tests compare them by position and by getId().
     */
    private final PlayQueueItem a = item("a"), b = item("b"), c = item("c"), d = item("d");

    private static PlayQueueItem item(String name) {
        try {
            return new PlayQueueItem("p", "t", new PlaylistItem(new JSONObject().put("title", name).put("url", "http://localhost/" + name)), null);
        } catch (JSONException e) {
            // Wrapped so a JSON failure fails the test without every caller declaring
            // JSONException.
            throw new AssertionError(e);
        }
    }

    private PlayQueue abc(PlayQueueItem current) {
        return new PlayQueue(current.getId(), Arrays.asList(a, b, c));
    }

    private static List<PlayQueueItem> items(PlayQueue queue) {
        return queue.getQueueItems().toMutable();
    }

    @Test
    public void addsAfterTheCurrentNextInLineAndAtTheEnd() {
        // addToQueue inserts right after the current item and makes the new item current: with a
        // current, d lands second and becomes current, and with c current it ends up last.
        PlayQueue added = abc(a).addToQueue(d);
        assertEquals(Arrays.asList(a, d, b, c), items(added));
        assertEquals(d.getId(), added.getCurrentPlayingItemId());
        assertEquals(Arrays.asList(a, b, c, d), items(abc(c).addToQueue(d)));
        // addToNextInLine also inserts after the current item but keeps b current.
        PlayQueue nextInLine = abc(b).addToNextInLine(d);
        assertEquals(Arrays.asList(a, b, d, c), items(nextInLine));
        assertEquals(b.getId(), nextInLine.getCurrentPlayingItemId());
        assertEquals(Arrays.asList(a, b, c, d), items(abc(a).addToEndOfQueue(d)));
    }

    @Test
    public void removesMovingTheCurrentToTheNextAndMoves() {
        // Removing the current item moves current to the one after it; removing the last item
        // while it is current, or emptying a one-item queue, leaves "" as the current id.
        assertEquals(b.getId(), abc(a).removeFromQueue(a.getId()).getCurrentPlayingItemId());
        assertEquals("", abc(c).removeFromQueue(c.getId()).getCurrentPlayingItemId());
        PlayQueue emptied = new PlayQueue(a.getId(), Collections.singletonList(a)).removeFromQueue(a.getId());
        assertEquals("", emptied.getCurrentPlayingItemId());
        assertEquals(0, emptied.size());
        // moveToPosition(2, a) takes a out and puts it at index 2, giving b, c, a.
        assertEquals(Arrays.asList(b, c, a), items(abc(a).moveToPosition(2, a)));
    }

    @Test
    public void stepsPlaysAnItemAndClears() {
        PlayQueue queue = abc(b);
        // Stepping returns a result object: get() holds the neighbour, and isSuccessful() is false
        // past either end.
        assertEquals(c, queue.getNextItem(b.getId()).get());
        assertFalse(queue.getNextItem(c.getId()).isSuccessful());
        assertEquals(a, queue.getPreviousItem(b.getId()).get());
        assertFalse(queue.getPreviousItem(a.getId()).isSuccessful());
        assertEquals(c.getId(), queue.playItemInQueue(c.getId()).getCurrentPlayingItemId());
        // An unknown id leaves the current item at b.
        assertEquals(b.getId(), queue.playItemInQueue("unknown").getCurrentPlayingItemId());
        // The cleared queue has to equal a freshly built empty one, so this relies on PlayQueue's
        // equals.
        assertEquals(new PlayQueue(), queue.clearQueue());
    }
}
