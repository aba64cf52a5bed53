/*
 * Stores one lineTo point of a recorded path so it can be serialized and replayed.
 */
package by.renvitro.tactictable;

import java.io.Serializable;

public final class LineToRecord implements Serializable {
    final float x;
    final float y;

    public LineToRecord(final RecordedPath recordedPath, final float x, final float y) {
        this.x = x;
        this.y = y;
    }
}
