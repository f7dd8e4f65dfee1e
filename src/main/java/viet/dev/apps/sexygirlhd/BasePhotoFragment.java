/*
 * Pages through PhotoItems and adds the current one to album 1 from the pager's action bar. Load
 * callbacks feed pages into the adapter, and loadMoreIfNeeded uses the shared loading flag so only
 * one loadMore is pending at a time. The add button first makes sure the file is downloaded, then
 * adds at once for premium users or after a rewarded unlock for others. The database insert runs
 * on the activity's task runner and its result updates the UI. The menu dialog sends wallpaper
 * targets to crop or set-as-wallpaper calls, and each action returns early for locked items.
 */
package viet.dev.apps.sexygirlhd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public abstract class BasePhotoFragment extends BasePagerFragment<PhotoItem> implements PhotoPageListener {
    /**
     * Created on the first showMenu and reused afterwards; onDestroyView dismisses it.
     */
    public WallpaperMenuDialog menuDialog;
    /**
     * True while a loadMore is pending; set in loadMoreIfNeeded, cleared in onLoadFinished or
     * through setLoading.
     */
    public boolean loading;
    /**
     * Set by inflatePageView; the click handlers and visibility updates read it, so they need that
     * call first.
     */
    public PhotoActionsBinding binding;

    public abstract Bundle getBaseArguments();

    public abstract boolean isEndReached();

    public abstract void loadMore();


    @Override
    public void onLoadStarted(PhotoPage page) {
    }

    @Override
    public void onLoadProgress(PhotoPage page, int index, int total) {
        // Adapter errors are printed and swallowed so a bad page does not break the load callback.
        try {
            if (page != null && page.isValid()) {
                if (adapter != null) {
                    // Replaces adapter items from index onward with the page's items as loading
                    // progresses.
                    adapter.replaceItems(page.getItems(true), index);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFinished(PhotoPage page) {
        try {
            if (page != null && page.isValid()) {
                if (adapter != null) {
                    adapter.addItems(page.getItems(true));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reset outside the try so an invalid page or a failed add still lets the next loadMore
        // run.
        loading = false;
    }

    @Override
    public void onLoadError(PhotoPage page) {
    }

    @Override
    public void onDestroyView() {
        try {
            dismissMenuDialog();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public boolean isItemHidden(PhotoItem it) {
        // Locked items count as hidden for the pager.
        return it.locked;
    }

    @Override
    public int getItemType(PhotoItem it) {
        return it.typePhoto;
    }

    @Override
    public void updateAddButton(PhotoItem it, int pos) {
        // The add button shows only when the activity does not already list this photo under its
        // album id.
        binding.layoutAddToAlbum.setVisibility(activity.isPhotoInList(it.idAlbumRcm, it.id) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void inflatePageView(LayoutInflater inflater, ViewGroup parent) {
        binding = PhotoActionsBinding.inflate(inflater, parent, false);
        pagerBinding.content.addView(binding.getRoot());
    }

    @Override
    public void updateAlbumButton(PhotoItem it) {
        binding.layoutAddToAlbum.setVisibility(activity.isPhotoInList(it.idAlbumRcm, it.id) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void loadMoreIfNeeded(int pos) {
        if (!loading && !isEndReached()) {
            int count = adapter.getItemCount();
            // Both bounds must hold: pos 98 with 100 items passes (98 >= 97 and 98 >= 97), but pos
            // 40 with 43 items fails because 40 is below 97, so no page is requested before
            // position 97.
            if (pos >= 100 - 3 && pos >= count - 3) {
                // Set before loadMore so another call arriving during the request is ignored.
                loading = true;
                loadMore();
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    @Override
    public Object getImageUrl(boolean original, PhotoItem item) {
        // Returns null for a null or locked item, or when the chosen URL is null or empty. The
        // original flag picks urlO over url.
        if (item != null && !item.locked && !TextUtils.isEmpty(original ? item.urlO : item.url)) {
            return original ? item.urlO : item.url;
        }
        return null;
    }



    public void setupActions(View root) {
        initBaseViews();
        setOnClick(binding.btnMore, this::onMoreClick);
        setOnClick(binding.btnAddToAlbum, this::onSaveClick);
    }

    private void onSaveClick(View view) {
        saveCurrentImage();
    }

    private void onMoreClick(View view) {
        try {
            activity.runAction(this::showMenu);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void saveCurrentImage() {
        try {
            // Any failure here, such as an empty adapter, is caught below and printed.
            final PhotoItem item = adapter.getItem(pagerBinding.viewPager.getCurrentItem());
            if (item.locked)
                return;

            if (!activity.canPerformClick())
                return;

            // A cached file skips the download; otherwise onFilePrepared continues once
            // downloadPhoto delivers the file.
            Object file = activity.findDownloadedFile(item.getFileName());
            if (file == null) {
                activity.downloadPhoto(item, this::onFilePrepared);
            } else {
                addToAlbumOrUnlock();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onFilePrepared(File file) {
        addToAlbumOrUnlock();
    }

    public final void addToAlbumOrUnlock() {
        // Premium users add at once and are logged with the _VIP suffix; others must finish the
        // rewarded flow.
        if (activity.isPremium()) {
            addToAlbum(true);
        } else {
            activity.loadRewardPhoto(R.string.title_unlock_add_to_album, R.string.msg_unlock_add_to_album,
                    false, "DetailVideoRcmAddPhoto",
                    new UnlockCallback() {
                        @Override
                        public void onUnlocked() {
                            // Only a completed unlock adds the photo; a cancel just logs an event.
                            addToAlbum(false);
                        }

                        @Override
                        public void onCancel() {
                            Analytics.logEvent("CancelUnlockPhoto");
                        }
                    }
            );
        }
    }

    public final void addToAlbum(boolean vip) {
        try {
            if (activity == null) return;
            final PhotoItem photo = adapter.getItem(pagerBinding.viewPager.getCurrentItem());
            if (photo.locked)
                return;

            // The loading indicator is hidden in onPostExecute whatever the result.
            showLoading(getString(R.string.msg_loading), false);

            activity.getTaskRunner().execute(new AsyncCallback<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    try {
                        DatabaseManager.getInstance();
                        File folder;
                        // The row points at the download folder when the file is already there,
                        // otherwise at the temporary download folder.
                        if (activity.findFileInFolder(activity.getDownloadFolder(), photo.getFileName()) == null) {
                            folder = activity.getTmpDownloadFolder();
                        } else {
                            folder = activity.getDownloadFolder();
                        }
                        String folderPath = folder.getAbsolutePath();
                        int maxIndex = DatabaseManager.PhotoLiveWallpaperNewDao.getMaxIndex(1L);
                        // The new photo goes after the highest index in album 1: a max of 4 gives
                        // index 5, and an empty album (-1) gives 1.
                        if (maxIndex == -1) maxIndex = 0;
                        maxIndex++;
                        long id = DatabaseManager.PhotoLiveWallpaperNewDao.insert(1L, photo.getFileName(), folderPath, maxIndex,
                                photo.id, photo.idAlbumRcm);
                        // -1 from insert means no row was written. The method then falls through
                        // to return false.
                        if (id != -1) {
                            // The in-memory PhotoRef copies the inserted row so the activity's
                            // list matches the database without a reload.
                            if (activity.getPhotoCount() >= 0) {
                                PhotoRef newPhoto = new PhotoRef();
                                newPhoto.id = (int) id;
                                newPhoto.idAlbum = 1;
                                newPhoto.fileName = photo.getFileName();
                                newPhoto.folderPath = folderPath;
                                newPhoto.indexPhoto = maxIndex;
                                newPhoto.idAlbumRcm = photo.idAlbumRcm;
                                newPhoto.idPhotoRcm = photo.id;
                                activity.addPhoto(newPhoto);
                            }
                            return true;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Reached for a -1 id or any exception, which onPostExecute reports as an
                    // error toast.
                    return false;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    try {
                        hideLoading();
                        if (result != null && result) {
                            // Hides the add button at once, since the photo is now in the album.
                            binding.layoutAddToAlbum.setVisibility(View.GONE);
                            showToast(R.string.msg_added_to_album);
                        } else {
                            showToast(R.string.msg_has_error);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            // Logged as soon as the task is queued, before the background insert has finished or
            // succeeded.
            Analytics.logValue("ActionsOk", UrlOpener.extractName(photo.getUrl()) + (vip ? "_VIP" : ""));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void dismissMenuDialog() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
    }

    public final void showMenu() {
        try {
            if (activity == null) return;

            PhotoItem photo = adapter.getItem(pagerBinding.viewPager.getCurrentItem());
            if (photo.locked)
                return;

            if (!activity.canPerformClick()) return;

            if (menuDialog == null) {
                // Built once with onMenuAction as its callback and kept in menuDialog for later
                // calls.
                menuDialog = new WallpaperMenuDialog(activity, true, this::onMenuAction);
            }
            menuDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void onMenuAction(WallpaperTarget target) {
        try {
            if (activity == null) return;

            final PhotoItem photo = adapter.getItem(pagerBinding.viewPager.getCurrentItem());
            if (photo.locked)
                return;

            if (!activity.canPerformClick()) return;

            // Only CROP opens the crop screen. Every other target applies the cached file if there
            // is one, else the non-original url.
            if (target == WallpaperTarget.CROP) {
                activity.downloadAndSetPhoto(photo);
            } else {
                Object file = activity.findDownloadedFile(photo.getFileName());
                activity.setAsWallpaper(file != null ? file : photo.url, target, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Bundle createStateBundle() {
        try {
            // Adds the current pager position to the bundle from getBaseArguments and returns that
            // same bundle; any exception yields null.
            Bundle args = getBaseArguments();
            args.putInt("extraCurrentPosition", getCurrentPosition());
            return args;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
