/*
 * Entry for a drawer menu: a title, a numeric id and an optional icon.
 */
package info.applicate.airportsapp.models.helper;

import android.graphics.drawable.Drawable;

public class DrawerMenuItem {

    public String title;

    public int id;

    public Drawable image;

    public DrawerMenuItem(String title, int id, Drawable image) {
        this.title = title;
        this.id = id;
        this.image = image;
    }

    /**
     * This constructor leaves image null, so users must handle a missing icon.
     */
    public DrawerMenuItem(String title, int id) {
        this.title = title;
        this.id = id;
    }
}
