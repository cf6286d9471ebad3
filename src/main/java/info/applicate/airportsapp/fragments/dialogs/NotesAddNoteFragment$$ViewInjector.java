/*
 * Binds the five views of the note dialog's layout to the fields of NotesAddNoteFragment by
 * resource id, and clears them again. inject looks up each id under the given source view and
 * casts it to the field's type; reset nulls the same fields so the fragment keeps no views after
 * its layout is gone.
 */
package info.applicate.airportsapp.fragments.dialogs;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class NotesAddNoteFragment$$ViewInjector<T extends NotesAddNoteFragment>
    implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field when the id is absent, so
        // every id here must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.note_title, "field 'editTextTitle'");
        target.editTextTitle = finder.castView(view, R.id.note_title, "field 'editTextTitle'");
        view = finder.findRequiredView(source, R.id.note_text, "field 'editTextText'");
        target.editTextText = finder.castView(view, R.id.note_text, "field 'editTextText'");
        view = finder.findRequiredView(source, R.id.btn_positive, "field 'positiveButton'");
        target.positiveButton = finder.castView(view, R.id.btn_positive, "field 'positiveButton'");
        view = finder.findRequiredView(source, R.id.btn_negative, "field 'negativeButton'");
        target.negativeButton = finder.castView(view, R.id.btn_negative, "field 'negativeButton'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
        target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    }

    @Override
    public void reset(T target) {
        target.editTextTitle = null;
        target.editTextText = null;
        target.positiveButton = null;
        target.negativeButton = null;
        target.mToolBar = null;
    }
}
