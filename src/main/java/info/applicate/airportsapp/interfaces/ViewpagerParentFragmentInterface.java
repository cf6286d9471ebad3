/*
 * Lets a parent fragment report top status, handle back, and supply a title.
 */
package info.applicate.airportsapp.interfaces;

public interface ViewpagerParentFragmentInterface {
    boolean isTopFragment();
    boolean goBack();
    String getActionBarTitle();
}
