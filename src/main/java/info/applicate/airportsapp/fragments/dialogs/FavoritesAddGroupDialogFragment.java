/*
 * Creates a favorite group, or edits one passed in as a parcelable argument. One dialog holds two
 * screens, the form and a color picker, and the colorPickerShown flag decides whether the shared
 * positive and negative buttons save or cancel the group, or apply or discard the picked color.
 * Saving a new group inserts it through the content provider and appends the returned id to the
 * favorite group ids in user settings. Saving an edit updates the existing row with the same
 * identifier and favorites. Both paths then have DataManager save favorites and close the dialog.
 */
package info.applicate.airportsapp.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.application.AirportsUserSettings;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.dbproviders.FavoriteDbProvider;
import info.applicate.airportsapp.fragments.BaseFragment;
import info.applicate.airportsapp.models.FavoriteGroup;
import info.applicate.airportsapp.views.ColorPreviewView;

import java.util.ArrayList;
import java.util.UUID;

public class FavoritesAddGroupDialogFragment extends BaseFragment {

    @InjectView(R.id.content_container)
    ScrollView mContenContainerView;
    @InjectView(R.id.color_picker_container)
    ScrollView mColorPickerView;
    @InjectView(R.id.favorite_group_name)
    EditText mEditTextName;
    @InjectView(R.id.favorite_group_color_preview)
    ColorPreviewView mPreviewColorView;
    @InjectView(R.id.favorite_group_sortorder)
    Spinner mSpinnerSortOrder;
    @InjectView(R.id.favorite_color_picker)
    ColorPicker mPicker;
    @InjectView(R.id.btn_positive)
    Button mPositiveButton;
    @InjectView(R.id.btn_negative)
    Button mNegativeButton;
    @InjectView(R.id.toolbar)
    Toolbar mToolBar;

    /**
     * True while the picker screen is visible. It is set by showColorPicker, cleared by
     * closeColorPicker and read by both button listeners.
     */
    private boolean colorPickerShown = false;
    /**
     * Set in onCreateDialog when a group was passed; saveGroup uses it to choose between insert
     * and update.
     */
    private boolean editing = false;

    private FavoriteGroup editedGroup;

    /**
     * Show this dialog to create a new group
     *
     * @return the fragment
     */
    public static FavoritesAddGroupDialogFragment newInstance() {
        return new FavoritesAddGroupDialogFragment();
    }

