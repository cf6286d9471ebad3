/*
 * A TextView that shows either its full text or a shortened copy ending in " .....", switched by
 * toggle, collapse and expand. setText stores the full text, precomputes the shortened copy, and
 * displays whichever one the collapsed flag selects; the view starts collapsed.
 */
package info.applicate.airportsapp.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExpandableTextView extends TextView {

    private CharSequence originalText;
    private CharSequence trimmedText;
    private BufferType bufferType;
    private boolean collapsed = true;
    /**
     * 20 + 6 = 26 characters.
     */
    private int trimLength = 20 + " .....".length();

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The superclass set the layout's text before trimLength had its value: trim it again.
        this.trimmedText = trimText(originalText);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public void toggle() {
        collapsed = !collapsed;
        updateDisplayedText();
        // Moves focus to this view after the switch.
        requestFocusFromTouch();
    }

    public void collapse() {
        collapsed = true;
        updateDisplayedText();
    }

    public void expand() {
        collapsed = false;
        updateDisplayedText();
    }

    private void updateDisplayedText() {
        // Calls the superclass directly so the override below does not replace originalText with
        // the displayed copy.
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return collapsed ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        // Assigned before trimText runs, because trimText reads this field.
        this.originalText = text;
        this.trimmedText = trimText(text);

        this.bufferType = type;

        updateDisplayedText();
    }

    private CharSequence trimText(CharSequence text) {

        // Keeps trimLength + 1 characters: with the default of 26, a 40-character text becomes 27
        // characters plus " .....", for 33 in all.
        if (originalText != null && originalText.length() > trimLength) {
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(" .....");
        } else {
            return originalText;
        }
    }

    public boolean isExpandable() {
        // originalText must be non-null here.
        return originalText.length() > trimLength;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        // The shortened copy is rebuilt and redisplayed at once, so a new length takes effect even
        // while the view is collapsed.
        this.trimmedText = trimText(originalText);
        updateDisplayedText();
    }

    public int getTrimLength() {
        return this.trimLength;
    }
}
