package by.renvitro.tactictable;

import java.io.Serializable;

public final class MoveToRecord implements Serializable {

    public MoveToRecord(final RecordedPath recordedPath, final float x, final float y) {
        // empty constructor
    }
}
