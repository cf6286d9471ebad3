package info.applicate.airportsapp.notes;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import info.applicate.airportsapp.App;
import info.applicate.airportsapp.R;
import info.applicate.airportsapp.interfaces.HandlePageRequestListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShots {
    static void shot(View view, String name) throws Exception {
        android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) view.findViewById(R.id.drawer_layout);
        if (dl != null) { dl.closeDrawers(); App.idle(); org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/notes/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        Activity main = App.start();
        ((HandlePageRequestListener) main).handlePageRequest(0, App.airport(1160), false);
        AppCompatActivity detail = (AppCompatActivity) App.follow();
        ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        App.idle();
        shot(detail.getWindow().getDecorView(), "empty");
        View add = null;
        for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof info.applicate.airportsapp.fragments.DocumentsListFragment && f.getArguments().getString("argAction").equals("actionNotes")) add = f.getView().findViewById(R.id.add_note);
        add.performClick();
        App.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.note_title)).setText("Fuel");
        ((EditText) d.findViewById(R.id.note_text)).setText("Self-service at the north apron");
        shot(d.getWindow().getDecorView(), "dialog");
        d.findViewById(R.id.btn_positive).performClick();
        App.idle();
        shot(detail.getWindow().getDecorView(), "notes");
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        App.idle();
        shot(main.getWindow().getDecorView(), "home");
    }
}
