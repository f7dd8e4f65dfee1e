/*
 * Combines a current input with a result into the next input value.
 */
package viet.dev.apps.sexygirlhd;

public interface ResultCombiner<TInput, TResult> {
    TInput apply(TInput current, TResult result);
}
