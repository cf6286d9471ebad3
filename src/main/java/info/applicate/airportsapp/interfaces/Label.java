/*
 * Marker interface with no members; implementing it adds no methods.
 */
package info.applicate.airportsapp.interfaces;

public interface Label {
}
