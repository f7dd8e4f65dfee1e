/*
 * A plain holder of two nullable Bundles, so Home can put its photo and album tabs back as they
 * were.
 */
package viet.dev.apps.sexygirlhd;

import android.os.Bundle;

/**
 * The saved state of Home's photo and album tabs while another tab shows.
 */
public class HomeState {
    public Bundle photoState;
    public Bundle albumState;
}
