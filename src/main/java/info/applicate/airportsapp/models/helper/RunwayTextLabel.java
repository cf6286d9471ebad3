/*
 * Text label placed along a runway line, with font size, angle, text and bounds.
 */
package info.applicate.airportsapp.models.helper;

import android.graphics.RectF;

import info.applicate.airportsapp.interfaces.Label;

public class RunwayTextLabel implements Label {


    /**
     * Defaults to TYPE_IDENTIFIERS; TYPE_DIMENSIONS marks dimension text.
     */
    public int type = TYPE_IDENTIFIERS;

    public float fontSize;

    public float lineAngle;

    public String text;

    public RectF rect;


    public static final int TYPE_IDENTIFIERS = 0;

    public static final int TYPE_DIMENSIONS = 1;
}
