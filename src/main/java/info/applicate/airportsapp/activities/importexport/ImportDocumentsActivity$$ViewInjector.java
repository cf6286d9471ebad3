/*
 * Connects ImportDocumentsActivity to its layout. inject looks up five views by resource id in
 * source: findRequiredView names the field when an id is absent, and castView casts each view to
 * the field's declared type. reset sets the same five fields back to null, so any later code that
 * touches these views must check them first, as setLoading does.
 */
package info.applicate.airportsapp.activities.importexport;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class ImportDocumentsActivity$$ViewInjector<T extends ImportDocumentsActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.mEditTextFileName = finder.castView(finder.findRequiredView(source, R.id.edittext_file_name, "field 'mEditTextFileName'"), R.id.edittext_file_name, "field 'mEditTextFileName'");
    target.mBtnImport = finder.castView(finder.findRequiredView(source, R.id.btn_import, "field 'mBtnImport'"), R.id.btn_import, "field 'mBtnImport'");
    target.mTextViewSelectAirport = finder.castView(finder.findRequiredView(source, R.id.textview_select_airport, "field 'mTextViewSelectAirport'"), R.id.textview_select_airport, "field 'mTextViewSelectAirport'");
    target.mProgress = finder.castView(finder.findRequiredView(source, R.id.list_loading_progress, "field 'mProgress'"), R.id.list_loading_progress, "field 'mProgress'");
    target.mContainer = finder.castView(finder.findRequiredView(source, R.id.content_sub_width, "field 'mContainer'"), R.id.content_sub_width, "field 'mContainer'");
  }

  @Override public void reset(T target) {
    target.mEditTextFileName = null;
    target.mBtnImport = null;
    target.mTextViewSelectAirport = null;
    target.mProgress = null;
    target.mContainer = null;
  }
}
