/*
 * A layout container that paints a rounded rectangle in a chosen color behind its children;
 * setColor triggers a redraw.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundedColoredRect extends RelativeLayout {

    private int color = Color.TRANSPARENT;
    private Paint paint = new Paint();

    public RoundedColoredRect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; without this call the rectangle would never be
        // painted.
        setWillNotDraw(false);
    }

    public RoundedColoredRect(Context context) {
        this(context, null);
    }

    public RoundedColoredRect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The default transparent color draws nothing, so only the children show.
        if ( this.color == Color.TRANSPARENT ) return;

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // Corners are rounded with a radius of 10 pixels on both axes, over the full measured
        // size.
        canvas.drawRoundRect(new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()), 10, 10, paint);

    }
}
