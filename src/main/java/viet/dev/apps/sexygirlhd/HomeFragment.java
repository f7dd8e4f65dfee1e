/*
 * Hosts three tabs, photo (0), album (1) and other (2). It swaps the matching page fragment into a
 * child container and marks the selected icon, label and title. selectTab is the one path for
 * switching: it saves the leaving page's state into savedState, and the new photo or album page is
 * built from that saved state. saveState packs the tab index and both page states into a Bundle
 * whose keys onViewCreated reads back from the arguments. The remaining public methods pass
 * events, refreshes and visibility on to the page, but only when the right tab is shown and the
 * child has the expected type.
 */
package viet.dev.apps.sexygirlhd;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Home screen that shows the photo, album or other tab in a child fragment container.
 */
public class HomeFragment extends BaseFragment {

    public FragmentHomeBinding binding;
    /**
     * Page states for the photo and album tabs. They are filled from the arguments or from the
     * leaving page, and each new page instance is built from them.
     */
    public final HomeState savedState = new HomeState();

    /**
     * Index of the shown tab; -1 means none yet, so the first selectTab call is never skipped.
     */
    public int currentTab = -1;

    /**
     * Time of the last back press that showed the exit message. It starts at 0, so the first press
     * always shows the message.
     */
    public long lastBackPressTime;

