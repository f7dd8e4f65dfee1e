/*
 * Base for loader jobs. Subclasses must supply run and may override onDone, which does nothing by
 * default.
 */
package viet.dev.apps.sexygirlhd;

/**
 * A job for PhotoLoader.execute: run() does the work on the loader's thread, then onDone() runs
 * there too, whether run() finished or threw.
 */
public abstract class LoadCallback {
    public abstract void run();

    public void onDone() {
    }
}
