/*
 * Offers a Dropbox sign-in or a skip. Login starts the OAuth flow and shows the loader. On each
 * resume, getAccessToken checks for a token and stores it in private preferences. A background
 * thread then builds the Dropbox client, saves the user and sets up the initial Dropbox files, and
 * the activity closes. Skip and back both record in DataManager that the user was asked.
 */
package info.applicate.airportsapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dropbox.core.android.Auth;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.data.DataManager;

public class SetUpDropBoxActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.btn_login_w_dropbox) Button mBtnLogin;
    @InjectView(R.id.btn_skip_login) Button mBtnSkipLogin;
    @InjectView(R.id.container_content) ViewGroup mContainer;
    @InjectView(R.id.list_loading_progress) ProgressBar mLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_dropbox);
        setTitle("");
        // inject must follow setContentView because the fields are looked up in the inflated
        // layout; the listener calls below depend on them.
        ButterKnife.inject(this);

        mBtnLogin.setOnClickListener(this);
        mBtnSkipLogin.setOnClickListener(this);
        // Underlining makes the skip button read as a text link.
        mBtnSkipLogin.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_w_dropbox:
                Auth.startOAuth2Authentication(getApplicationContext(), "YOUR_DROPBOX_APP_KEY");
                // The loader stays visible until onResume hides it on return from the OAuth
                // screen.
                setLoading(true);
                break;
            case R.id.btn_skip_login:
                DataManager.getInstance().setUserAskedForLogin(true);
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one and the return from the OAuth flow; without
        // a token (not yet signed in, or the sign-in cancelled) the content is shown again.
        setLoading(false);
        getAccessToken();
    }

    private void setLoading(boolean loading) {
        // show either the loader or the content
        if (mLoader != null) {
            mLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        if (mContainer != null) {
            mContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back counts as declining, the same as the skip button.
        DataManager.getInstance().setUserAskedForLogin(true);
    }

    public void getAccessToken() {
        // Null until an OAuth flow has completed with a granted token.
        String accessToken = Auth.getOAuth2Token();
        if (accessToken != null) {
            SharedPreferences prefs = getSharedPreferences("info.applicate.Airports.dropbox", Context.MODE_PRIVATE);
            // apply writes asynchronously; the worker thread below is started right after.
            prefs.edit().putString("accessToken", accessToken).apply();

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // create a new client
                    DataManager.getInstance().setDropboxClient();

                    // set up new user
                    DataManager.getInstance().saveUser(true);

                    // set up files in dropbox
                    DataManager.getInstance().setUpInitialDropBox();
                }
            };

            // The Dropbox setup runs off the main thread, and finish does not wait for it to
            // complete.
            new Thread(task).start();
            finish();
        }
    }
}
