/*
 * Shows an image file full-width in an untitled dialog that closes when tapped. The argument path
 * is resolved against the cache folder when DataManager reports a user, and otherwise against the
 * files folder.
 */
package info.applicate.airportsapp.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.utils.PhotoUtils;

import java.io.File;

/**
 * Shows a picture document; the path is relative to the cache folder with a Dropbox user, else to the files folder.
 */
public class ImageDetailDialogFragment extends BaseFragment {

    public static ImageDetailDialogFragment newInstance(String path) {
        ImageDetailDialogFragment fragment = new ImageDetailDialogFragment();
        Bundle args = new Bundle();
        args.putString("argPath", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        File file = new File(DataManager.getInstance().userAvailable() ? getActivity().getCacheDir()
                : getActivity().getFilesDir(), getArguments().getString("argPath"));
        ImageView imageView = new ImageView(getActivity());
        imageView.setAdjustViewBounds(true);
        // The decoder receives 1200 by 1200 as the requested size.
        imageView.setImageBitmap(PhotoUtils.decodeSampledBitmapFromResource(file.getAbsolutePath(), 1200, 1200));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(imageView);
        return dialog;
    }
}
