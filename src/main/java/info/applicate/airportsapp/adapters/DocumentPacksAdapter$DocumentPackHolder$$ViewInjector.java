/*
 * Binds the three child views of a document-pack row to a DocumentPackHolder, and reset sets them
 * back to null. inject looks up each id in the source view through the ButterKnife finder and
 * casts the view to the field's type.
 */
package info.applicate.airportsapp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class DocumentPacksAdapter$DocumentPackHolder$$ViewInjector<T extends DocumentPacksAdapter.DocumentPackHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // This is an optional lookup: if the row has no view with this id, the field gets null
        // instead of failing.
        view = finder.findOptionalView(source, R.id.name, null);
        target.mName = finder.castView(view, R.id.name, "field 'mName'");
        view = finder.findOptionalView(source, R.id.btn_popup_overflow, null);
        target.mOverflowImageView = finder.castView(view, R.id.btn_popup_overflow, "field 'mOverflowImageView'");
        view = finder.findOptionalView(source, R.id.info, null);
        target.mInfo = finder.castView(view, R.id.info, "field 'mInfo'");
    }

    @Override public void reset(T target) {
        target.mName = null;
        target.mOverflowImageView = null;
        target.mInfo = null;
    }
}
