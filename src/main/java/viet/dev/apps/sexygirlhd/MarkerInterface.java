/*
 * Declares an interface with no methods to implement.
 */
package viet.dev.apps.sexygirlhd;

public interface MarkerInterface {
}
