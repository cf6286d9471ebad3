/*
 * Label data for a runway approach line: the runway, a line count, the line's angle and the
 * rectangle the label occupies.
 */
package info.applicate.airportsapp.models.helper;

import android.graphics.RectF;

import info.applicate.airportsapp.interfaces.Label;
import info.applicate.airportsapp.models.Runway;

public class RunwayApproachLabel implements Label {

    public int lineCount;

    public Runway runway;

    public float lineAngle;

    public RectF rect;

    public RunwayApproachLabel() {
    }

    public RunwayApproachLabel(Runway runway, int lineNumber) {
        this.runway = runway;
        this.lineCount = lineNumber;
    }
}
