/*
 * Declares an empty final class with no members or behavior.
 */
package viet.dev.apps.sexygirlhd;

public final class EmptyHolder3 {}
