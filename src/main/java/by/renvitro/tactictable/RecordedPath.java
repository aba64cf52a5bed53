/*
 * A Path that also records each moveTo and lineTo call in order, so its shape can be written with
 * Java serialization and rebuilt when read back.
 */
package by.renvitro.tactictable;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public final class RecordedPath extends Path implements Serializable {
    /**
     * Holds MoveToRecord and LineToRecord objects in call order; that order is what the replay
     * follows.
     */
    private ArrayList points;

    public RecordedPath() {
        points = new ArrayList();
    }

    public final void lineTo(float x, float y) {
        points.add(new LineToRecord(this, x, y));
        super.lineTo(x, y);
    }

    public final void moveTo(float x, float y) {
        points.add(new MoveToRecord(this, x, y));
        super.moveTo(x, y);
    }

    /**
     * the native path is not serialized: rebuild it from the recorded points
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Replay goes through super, not this class's overrides, so rebuilding the path does not
        // append the points to the list a second time.
        for (Object point : points) {
            if (point instanceof MoveToRecord) {
                super.moveTo(((MoveToRecord) point).x, ((MoveToRecord) point).y);
            } else {
                super.lineTo(((LineToRecord) point).x, ((LineToRecord) point).y);
            }
        }
    }
}
