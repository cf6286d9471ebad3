/*
 * Binds the import screen's widgets to the fields of a BackUpImportActivity. inject looks each
 * widget up by resource id and casts it to the field's type, and reset clears the same fields. The
 * button and the four checkboxes use required lookups, so a layout that lacks any of them fails
 * during inject, with the quoted field name in the message.
 */
package info.applicate.airportsapp.activities.importexport;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class BackUpImportActivity$$ViewInjector<T extends BackUpImportActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mBtnImportAll = finder.castView(finder.findRequiredView(source, R.id.btn_backup, "field 'mBtnImportAll'"), R.id.btn_backup, "field 'mBtnImportAll'");

        // The label alone uses an optional lookup, so a layout without it leaves mTextViewLabel
        // null instead of failing.
        target.mTextViewLabel = finder.castView(finder.findOptionalView(source, R.id.label_import_all, null), R.id.label_import_all, "field 'mTextViewLabel'");

        target.mCheckBoxNotes = finder.castView(finder.findRequiredView(source, R.id.checkbox_import_notes, "field 'mCheckBoxNotes'"), R.id.checkbox_import_notes, "field 'mCheckBoxNotes'");

        target.mCheckBoxAlternates = finder.castView(finder.findRequiredView(source, R.id.checkbox_import_alternates, "field 'mCheckBoxAlternates'"), R.id.checkbox_import_alternates, "field 'mCheckBoxAlternates'");

        target.mCheckBoxFavorites = finder.castView(finder.findRequiredView(source, R.id.checkbox_import_favorites, "field 'mCheckBoxFavorites'"), R.id.checkbox_import_favorites, "field 'mCheckBoxFavorites'");

        target.mCheckBoxVolmet = finder.castView(finder.findRequiredView(source, R.id.checkbox_import_volmet, "field 'mCheckBoxVolmet'"), R.id.checkbox_import_volmet, "field 'mCheckBoxVolmet'");
    }

    @Override
    public void reset(final T target) {
        // Nulling each injected field drops the target's references to the views, so these fields
        // no longer hold them after reset.
        target.mBtnImportAll = null;

        target.mTextViewLabel = null;

        target.mCheckBoxNotes = null;

        target.mCheckBoxAlternates = null;

        target.mCheckBoxFavorites = null;

        target.mCheckBoxVolmet = null;
    }
}
