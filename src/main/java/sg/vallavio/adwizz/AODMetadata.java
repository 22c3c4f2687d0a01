/*
 * Holds the timed metadata entries of an on-demand file; Player2 walks the list on each position
 * tick and emits every entry whose position it has just passed.
 */
package sg.vallavio.adwizz;

import java.util.List;

/**
 * The metadata of an on-demand file: texts to emit when playback passes their positions.
 */
public class AODMetadata {
    /**
     * Kept exactly as given, not copied or sorted; order does not matter to Player2, which checks
     * every entry on each tick.
     */
    private final List<Entry> entries;

    public AODMetadata(List<Entry> entries) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public static class Entry {
        private final long positionMillis;
        private final String metadata;

        public Entry(long positionMillis, String metadata) {
            this.positionMillis = positionMillis;
            this.metadata = metadata;
        }

        public long getPositionMillis() {
            return positionMillis;
        }

        public String getMetadata() {
            return metadata;
        }
    }
}
