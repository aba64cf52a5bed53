/*
 * Stores one moveTo point of a recorded path so it can be serialized and replayed.
 */
package by.renvitro.tactictable;

import java.io.Serializable;

public final class MoveToRecord implements Serializable {
    final float x;
    final float y;

    public MoveToRecord(final RecordedPath recordedPath, final float x, final float y) {
        this.x = x;
        this.y = y;
    }
}
