/*
 * Empty FileProvider subclass that behaves exactly like FileProvider under its own class name.
 */
package info.applicate.airportsapp.providers;

import android.support.v4.content.FileProvider;

public class ExportFavoritesFileProvider extends FileProvider {

}
