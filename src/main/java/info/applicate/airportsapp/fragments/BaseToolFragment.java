/*
 * Shared header behaviour for the tool screens. A subclass inflates mainView and sets toolName,
 * hasMode and isReadOnly. It then calls getHeaderView, which wires the reset and mode buttons;
 * only after that can switchHeaderButton and initView use them. Reset calls the clearFields hook,
 * and the mode button flips isAlternateModeEnabled and relabels itself through initView.
 */
package info.applicate.airportsapp.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.interfaces.ToolsReadOnlyListener;

/**
 * Base of the tools. Each tool layout includes the tool_header layout: title, reset button and,
 * for tools with two modes, the mode button.
 */
public class BaseToolFragment extends BaseFragment implements View.OnClickListener {

    public String toolName;
    public View mainView;
    public boolean hasMode;
    public boolean isAlternateModeEnabled;
    public boolean isReadOnly;

    private Button resetButton;
    private Button modeButton;

    /**
     * Sets up the header inside mainView; call after mainView is inflated.
     */
    public View getHeaderView() {
        View header = mainView.findViewById(R.id.tool_header);
        ((TextView) header.findViewById(R.id.tool_header_title)).setText(toolName);
        resetButton = (Button) header.findViewById(R.id.tool_header_reset);
        resetButton.setOnClickListener(this);
        // Button visibility reads isReadOnly only here, so it reflects the flag as it stood when
        // the header was set up.
        resetButton.setVisibility(isReadOnly ? View.GONE : View.VISIBLE);
        modeButton = (Button) header.findViewById(R.id.tool_header_mode);
        modeButton.setOnClickListener(this);
        modeButton.setVisibility(hasMode && !isReadOnly ? View.VISIBLE : View.GONE);
        return header;
    }

    /**
     * Enables or disables the reset button.
     */
    public void switchHeaderButton(boolean enabled) {
        resetButton.setEnabled(enabled);
    }

    public void setReadOnly() {
        // The host activity must implement ToolsReadOnlyListener, or the cast below throws.
        isReadOnly = true;
        ((ToolsReadOnlyListener) getActivity()).setReadOnly();
    }

    public void initView() {
        if (hasMode) {
            // Tools without a mode skip this, so modeButton is touched only when hasMode is set.
            modeButton.setText(isAlternateModeEnabled ? R.string.tool_header_mode_2 : R.string.tool_header_mode_1);
        }
    }

    /**
     * Empty hooks for subclasses; the reset button calls clearFields.
     */
    public void calculateResult() {
    }

    public void clearFields() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_header_reset:
                clearFields();
                break;
            case R.id.tool_header_mode:
                isAlternateModeEnabled = !isAlternateModeEnabled;
                initView();
                break;
        }
    }
}
