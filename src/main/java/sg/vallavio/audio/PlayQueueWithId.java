/*
 * Pairs a play queue with its id; two pairs are equal only when both the id and the queue are
 * equal, and the hash is derived from both.
 */
package sg.vallavio.audio;

import java.io.Serializable;

/**
 * A play queue with the id it is known by.
 */
public class PlayQueueWithId implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final PlayQueue playQueue;

    public PlayQueueWithId(String id, PlayQueue playQueue) {
        this.id = id;
        this.playQueue = playQueue;
    }

    public String getId() {
        return id;
    }

    public PlayQueue getPlayQueue() {
        return playQueue;
    }

    @Override
    public boolean equals(Object o) {
        // Neither field may be null, or equals and hashCode throw NullPointerException.
        return o instanceof PlayQueueWithId && id.equals(((PlayQueueWithId) o).id)
                && playQueue.equals(((PlayQueueWithId) o).playQueue);
    }

    @Override
    public int hashCode() {
        // 31 times the id hash plus the queue hash, so equal pairs always hash alike.
        return 31 * id.hashCode() + playQueue.hashCode();
    }
}
