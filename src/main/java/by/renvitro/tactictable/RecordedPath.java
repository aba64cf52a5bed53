package by.renvitro.tactictable;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public final class RecordedPath extends Path implements Serializable {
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
}
