/*
 * A list row whose checked state comes from a child CheckBox found after inflation; it adds
 * state_checked to its drawable state so selectors and backgrounds can react to the check.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import info.applicate.airportsapp.R;

public class CheckableListItem extends RelativeLayout implements Checkable {

    private boolean checked;
    private CheckBox checkBox;

    private static final int[] checkedStateSet = {android.R.attr.state_checked};

    public CheckableListItem(Context context, AttributeSet attr) {
        super(context, attr);
        checked = false;
    }

    @Override
    public boolean isChecked() {
        // Before onFinishInflate the checkbox is null, so the stored flag answers instead.
        return checkBox == null ? checked : checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean isChecked) {
        // The checkbox is toggled only when the request differs from the stored flag, which keeps
        // the two in step; this needs the checkbox found in onFinishInflate.
        if (isChecked != checked) {
            checkBox.toggle();
            checked = isChecked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.checkbox_item);
    }


    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot leaves room for merging state_checked.
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(states, CheckableListItem.checkedStateSet);
        }

        return states;
    }
}
