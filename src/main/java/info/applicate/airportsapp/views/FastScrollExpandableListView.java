/*
 * An ExpandableListView inflated under a fast-scroll theme that can also shrink the fast
 * scroller's overlay text by reaching into private framework fields.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import info.applicate.airportsapp.R;

import java.lang.reflect.Field;

public class FastScrollExpandableListView extends ExpandableListView {

    public FastScrollExpandableListView(Context context, AttributeSet attrs) {
        // Wrapping the context in a ContextThemeWrapper applies FastscrollThemedListView to this
        // view without changing the activity's theme.
        super(new ContextThemeWrapper(context, R.style.FastscrollThemedListView), attrs);
    }

    public void styleFastScroll() {
        // Shrinks the fast scroller's overlay text through reflection on private fields
        try {
            Field f = AbsListView.class.getDeclaredField("mFastScroller");
            f.setAccessible(true);
            Object fastScroller = f.get(this);

            // If mFastScroller was null, getClass throws here and the catch leaves the text size
            // unchanged.
            f = fastScroller.getClass().getDeclaredField("mPaint");
            f.setAccessible(true);
            Paint paint = (Paint) f.get(fastScroller);
            // Divides the size by 1.5, so 30 becomes 20.
            paint.setTextSize(paint.getTextSize() / 1.5f);
            f.set(fastScroller, paint);

        } catch (Exception e) {
            // A missing field, denied access or null scroller is printed and ignored, so the list
            // keeps working with the default overlay.
            e.printStackTrace();

        }
    }

}
