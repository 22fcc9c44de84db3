package pgs;

import cl.a_2;
import cl.d_2;

import java.util.List;

/**
 * Exposes a single event at time 0, and the same cues apply at every time. The -1 from a(long)
 * reports that no later event exists.
 */
final class PgsCueList implements d_2 {

    private final List<a_2> cues;

    public PgsCueList(List<a_2> cues) {
        this.cues = cues;
    }

    @Override
    public int b() {
        return 1;
    }

    @Override
    public long a(int index) {
        return 0;
    }

    @Override
    public int a(long timeUs) {
        return -1;
    }

    @Override
    public List<a_2> b(long timeUs) {
        return cues;
    }

}
