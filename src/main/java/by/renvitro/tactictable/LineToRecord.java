package by.renvitro.tactictable;

import java.io.Serializable;

public final class LineToRecord implements Serializable {

    public LineToRecord(final RecordedPath recordedPath, final float x, final float y) {
        // empty constructor
    }
}
