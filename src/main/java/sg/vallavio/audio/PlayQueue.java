/*
 * Holds an ordered list of PlayQueueItems and the id of the item currently playing, with an empty
 * string meaning none. Every change copies the list through toMutable, edits the copy and returns
 * a new PlayQueue, leaving the receiver as it was. Items are found by their id and positioned with
 * indexOf, so both rely on PlayQueueItem.equals. Lookups return Success or Failure instead of
 * null.
 */
package sg.vallavio.audio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sg.vallavio.config.Validatable;
import sg.vallavio.utils.Failure;
import sg.vallavio.utils.Result;
import sg.vallavio.utils.Success;
import sg.vallavio.utils.UnmodifiableList;

/**
 * This class represents the whole Play queue. It is immutable
 */
public class PlayQueue implements Serializable,Validatable {

    private static final long serialVersionUID = 3881208965672885386L;
    private final UnmodifiableList<PlayQueueItem> queueItems;
    /**
     * Never null, since the constructor rejects null; an empty string means nothing is playing.
     */
    private final String currentPlayingItemId;

    public PlayQueue() {
        this("",new ArrayList<PlayQueueItem>());
    }

    public PlayQueue(String currentPlayingItemId,Iterable<PlayQueueItem> items) {
        if(currentPlayingItemId == null) {
            throw new IllegalArgumentException("Cannot instantiate currentPlayingItemId with null");
        }
        queueItems = new UnmodifiableList<>(items);
        this.currentPlayingItemId = currentPlayingItemId;
    }

    /**
     * Linear scan that returns the first match; an unknown id, including the empty string, gives a
     * Failure.
     */
    public Result<PlayQueueItem> getItemById(String id) {
        synchronized (this) {
            for(PlayQueueItem playQueueItem : queueItems) {
                if(playQueueItem.getId().equals(id)) {
                    return new Success<>(playQueueItem);
                }
            }
        }
        return new Failure<>();
    }

    /**
     * Failure when the id is unknown or names the last item; for example with three items and the
     * current one at index 2, the check 3 < 3 fails.
     */
    public synchronized Result<PlayQueueItem> getNextItem(String currentItemId) {
        if (getItemById(currentItemId).isSuccessful()) {
            PlayQueueItem item = getItemById(currentItemId).get();
            int index = queueItems.indexOf(item);
            if (index + 1 < queueItems.size()) {
                return new Success<>(queueItems.get(index + 1));
            }
        }
        return new Failure<>();
    }

    /**
     * The first item has index 0, so index - 1 is -1 and the result is a Failure.
     */
    public synchronized Result<PlayQueueItem> getPreviousItem(String currentItemId) {

        if (getItemById(currentItemId).isSuccessful()) {
            PlayQueueItem item = getItemById(currentItemId).get();
            int index = queueItems.indexOf(item);
            if (index - 1 < queueItems.size() && index - 1 >= 0) {
                return new Success<>(queueItems.get(index - 1));
            }
        }
        return new Failure<>();
    }

    /**
     * An unknown id keeps the current id, so the returned queue equals this one.
     */
    public synchronized PlayQueue playItemInQueue(String id) {
        if (getItemById(id).isSuccessful()) {
            return new PlayQueue(id, queueItems);
        } else {
            return new PlayQueue(currentPlayingItemId,queueItems);
        }
    }

    /**
     * Inserts right after the current item when one follows it, otherwise appends, and the new
     * item becomes current; with [A,B,C] and B current, adding X gives [A,B,X,C] with X current.
     */
    public synchronized PlayQueue addToQueue(PlayQueueItem item) {

        ArrayList<PlayQueueItem> newPlayQueueItems = queueItems.toMutable();

        if (getNextItem(currentPlayingItemId).isSuccessful()) {
            newPlayQueueItems.add(queueItems.indexOf(getItemById(currentPlayingItemId).get()) + 1, item);
        } else {
            newPlayQueueItems.add(item);
        }

        return new PlayQueue(item.getId(),newPlayQueueItems);
    }

