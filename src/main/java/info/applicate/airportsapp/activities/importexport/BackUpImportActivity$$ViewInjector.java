package info.applicate.airportsapp.activities.importexport;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

/**
 * Binds the views of BackUpImportActivity by id. A missing required view makes the finder throw
 * and names the field it was looking for.
 */
public class BackUpImportActivity$$ViewInjector<T extends BackUpImportActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mBtnImportAll = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_backup, "field 'mBtnImportAll'"), R.id.btn_backup, "field 'mBtnImportAll'");

        // The label is optional, so a layout without it leaves the field null instead of failing.
        target.mTextViewLabel = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.label_import_all, null), R.id.label_import_all, "field 'mTextViewLabel'");

        target.mCheckBoxNotes = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.checkbox_import_notes, "field 'mCheckBoxNotes'"), R.id.checkbox_import_notes, "field 'mCheckBoxNotes'");

        target.mCheckBoxAlternates = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.checkbox_import_alternates, "field 'mCheckBoxAlternates'"), R.id.checkbox_import_alternates, "field 'mCheckBoxAlternates'");

        target.mCheckBoxFavorites = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.checkbox_import_favorites, "field 'mCheckBoxFavorites'"), R.id.checkbox_import_favorites, "field 'mCheckBoxFavorites'");

        target.mCheckBoxVolmet = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.checkbox_import_volmet, "field 'mCheckBoxVolmet'"), R.id.checkbox_import_volmet, "field 'mCheckBoxVolmet'");
    }

    @Override
    public void reset(final T target) {
        target.mBtnImportAll = null;

        target.mTextViewLabel = null;

        target.mCheckBoxNotes = null;

        target.mCheckBoxAlternates = null;

        target.mCheckBoxFavorites = null;

        target.mCheckBoxVolmet = null;
    }
}
