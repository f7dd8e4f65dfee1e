/*
 * Declares an empty final class with no fields or methods.
 */
package viet.dev.apps.sexygirlhd;

public final class PlaceholderHolder {
}
