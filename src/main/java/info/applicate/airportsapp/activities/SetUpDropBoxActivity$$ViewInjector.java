/*
 * Binds the four @InjectView fields of SetUpDropBoxActivity to views by id when ButterKnife.inject
 * runs, and clears them again in reset. Each findRequiredView fails if the id is absent, naming
 * the quoted field in the message. castView converts the found view to the field's declared type.
 */
package info.applicate.airportsapp.activities;

import android.view.View;

import butterknife.ButterKnife;

import info.applicate.airportsapp.R;

public class SetUpDropBoxActivity$$ViewInjector<T extends SetUpDropBoxActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_login_w_dropbox, "field 'mBtnLogin'");
        target.mBtnLogin = finder.castView(view, R.id.btn_login_w_dropbox, "field 'mBtnLogin'");
        view = finder.findRequiredView(source, R.id.btn_skip_login, "field 'mBtnSkipLogin'");
        target.mBtnSkipLogin = finder.castView(view, R.id.btn_skip_login, "field 'mBtnSkipLogin'");
        view = finder.findRequiredView(source, R.id.container_content, "field 'mContainer'");
        target.mContainer = finder.castView(view, R.id.container_content, "field 'mContainer'");
        view = finder.findRequiredView(source, R.id.list_loading_progress, "field 'mLoader'");
        target.mLoader = finder.castView(view, R.id.list_loading_progress, "field 'mLoader'");
    }

    @Override
    public void reset(T target) {
        // reset nulls every field bound in inject, so the two methods must stay in step when a
        // binding is added or removed.
        target.mBtnLogin = null;
        target.mBtnSkipLogin = null;
        target.mContainer = null;
        target.mLoader = null;
    }
}
