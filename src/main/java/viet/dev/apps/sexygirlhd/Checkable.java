/*
 * Declares one boolean check for implementers to evaluate on demand.
 */
package viet.dev.apps.sexygirlhd;

public interface Checkable {
    boolean check();
}
