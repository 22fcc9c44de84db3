package pgs;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

import java.util.List;

/**
 * Exposes a single event at time 0, and the same cues apply at every time. The -1 from
 * getNextEventTimeIndex reports that no later event exists.
 */
final class PgsCueList implements Subtitle {

    private final List<Cue> cues;

    public PgsCueList(List<Cue> cues) {
        this.cues = cues;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public long getEventTime(int index) {
        return 0;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return cues;
    }

}