    /**
     * Show this dialog to edit or add a group
     *
     * @param editObject pass the object to edit, or pass null
     * @return the fragment
     */
    public static FavoritesAddGroupDialogFragment newInstance(FavoriteGroup editObject) {
        final FavoritesAddGroupDialogFragment f = new FavoritesAddGroupDialogFragment();
        Bundle args = new Bundle();
        // A null group leaves the bundle empty, so onCreate finds no key and the dialog opens in
        // create mode.
        if (editObject != null) {
            args.putParcelable("favoritegroup", editObject);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        Bundle args = getArguments();
        // The no-argument newInstance sets no arguments at all, hence the null check.
        if (args != null) {
            if (args.containsKey("favoritegroup")) {
                editedGroup = getArguments().getParcelable("favoritegroup");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View v;
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        v = inflater.inflate(R.layout.fragment_favorites_add_group_dialog, null, false);
        ButterKnife.inject(this, v);

        //setup picker
        SVBar svBar = ButterKnife.findById(v, R.id.favorite_color_picker_bar);
        OpacityBar opacityBar = ButterKnife.findById(v, R.id.opacitybar);

        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!colorPickerShown) {
                    //save group
                    saveGroup();
                } else {
                    //finish and close the picker
                    closeColorPicker(true);
                }
            }
        });
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!colorPickerShown) {
                    //cancel
                    dismiss();
                } else {
                    //cancel and close the picker
                    closeColorPicker(false);
                }
            }
        });

        //if we're editing, change some labels up
        if (editedGroup != null) {
            mPositiveButton.setText(getResources().getString(R.string.action_save));
        }

        mPicker.addSVBar(svBar);
        mPicker.addOpacityBar(opacityBar);

        // The picker and the preview both start transparent. In edit mode, populateFields replaces
        // these with the stored color a few steps later.
        mPicker.setOldCenterColor(Color.TRANSPARENT);
        mPicker.setColor(Color.TRANSPARENT);

        mPreviewColorView.setColor(Color.TRANSPARENT);
        mPreviewColorView.setOnClickListener(previewClickListener);

        mContenContainerView.setOnClickListener(onContentClickListener);

        //Spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.favorite_group_spinner, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSortOrder.setAdapter(adapter);

        //editing?
        if (editedGroup != null) {
            editing = true;
            // Runs after the spinner adapter is set, so setSelection has items to select.
            populateFields();
        }

        //toolbar
        String title;
        if (editedGroup != null) {
            title = String.format(getResources().getString(R.string.action_edit_favorite_group), editedGroup.name);
        } else {
            title = getResources().getString(R.string.action_create_favorite_group);
        }
        mToolBar.setTitle(title);

        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(v);
        return builder;
    }

    private void populateFields() {
        //update view with values that are stored
        mEditTextName.setText(editedGroup.name);
        // sortOrder is the spinner position saved by saveGroup, so it indexes the
        // favorite_group_spinner array.
        mSpinnerSortOrder.setSelection(editedGroup.sortOrder);
        // The stored color is the "#AARRGGBB" text written by saveGroup, which Color.parseColor
        // reads back with its alpha.
        mPreviewColorView.setColor(Color.parseColor(editedGroup.color));
        mPicker.setColor(Color.parseColor(editedGroup.color));
    }

    private void closeColorPicker(boolean save) {
        // Restores the positive label that the picker replaced with Done: Save when editing,
        // Create otherwise.
        if (editedGroup != null) {
            mPositiveButton.setText(getResources().getString(R.string.action_save));
        } else {
            mPositiveButton.setText(getResources().getString(R.string.action_create));
        }
        colorPickerShown = false;
        mContenContainerView.setVisibility(View.VISIBLE);
        mColorPickerView.setVisibility(View.GONE);
        if (save) {
            // Only a confirmed pick reaches the preview, and any color with zero alpha is stored
            // as TRANSPARENT; for example, 0x00FF0000 has alpha 0 and becomes 0.
            mPreviewColorView.setColor(Color.alpha(mPicker.getColor()) != 0 ? mPicker.getColor() : Color.TRANSPARENT);
        }
    }

    View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showColorPicker();
        }
    };

    private void showColorPicker() {
        // The keyboard is hidden first because the form, which holds the name field, is about to
        // be hidden.
        closeKeyboard();
        colorPickerShown = true;
        mPositiveButton.setText(getResources().getString(R.string.action_done));
        mContenContainerView.setVisibility(View.GONE);
        mColorPickerView.setVisibility(View.VISIBLE);
    }

    private void saveGroup() {
        //validate and create
        if (mEditTextName.getText().toString().equals("")) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_favorites_no_name), Toast.LENGTH_SHORT).show();
        } else {
            //create
            FavoriteGroup newGroup = new FavoriteGroup();
            newGroup.sortOrder = mSpinnerSortOrder.getSelectedItemPosition();
            newGroup.name = mEditTextName.getText().toString();
            // Color ints print as eight hex digits with alpha first; for example, 0xFF3366CC gives
            // "#FF3366CC" and transparent gives "#00000000".
            newGroup.color = String.format("#%08X", (mPreviewColorView.getColor()));
            if (!editing) {
                // Only new groups get a fresh random identifier; edits keep the old one below.
                newGroup.identifier = UUID.randomUUID().toString();
                //save to the database, we do that way, because this way we get the inserted ID back and thus can add it to the settings
                Uri callResult = getActivity().getContentResolver().insert(FavoriteDbProvider.CONTENT_URI_ALL, newGroup.getContentValues());
                //saved?
                if (callResult != null) {
                    if (callResult.getPathSegments() != null) {
                        //save it to the settings who keeps track of the favorites
                        ArrayList<String> favoriteGroupIds = AirportsUserSettings.getFavoriteGroups(getActivity());
                        if (favoriteGroupIds == null) {
                            favoriteGroupIds = new ArrayList<>();
                        }
                        // The first path segment of the returned URI is taken as the new row id
                        // and appended to the stored list. A missing list from settings is started
                        // empty just above.
                        favoriteGroupIds.add(callResult.getPathSegments().get(0));
                        AirportsUserSettings.setFavoriteGroups(getActivity(), favoriteGroupIds);
                    }
                }
            } else {
                //update item in the database
                newGroup.identifier = editedGroup.identifier;
                //carry over favorites
                newGroup.setFavorites(editedGroup.getFavorites());
                // The row is addressed by the edited group's database id, not by its identifier.
                Uri uri = Uri.withAppendedPath(FavoriteDbProvider.CONTENT_URI_ONE, String.valueOf(editedGroup.id));

                getActivity().getContentResolver().update(uri, newGroup.getContentValues(), null, new String[0]);
            }
            //need to notify the datamanager that changes have occurred
            DataManager.getInstance().saveFavorites();
            // Reached on both the insert and update paths, even when the insert returned no URI.
            dismiss();
        }
    }

    @Override
    public void closeKeyboard() {
        // Uses the name field's window token, which belongs to the dialog window the keyboard was
        // opened for.
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextName.getWindowToken(), 0);
        //to remove cursor
        mEditTextName.clearFocus();
    }
}
