/*
 * Pairs a fixed integer type code with a track; TrackRenderer chooses how each item is drawn from
 * its type code.
 */
package makeup.render;

import arcsoft.pssg.aplmakeupprocess.process.PaintPro.Utils.APLTrack;

public class TrackItem {
    private final int  type;
    private final APLTrack track;

    public TrackItem(int type, APLTrack track) {
        this.type = type;
        this.track = track;
    }

    public int getType() {
        return type;
    }

    public APLTrack getTrack() {
        return track;
    }
}