    /**
     * Keeps the current id and places the item after the current one; an empty list or empty
     * current id appends instead, and a non-empty current id must name an item in the queue.
     */
    public synchronized PlayQueue addToNextInLine(PlayQueueItem item) {
        ArrayList<PlayQueueItem> newPlayQueueItems = queueItems.toMutable();

        if(newPlayQueueItems.isEmpty()) {
            newPlayQueueItems.add(item);
        } else if(currentPlayingItemId == null || currentPlayingItemId.isEmpty()) {
            newPlayQueueItems.add(item);
        } else {
            newPlayQueueItems.add(queueItems.indexOf(getItemById(currentPlayingItemId).get()) + 1, item);
        }
        return new PlayQueue(currentPlayingItemId,newPlayQueueItems);
    }

    public synchronized PlayQueue addToEndOfQueue(PlayQueueItem item) {
        ArrayList<PlayQueueItem> newPlayQueueItems = queueItems.toMutable();
        newPlayQueueItems.add(item);
        return new PlayQueue(currentPlayingItemId,newPlayQueueItems);
    }

    /**
     * Appends the given items in their order; the synchronized block locks the same monitor as the
     * synchronized methods.
     */
    public PlayQueue addToEndOfQueue(List<PlayQueueItem> items) {
        synchronized (this) {
            ArrayList<PlayQueueItem> copy = queueItems.toMutable();
            for(PlayQueueItem item : items) {
                copy.add(item);
            }
            return new PlayQueue(currentPlayingItemId,copy);
        }
    }

    /**
     * Removing the current item makes its successor current, or the empty string when it was last
     * or alone; for example [A,B,C] with B current becomes [A,C] with C current. An unknown id
     * returns an unchanged copy.
     */
    public synchronized PlayQueue removeFromQueue(String id) {
        ArrayList<PlayQueueItem> newPlayQueueItems = queueItems.toMutable();

        String newPlayingItemId = currentPlayingItemId;
        if (getItemById(id).isSuccessful()) {
            if (id.equals(currentPlayingItemId)) {
                if (newPlayQueueItems.size() > 1) {
                    if (getNextItem(id).isSuccessful()) {
                        newPlayingItemId = getNextItem(id).get().getId();
                    } else {
                        newPlayingItemId = "";
                    }
                } else {
                    newPlayingItemId = "";
                }
            }
            newPlayQueueItems.remove(queueItems.indexOf(getItemById(id).get()));
        }
        return new PlayQueue(newPlayingItemId,newPlayQueueItems);
    }

    public synchronized PlayQueue clearQueue() {
        return new PlayQueue();
    }

    /**
     * pos indexes the list after removal, so it ranges from 0 to size - 1; moving A to 2 in
     * [A,B,C] gives [B,C], then [B,C,A]. The item must be in the queue, because indexOf returns -1
     * and remove(-1) throws.
     */
    public synchronized PlayQueue moveToPosition(int pos, PlayQueueItem item) {
        ArrayList<PlayQueueItem> newPlayQueueItems = queueItems.toMutable();
        newPlayQueueItems.remove(queueItems.indexOf(item));
        newPlayQueueItems.add(pos, item);
        return new PlayQueue(currentPlayingItemId,newPlayQueueItems);
    }

    public synchronized String getCurrentPlayingItemId() {
        return currentPlayingItemId;
    }

    public Result<PlayQueueItem> getCurrentPlayingPlayQueueItem() {
        return getItemById(getCurrentPlayingItemId());
    }

    public PlayQueueItem get(int index) {
        return queueItems.get(index);
    }

    public int size() {
        return queueItems.size();
    }

    public UnmodifiableList<PlayQueueItem> getQueueItems() {
        return queueItems;
    }

    /**
     * Two queues are equal when their item lists and current ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayQueue playQueue = (PlayQueue) o;

        if (queueItems != null ? !queueItems.equals(playQueue.queueItems) : playQueue.queueItems != null)
            return false;
        return currentPlayingItemId != null ? currentPlayingItemId.equals(playQueue.currentPlayingItemId) : playQueue.currentPlayingItemId == null;

    }

    @Override
    public int hashCode() {
        int result = queueItems != null ? queueItems.hashCode() : 0;
        result = 31 * result + (currentPlayingItemId != null ? currentPlayingItemId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
