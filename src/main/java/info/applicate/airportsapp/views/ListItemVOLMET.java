/*
 * A list row that meets the Checkable interface but is never checked: isChecked always returns
 * false and setChecked and toggle do nothing, so a list's choice mode never marks it or changes
 * its drawable state.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class ListItemVOLMET extends RelativeLayout implements Checkable {

    public ListItemVOLMET(Context context) {
        this(context, null);
    }

    public ListItemVOLMET(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemVOLMET(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean isChecked) {

    }

    @Override
    public void toggle() {

    }
}