    public static HomeFragment newInstance(Bundle bundle) {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public String getScreenName() {
        return "Home";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int tab = 0;
        super.onViewCreated(view, savedInstanceState);
        binding = FragmentHomeBinding.bind(view);
        // A copy the FragmentManager brings back after a recreate is replaced at once by
        // MainActivity.restoreFragment: it opens no tab.
        if (savedInstanceState != null) {
            return;
        }

        // Each extra is removed once read, so later view creations with the same arguments do not
        // apply it a second time.
        if (getArguments() != null) {
            tab = getArguments().getInt("extra_current_page");
            // Example: a stored page of 5, or the -1 that saveState can write, falls back to the
            // photo tab.
            if (tab > 2 || tab < 0) {
                tab = 0;
            }
            if (getArguments().containsKey("EXTRA_LIST_PHOTO")) {
                savedState.photoState = getArguments().getBundle("EXTRA_LIST_PHOTO");
                getArguments().remove("EXTRA_LIST_PHOTO");
            }
            if (getArguments().containsKey("data_list_album")) {
                savedState.albumState = getArguments().getBundle("data_list_album");
                getArguments().remove("data_list_album");
            }
            getArguments().remove("extra_current_page");
        }
        selectTab(tab, false);
        setOnClick(binding.tabPhoto, this::onPhotoTabClicked);
        setOnClick(binding.tabAlbum, this::onAlbumTabClicked);
        setOnClick(binding.tabOther, this::onOtherTabClicked);
        AppEvents.onHomeReady(activity);
    }

    public final void selectTab(int index, boolean logClick) {
        try {
            // A tap on the tab already shown changes nothing; reload clears currentTab to get past
            // this check.
            if (currentTab == index) {
                return;
            }
            HomeTab tab = HomeTab.of(index, binding);
            // HomeTab.of can return null, and then nothing changes.
            if (tab == null) {
                return;
            }
            // Captures the leaving page's state before replace removes it, so switching back
            // restores it.
            saveFragmentState();
            BaseFragment page = tab.isAlbum ? WallpaperAlbumFragment.newInstance(savedState.albumState) : tab.isOther ? OtherTabFragment.newInstance() : PhotoListFragment.newInstance(savedState.photoState);
            // currentTab is set at once, while the committed transaction runs later. Just after
            // this call, getCurrentFragment can still return the old page or null, which is why
            // the callers check instanceof.
            currentTab = index;
            getChildFragmentManager().beginTransaction().replace(R.id.frameHome, page).commit();
            if (tab.isPhoto()) {
                binding.iconPhoto.setSelected(true);
                binding.labelPhoto.setSelected(true);
            } else {
                binding.iconPhoto.setSelected(false);
                binding.labelPhoto.setSelected(false);
            }
            binding.iconAlbum.setSelected(tab.isAlbum);
            binding.labelAlbum.setSelected(tab.isAlbum);
            binding.iconOther.setSelected(tab.isOther);
            binding.labelOther.setSelected(tab.isOther);
            binding.title.setText(tab.title);
            if (logClick) {
                Analytics.logEventParam("ClickHomeRcm", false, true, new AnalyticsEvent("OtherActions", tab.getName()));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isNotReady()) {
                return;
            }
            AppEvents.onScreenResumed(activity, "Home.onResume");
            AppEvents.onScreenVisible("Home.onResume");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void selectTabAndLog(int index) {
        selectTab(index, true);
    }

    public void selectHome() {
        selectTab(0, false);
    }

    /**
     * Only the album page takes the event; on the other tabs it is dropped.
     */
    public void forwardEvent(PhotoLoadedEvent event) {
        if (currentTab == 1) {
            Fragment currentFragment = getCurrentFragment();
            if (currentTab == 1 && currentFragment instanceof WallpaperAlbumFragment) {
                ((WallpaperAlbumFragment) currentFragment).onWallpaperStateChanged(event);
            }
        }
    }

    public void updateCurrentFragment(boolean isActive) {
        if (currentTab == 1) {
            Fragment currentFragment = getCurrentFragment();
            if (currentTab == 1 && currentFragment instanceof WallpaperAlbumFragment) {
                ((WallpaperAlbumFragment) currentFragment).finishPendingSet(isActive);
            }
        }
    }

    /**
     * The other tab has no refresh; only the photo and album pages are reloaded.
     */
    public void refreshCurrentPage() {
        if (currentTab == 0 || currentTab == 1) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment == null) {
                return;
            }
            if (currentTab == 0 && currentFragment instanceof PhotoListFragment) {
                ((PhotoListFragment) currentFragment).refresh();
            } else if (currentTab == 1 && currentFragment instanceof WallpaperAlbumFragment) {
                ((WallpaperAlbumFragment) currentFragment).refresh();
            }
        }
    }

    /**
     * The album type (false) or the video type (true) changed: the photo or the other tab is
     * built again when it shows, and the photo tab's saved position no longer applies.
     */
    public void reload(boolean videos) {
        if (!videos) {
            savedState.photoState = null;
        }
        int tab = videos ? 2 : 0;
        if (currentTab == tab) {
            currentTab = -1;
            selectTab(tab, false);
        }
    }

    /**
     * MainActivity's preload finished: the album tab can show its photos now, and the photo tab
     * knows which photos are in the album.
     */
    public void onDataPreloaded() {
        Fragment currentFragment = getCurrentFragment();
        if (currentTab == 1 && currentFragment instanceof WallpaperAlbumFragment) {
            ((WallpaperAlbumFragment) currentFragment).restorePosition();
        }
        dispatchVisibility(true);
    }

    /**
     * Only the photo page receives visibility changes; on other tabs the call returns at once.
     */
    public void dispatchVisibility(boolean visible) {
        try {
            if (currentTab != 0) {
                return;
            }
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof PhotoListFragment) {
                ((PhotoListFragment) currentFragment).onVisibilityChanged(visible);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDefaultTab() {
        return 0;
    }

    private void onPhotoTabClicked(View view) {
        // A tap on the photo tab while it shows asks for new photos.
        if (currentTab == 0) {
            refreshCurrentPage();
            return;
        }
        selectTabAndLog(0);
    }

    /**
     * selectTab ignores the tab already shown, so repeated taps neither rebuild the page nor log a
     * click.
     */
    private void onAlbumTabClicked(View view) {
        selectTabAndLog(1);
    }

    private void onOtherTabClicked(View view) {
        selectTabAndLog(2);
    }

    public void dispatchPageChange(int position) {
        try {
            if (currentTab != 0) {
                return;
            }
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof PhotoListFragment) {
                ((PhotoListFragment) currentFragment).onPageChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the shown page first, so its latest state is included. newInstance with this bundle
     * then reopens the same tab with both page states. Returns null if anything throws.
     */
    public Bundle saveState() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_current_page", currentTab);
            saveFragmentState();
            Bundle photoState = savedState.photoState;
            if (photoState != null) {
                bundle.putBundle("EXTRA_LIST_PHOTO", photoState);
            }
            Bundle albumState = savedState.albumState;
            if (albumState != null) {
                bundle.putBundle("data_list_album", albumState);
            }
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the state of the photo or album page so it can be restored when the tab is shown
     * again.
     */
    public final void saveFragmentState() {
        try {
            if (currentTab == 0 || currentTab == 1) {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment == null) {
                    return;
                }
                if (currentTab == 0 && currentFragment instanceof PhotoListFragment) {
                    savedState.photoState = ((PhotoListFragment) currentFragment).saveState();
                } else if (currentTab == 1 && currentFragment instanceof WallpaperAlbumFragment) {
                    savedState.albumState = ((WallpaperAlbumFragment) currentFragment).saveState();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a second back press within 2.5 seconds before exiting.
     */
    public boolean handleBackPress() {
        // Example: a press at time T shows the message and returns true. A second press at T+1000
        // ms returns false so the caller can exit, and lastBackPressTime stays T. A press at
        // T+3000 ms shows the message again.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastBackPressTime < 2500L) {
            return false;
        }
        lastBackPressTime = currentTimeMillis;
        showMessage(R.string.msg_back_to_exit);
        return true;
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }

    /**
     * Reads the child held in the frameHome container; null when none is attached.
     */
    public final Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.frameHome);
    }
}
