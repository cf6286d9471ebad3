/*
 * Callback asking the implementer to switch into read-only mode.
 */
package info.applicate.airportsapp.interfaces;

public interface ToolsReadOnlyListener {
    void setReadOnly();
}
