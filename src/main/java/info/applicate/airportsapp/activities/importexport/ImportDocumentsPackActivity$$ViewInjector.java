/*
 * Binds the eight views of ImportDocumentsPackActivity by resource id into its fields and clears
 * them again. inject resolves each id in source with findRequiredView, which names the field when
 * the view is absent, and then castView casts the view to the field's type.
 */
package info.applicate.airportsapp.activities.importexport;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class ImportDocumentsPackActivity$$ViewInjector<T extends ImportDocumentsPackActivity> implements ButterKnife.Injector<T> {

  /**
   * mProgress, mProgressFile and mContainer are the views that showStep toggles; the four text
   * views and the button are filled or shown by showDocPackInfo.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.mBtnImport = finder.castView(finder.findRequiredView(source, R.id.btn_import, "field 'mBtnImport'"), R.id.btn_import, "field 'mBtnImport'");
    target.mDocPackTitle = finder.castView(finder.findRequiredView(source, R.id.textview_doc_pack_title, "field 'mDocPackTitle'"), R.id.textview_doc_pack_title, "field 'mDocPackTitle'");
    target.mDockPackRevision = finder.castView(finder.findRequiredView(source, R.id.textview_doc_pack_revision, "field 'mDockPackRevision'"), R.id.textview_doc_pack_revision, "field 'mDockPackRevision'");
    target.mDockPackAmount = finder.castView(finder.findRequiredView(source, R.id.textview_doc_pack_docs, "field 'mDockPackAmount'"), R.id.textview_doc_pack_docs, "field 'mDockPackAmount'");
    target.mDockPackSize = finder.castView(finder.findRequiredView(source, R.id.textview_doc_pack_size, "field 'mDockPackSize'"), R.id.textview_doc_pack_size, "field 'mDockPackSize'");
    target.mProgress = finder.castView(finder.findRequiredView(source, R.id.list_loading_progress, "field 'mProgress'"), R.id.list_loading_progress, "field 'mProgress'");
    target.mProgressFile = finder.castView(finder.findRequiredView(source, R.id.list_files_progress, "field 'mProgressFile'"), R.id.list_files_progress, "field 'mProgressFile'");
    target.mContainer = finder.castView(finder.findRequiredView(source, R.id.container_data, "field 'mContainer'"), R.id.container_data, "field 'mContainer'");
  }

  /**
   * After reset every bound field is null, so later code that touches these views must check them
   * first, as showStep does.
   */
  @Override public void reset(T target) {
    target.mBtnImport = null;
    target.mDocPackTitle = null;
    target.mDockPackRevision = null;
    target.mDockPackAmount = null;
    target.mDockPackSize = null;
    target.mProgress = null;
    target.mProgressFile = null;
    target.mContainer = null;
  }
}
