package info.applicate.airportsapp.interfaces;

/**
 * Interface definition for a callback to trigger a toggle button style reset
 */
public interface HomeButtonStyleListener {
    /**
     * True requests the drawer indicator style for the toggle button.
     */
    void setDrawerToggleButtonStyle(boolean isDrawerIndicatorStyle);
}
