/*
 * Draws a favorite's colors, given as strings that Color.parseColor reads. In circular mode only
 * the first color is drawn, as a disc as wide as the view. Otherwise the height is split into
 * equal horizontal bands, one per color, top to bottom in list order. Each setter changes the list
 * and calls invalidate to redraw.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import info.applicate.airportsapp.R;

import java.util.ArrayList;

public class FavoriteColorView extends View {

    /**
     * setColors stores the caller's list itself, so a later clearColors, setColor or addColor also
     * changes that caller's list.
     */
    private ArrayList<String> colors = new ArrayList<String>();
    private final Paint paint = new Paint();
    private boolean circular;

    public FavoriteColorView(Context context) {
        this(context, null);
    }

    public FavoriteColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoriteColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                R.styleable.FavoriteColorView);

        // The circular flag comes only from the XML attribute, defaulting to false; no setter
        // changes it.
        circular = attributes.getBoolean(R.styleable.FavoriteColorView_circular, false);
    }

    public void clearColors() {
        colors.clear();
        invalidate();
    }

    public void setColors(ArrayList<String> hexColors) {
        colors = hexColors;
        invalidate();
    }

    public void setColor(String hexColor) {
        colors.clear();
        colors.add(hexColor);
        invalidate();
    }

    public void addColor(String hexColor) {
        colors.add(hexColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int colorCount = colors.size();
        // With no colors nothing is drawn, not even a background.
        if (colorCount < 1) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if (circular) {
            String sColor = colors.get(0);

            // parseColor throws IllegalArgumentException for a string it cannot read, which would
            // fail this draw.
            paint.setColor(Color.parseColor(sColor));

            // width / 2 is integer division, so a width of 25 gives a radius of 12; the circle is
            // centred vertically.
            float radius = width / 2;
            canvas.drawCircle(radius, height / 2, radius, paint);
        } else {
            // Integer division again: a height of 100 with 3 colors gives bands of 33 that end at
            // 99.
            float heightValue = height / colorCount;

            for (int i = 0; i < colorCount; i++) {
                String sColor = colors.get(i);

                paint.setColor(Color.parseColor(sColor));
                canvas.drawRect(0, i * heightValue, width, (i + 1) * heightValue, paint);
            }
        }
    }
}
