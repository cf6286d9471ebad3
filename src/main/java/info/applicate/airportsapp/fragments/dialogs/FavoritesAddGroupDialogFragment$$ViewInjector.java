/*
 * Binds the nine views of the group editor layout to the fragment's fields by id. These are the
 * two scrolling containers the editor switches between, the name field, the color preview, the
 * sort-order spinner, the color picker, the two action buttons and the toolbar. inject finds each
 * required view in the source and casts it to the field's declared type, naming the field in the
 * failure message if a view is absent.
 */
package info.applicate.airportsapp.fragments.dialogs;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.larswerkman.holocolorpicker.ColorPicker;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.views.ColorPreviewView;

public class FavoritesAddGroupDialogFragment$$ViewInjector<T extends info.applicate.airportsapp.fragments.dialogs.FavoritesAddGroupDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_container, "field 'mContenContainerView'");
    target.mContenContainerView = finder.castView(view, R.id.content_container, "field 'mContenContainerView'");
    // The picker container is bound as a ScrollView like the content container, and the fragment
    // shows only one of the two at a time.
    view = finder.findRequiredView(source, R.id.color_picker_container, "field 'mColorPickerView'");
    target.mColorPickerView = finder.castView(view, R.id.color_picker_container, "field 'mColorPickerView'");
    view = finder.findRequiredView(source, R.id.favorite_group_name, "field 'mEditTextName'");
    target.mEditTextName = finder.castView(view, R.id.favorite_group_name, "field 'mEditTextName'");
    view = finder.findRequiredView(source, R.id.favorite_group_color_preview, "field 'mPreviewColorView'");
    target.mPreviewColorView = finder.castView(view, R.id.favorite_group_color_preview, "field 'mPreviewColorView'");
    view = finder.findRequiredView(source, R.id.favorite_group_sortorder, "field 'mSpinnerSortOrder'");
    target.mSpinnerSortOrder = finder.castView(view, R.id.favorite_group_sortorder, "field 'mSpinnerSortOrder'");
    view = finder.findRequiredView(source, R.id.favorite_color_picker, "field 'mPicker'");
    target.mPicker = finder.castView(view, R.id.favorite_color_picker, "field 'mPicker'");
    // The positive and negative buttons are shared by the form and the picker screen; the fragment
    // decides on each click which action they take.
    view = finder.findRequiredView(source, R.id.btn_positive, "field 'mPositiveButton'");
    target.mPositiveButton = finder.castView(view, R.id.btn_positive, "field 'mPositiveButton'");
    view = finder.findRequiredView(source, R.id.btn_negative, "field 'mNegativeButton'");
    target.mNegativeButton = finder.castView(view, R.id.btn_negative, "field 'mNegativeButton'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
  }

  /**
   * Clears the same nine fields that inject filled, so the views are no longer referenced after
   * reset.
   */
  @Override public void reset(T target) {
    target.mContenContainerView = null;
    target.mColorPickerView = null;
    target.mEditTextName = null;
    target.mPreviewColorView = null;
    target.mSpinnerSortOrder = null;
    target.mPicker = null;
    target.mPositiveButton = null;
    target.mNegativeButton = null;
    target.mToolBar = null;
  }
}
