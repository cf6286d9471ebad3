/*
 * A color swatch that fills its whole measured area with one color and adds a grey outline when
 * the color is nearly transparent, so the preview stays visible.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import info.applicate.airportsapp.R;

public class ColorPreviewView extends View {
    /**
     * The default 0 has alpha 0, so a fresh view draws only the outline.
     */
    private int color = 0, borderColor;
    private Paint paint = new Paint();
    private float width, height;

    public ColorPreviewView(Context context) {
        this(context, null);
    }

    public ColorPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read once, so the outline color does not follow later resource changes.
        borderColor = context.getResources().getColor(R.color.grey_hint);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        height = this.getMeasuredHeight();
        width = this.getMeasuredWidth();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, width, height, paint);
        // Alpha runs from 0 to 255; a value of 10 gets a 7-pixel grey stroke around the same
        // rectangle.
        if (Color.alpha(color) < 15) { //Outline nearly transparent colors so the preview stays visible
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(7);
            paint.setColor(borderColor);
            canvas.drawRect(0, 0, width, height, paint);
        }
    }
}
