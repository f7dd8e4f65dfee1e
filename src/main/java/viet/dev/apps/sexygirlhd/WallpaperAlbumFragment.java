/*
 * Shows the album of photos picked for the live wallpaper in a grid, and lets the user remove a
 * photo, set one, start or advance the live wallpaper, and choose its change interval.
 * onViewCreated reads the scroll position and any waiting set from the arguments, then fills the
 * adapter from the activity's photo list or asks the activity to preload it, after which
 * restorePosition fills it. Setting runs on two kinds of state: wallpaperPending marks a
 * user-started change while the wallpaper is active, and awaitingWallpaper with pendingPosition
 * marks a set that must wait for the wallpaper to start, completed in finishPendingSet. Interval
 * type and value are read from preferences once and cached until applyInterval changes them.
 */
package viet.dev.apps.sexygirlhd;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class WallpaperAlbumFragment extends BaseFragment {

    /**
     * Built on first use by showPopup and reused for every later popup.
     */
    public PopupWindow popupWindow;
    public FragmentListAlbumBinding binding;
    public PopupAlbumItemBinding popupBinding;
    /**
     * -1 means not read yet; getIntervalValue fills it from preferences on first use.
     */
    public int intervalValue = -1;
    /**
     * Stays null until getIntervalType finds a stored type id among IntervalTypes.ALL.
     */
    public IntervalType selectedIntervalType = null;
    public IntervalPickerDialog intervalDialog;
    public PhotoAdapter photoAdapter;
    /**
     * Delays the load error message; onDestroyView removes everything queued on it.
     */
    public Handler handler = new Handler();
    /**
     * A single kept instance, so removeCallbacks can cancel an earlier queued error before a new
     * one is posted.
     */
    public Runnable loadErrorRunnable = this::showLoadError;
    /**
     * Scroll state held while the activity preloads photos; restorePosition applies it with
     * savedOffset.
     */
    public int savedPosition;
    public int savedOffset;
    /**
     * True from asking to set a photo while the live wallpaper is inactive until finishPendingSet;
     * saveState stores pendingPosition only while this is set.
     */
    public boolean awaitingWallpaper = false;
    /**
     * True while a user-started change waits for its result; it decides whether loading is hidden
     * and the success toast shown.
     */
    public boolean wallpaperPending = false;
    /**
     * Index of the photo waiting to be set, or -1 when nothing waits.
     */
    public int pendingPosition = -1;

    
    /**
     * The extras may carry the scroll and waiting-set keys that onViewCreated reads and removes.
     */
    public static WallpaperAlbumFragment newInstance(Bundle extras) {
        WallpaperAlbumFragment fragment = new WallpaperAlbumFragment();
        if (extras != null) {
            fragment.setArguments(extras);
        }
        return fragment;
    }
    

    /**
     * Run through handler 50 ms after a user-triggered failure in onWallpaperStateChanged.
     */
    private void showLoadError() {
        showMessage(getString(R.string.load_photo_error), true);
    }

    /**
     * Its constructor reads binding.recyclerView, so it can only be created after onViewCreated
     * has bound the view.
     */
    public class PhotoAdapter extends BaseListAdapter<PhotoRef> {
        public PhotoAdapter() {
            super(activity, WallpaperAlbumFragment.this.binding.recyclerView, false, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            bindPhoto((BindingHolder) vh, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemAlbumPhotoBinding viewBinding = 
                    ItemAlbumPhotoBinding.inflate(
                            LayoutInflater.from(activity),
                            parent,
                            false);

            final BindingHolder holder = new BindingHolder(viewBinding);
            // The holder, not the bound position, is captured, so each click reads the adapter
            // position at click time.
            setOnClick(viewBinding.selectButton, v -> onHolderSetClick(holder, v));
            setOnClick(viewBinding.menuButton, v -> onHolderRemoveClick(holder, v));
            return holder;
        }

        private void onHolderRemoveClick(BindingHolder holder, View v) {
            try {
                // The removal runs only if the remove button in the popup is clicked.
                showPopup(v, () -> removeHolderPhoto(holder));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private void removeHolderPhoto(BindingHolder holder) {
            try {
                removeItem(holder.getAdapterPosition());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private void onHolderSetClick(final BindingHolder holder, View v) {
            try {
                // Returns with no action when the activity refuses the click.
                if (!activity.canPerformClick()) return;

                activity.runAction(() -> selectHolderPhoto(holder));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private void selectHolderPhoto(BindingHolder holder) {
            try {
                applyPhotoAt(holder.getAdapterPosition());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Deletes the photo by id from the database, then shifts the stored current-photo index.
         * With 4 photos and current index 2: removing 2 resets it to 0, removing 1 makes it 1,
         * removing 3 leaves it and saves nothing. With one photo nothing is saved.
         */
        public final void removeItem(int position) {
            try {
                PhotoRef selected = getItem(position);

                DatabaseManager.getInstance();
                DatabaseManager.PhotoLiveWallpaperNewDao.delete(selected.id);

                // Keep the stored current-photo index in step with the shrinking list
                int wallpaperId = activity.getPrefInt("live_wp_current_id_photo");
                String nextCurrentUrl = null;
                int nextCurrentId = wallpaperId;
                if (items.size() > 1) {
                    if (wallpaperId >= position) {
                        if (wallpaperId == position) {
                            nextCurrentId = 0;
                            // items still holds the removed photo here, so when position 0 goes
                            // the new first photo is at index 1.
                            int newFirstIndex = position == 0 ? 1 : 0;
                            PhotoRef dbPhoto = items.get(newFirstIndex);
                            nextCurrentUrl = activity.getPhotoUrl(dbPhoto);
                        } else {
                            nextCurrentId = wallpaperId - 1;
                        }
                        // nextCurrentUrl stays null when only the index shifts down by one.
                        activity.saveLiveWallpaperState(nextCurrentUrl, nextCurrentId);
                    }
                }

                items.remove(position);
                notifyItemRemoved(position);
                activity.setPhotoList(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the removal threw, so the empty view matches whatever the list now
            // holds.
            updateEmptyState();
            Analytics.logEvent("RemoveSelection");
        }

        public final void bindPhoto(BindingHolder holder, int position) {
            try {
                final PhotoRef ref = getItem(position);
                ImageLoader.load(((ItemAlbumPhotoBinding) holder.binding).photoImage, ref.getUrl(), R.drawable.not_found, imageOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Copies the photos into a new list, then restores scroll. A position in range with a
         * nonzero offset is restored exactly, for example row 12 shifted 30 pixels; with zero
         * offset a position above 0 is scrolled to 50 ms later; position 0 or one past the end
         * goes to the top.
         */
        public void updatePhotos(ArrayList<PhotoRef> photos, int position, int offset) {
            try {
                items = new ArrayList<>();
                items.addAll(photos);
                notifyDataSetChanged();
                updateEmptyState();
                if (position < getItemCount()) {
                    if (offset != 0) {
                        ((GridLayoutManager)binding.recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
                    } else {
                        if (position > 0)  {
                            binding.recyclerView.postDelayed(() -> scrollToItem(position), 50L);
                        } else {
                            binding.recyclerView.scrollToPosition(0);
                        }
                    }
                } else {
                    binding.recyclerView.scrollToPosition(0);
                }
                // A set that waited for the live wallpaper completes here, once the list reloads
                // while the wallpaper is active.
                if (pendingPosition != -1) {
                    if (activity.isLiveWallpaperActive)
                        finishPendingSet(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void scrollToItem(int position) {
            try {
                binding.recyclerView.scrollToPosition(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With the live wallpaper active, the photo is sent to the activity and the outcome
         * arrives in onWallpaperStateChanged. Otherwise the position is kept as a waiting set and
         * the activity is asked to set the photo as wallpaper.
         */
        public void applyPhotoAt(int pos) {
            if (activity.isLiveWallpaperActive) {
                showLoading(getString(R.string.msg_loading_photo), false);
                PhotoRef ref = getItem(pos);
                wallpaperPending = true;
                activity.postPhotoSelected(ref, pos);
                Analytics.logEvent("StartNow");
            } else {
                try {
                    pendingPosition = pos;
                    PhotoRef ref = getItem(pendingPosition);
                    awaitingWallpaper = true;
                    activity.setPhotoAsWallpaper(ref, pendingPosition);
                    Analytics.logEvent("StartNowActive");
                } catch (Throwable e) {
                    // Both flags are reset so a failed request leaves no waiting set for
                    // updatePhotos or saveState.
                    e.printStackTrace();
                    awaitingWallpaper = false;
                    pendingPosition = -1;
                }
            }
        }
    }

    /**
     * The empty view shows only when the adapter has zero items.
     */
    public final void updateEmptyState() {
        int itemCount = photoAdapter.getItemCount();
        binding.emptyView.setVisibility(itemCount > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * When active, posts a ForceNowEvent on the default EventBus to move to the next photo. When
     * inactive, marks position 0 as waiting so finishPendingSet completes the set once the
     * activity loads the photo.
     */
    private void startLiveWallpaper() {
        try {
            if (activity.isLiveWallpaperActive) {
                showLoading(getString(R.string.msg_loading_photo), false);
                wallpaperPending = true;
                EventBus.getDefault().post(new ForceNowEvent());
                Analytics.logEvent("PressedNext");
            } else {
                pendingPosition = 0;
                awaitingWallpaper = true;
                wallpaperPending = false;
                activity.loadLiveWallpaperPhoto();
                Analytics.logEvent("StartLiveWp");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void switchRcmPhoto() {
        try {
            activity.refreshHomeFragmentData();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_album;
    }

    /**
     * Runs before super.onDestroyView so dialog, popup and queued messages are handled while the
     * view still exists.
     */
    @Override
    public void onDestroyView() {
        try {
            // Dismissing the dialog and the popup and dropping every queued callback, including a pending load
            // error, keeps them from running after this point.
            if (intervalDialog != null && intervalDialog.isShowing()) {
                intervalDialog.dismiss();
                // Cleared so showIntervalDialog builds a new dialog next time.
                intervalDialog = null;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Keys match those read back in onViewCreated. Returns null if reading the list state throws.
     */
    public Bundle saveState() {
        try {
            Bundle bundle = new Bundle();
            // The first visible row, read back as extraCurrentPosition.
            int position = ((GridLayoutManager)binding.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            bundle.putInt("extraCurrentPosition", position);
            int pixelOffset = 0;
            try {
                View view = binding.recyclerView.getChildAt(0);
                if (view != null) {
                    // Pixel offset of the first child below the padding, negative when partly
                    // scrolled off: top 10 with padding 40 gives -30.
                    pixelOffset = view.getTop() - binding.recyclerView.getPaddingTop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bundle.putInt("extraCurrentOffset", pixelOffset);
            if (awaitingWallpaper) {
                if (pendingPosition != -1) {
                    bundle.putInt("extraPosWaiting", pendingPosition);
                }
            }
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loading is hidden only if this fragment showed it. Success shows the toast only for a
     * user-triggered pending change. A user-triggered failure clears the flag and shows the error
     * 50 ms later; failures not started by the user show nothing.
     */
    public void onWallpaperStateChanged(PhotoLoadedEvent stateEvent) {
        try {
            if (wallpaperPending) {
                hideLoading();
            }

            if (stateEvent.isSuccess()) {
                notifySetSuccess(wallpaperPending && stateEvent.isUserTriggered());
            } else {
                if (wallpaperPending && stateEvent.isUserTriggered()) {
                    wallpaperPending = false;
                    // Cancelling the queued error first makes failures within 50 ms of each other
                    // show one message.
                    handler.removeCallbacks(loadErrorRunnable);
                    handler.postDelayed(loadErrorRunnable, 50L);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Start shows when the live wallpaper is inactive and Next when it is active, never both.
     */
    public final void updateButtons() {
        if (activity.isLiveWallpaperActive) {
            binding.startButton.setVisibility(View.GONE);
            binding.nextButton.setVisibility(View.VISIBLE);
        } else {
            binding.startButton.setVisibility(View.VISIBLE);
            binding.nextButton.setVisibility(View.GONE);
        }
    }

    private void onIntervalClick(View v) {
        showIntervalDialog();
    }

    /**
     * Start and Next share handleSetClick; startLiveWallpaper chooses the path from the wallpaper
     * state.
     */
    private void onStartClick(View v) {
        handleSetClick();
    }

    private void onNextClick(View v) {
        handleSetClick();
    }

    private void onSwitchRcmClick(View v) {
        try {
            activity.refreshHomeFragmentData();
            Analytics.logEvent("ClickSwitchRcm");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup is dismissed before the callback runs, so the removal happens with it closed.
     */
    private void onPopupItemClick(OnDoneCallback onDoneCallback, View v) {
        try {
            popupWindow.dismiss();
            onDoneCallback.onDone();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before onViewCreated has made the adapter. With photos it starts or advances
     * the wallpaper; with none it shows a dialog whose action refreshes the home data.
     */
    public final void handleSetClick() {
        try {
            if (photoAdapter != null) {
                if (photoAdapter.getItemCount() > 0) {
                    if (!activity.canPerformClick()) return;

                    activity.runAction(this::startLiveWallpaper);
                }
                else {
                    showMessageDialog(getString(R.string.empty_photo_album), this::switchRcmPhoto);
                    Analytics.logEvent("ShowEmpty");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each argument key is removed once read, so the view being created again from the same
     * arguments does not restore old scroll or a finished waiting set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = FragmentListAlbumBinding.bind(view);
        int position = 0;
        int offset = 0;

        //extract data
        if (getArguments() != null) {
            if (getArguments().containsKey("extraCurrentPosition")) {
                position = getArguments().getInt("extraCurrentPosition");
                getArguments().remove("extraCurrentPosition");
            }

            if (getArguments().containsKey("extraCurrentOffset")) {
                offset = getArguments().getInt("extraCurrentOffset");
                getArguments().remove("extraCurrentOffset");
            }

            if (getArguments().containsKey("extraPosWaiting")) {
                pendingPosition = getArguments().getInt("extraPosWaiting", -1);
                awaitingWallpaper = true;
                getArguments().remove("extraPosWaiting");
            }
        }

        // The adapter is made after binding is set, since its constructor needs the RecyclerView.
        BaseListAdapter.setupRecyclerView(activity, binding.recyclerView, null).configure((photoAdapter = new PhotoAdapter()).getSpanSizeConfig());
        binding.recyclerView.setAdapter(photoAdapter);

        IntervalType selectedType = getIntervalType();
        // The value shown is the stored value plus the type's offset; a value of 4 with an offset
        // of 1 shows 5.
        binding.intervalText.setText(
                getString(
                        R.string.title_interval_time,
                        getIntervalValue() + selectedType.getOffset(),
                        getString(selectedType.titleRes)));

        updateButtons();
        
        setOnClick(binding.intervalButton, this::onIntervalClick);
        setOnClick(binding.startButton, this::onStartClick);
        setOnClick(binding.nextButton, this::onNextClick);
        setOnClick(binding.switchRcmButton, this::onSwitchRcmClick);
        

        // -1 means the activity has not loaded photos; the scroll state is kept and the preload is
        // requested, and restorePosition applies it later.
        int photoCount = activity.getPhotoCount();
        if (photoCount != -1) {
            if (photoCount > 0) {
                photoAdapter.updatePhotos(activity.getPhotoList(), position, offset);
            } else {
                updateEmptyState();
            }
        } else {
            savedPosition = position;
            savedOffset = offset;
            activity.preloadPhotoData("Album");
        }
    }

    /**
     * Returns when the adapter already has items, so a later call does not reset the user's
     * scroll.
     */
    public void restorePosition() {
        try {
            if (photoAdapter != null) {
                if (photoAdapter.getItemCount() > 0)
                    return;
            }
            if (activity.getPhotoCount() > 0) {
                photoAdapter.updatePhotos(activity.getPhotoList(), savedPosition, savedOffset);
            } else {
                updateEmptyState();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the activity's current album list again, from the first visible row, and the buttons
     * for the current live wallpaper state.
     */
    public void refresh() {
        try {
            // A count of zero or less gives an empty list, which shows the empty view.
            ArrayList<PhotoRef> photos = activity.getPhotoCount() > 0 ? activity.getPhotoList() : new ArrayList<>();
            int position = ((GridLayoutManager) binding.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            photoAdapter.updatePhotos(photos, position, 0);
            updateButtons();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while a set waits. With withPhoto false it just clears the waiting state; with
     * true it shows loading, the success toast, and clears the cache, hiding loading when that
     * finishes. Buttons update either way.
     */
    public void finishPendingSet(boolean withPhoto) {
        try {
            if (photoAdapter != null && pendingPosition != -1) {
                pendingPosition = -1;
                awaitingWallpaper = false;
                // wallpaperPending is set before notifySetSuccess, so this path shows the
                // success toast once.
                if (withPhoto) {
                    showLoading(getString(R.string.msg_loading_photo), false);
                    wallpaperPending = true;
                    notifySetSuccess(true);
                    // hideLoading is passed as the completion callback, so loading stays up until
                    // the cache clear finishes.
                    activity.clearCacheAsync(this::hideLoading);
                }
            }
            updateButtons();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The popup and its layout are built once; the remove listener is set again on every call so
     * it acts on the latest anchor's photo.
     */
    public final void showPopup(View anchor, OnDoneCallback onDoneCallback) {
        try {
            if (popupWindow == null || popupBinding == null) {
                popupWindow = new PopupWindow(activity);
                popupBinding = PopupAlbumItemBinding.inflate(LayoutInflater.from(activity));
                popupWindow.setContentView(popupBinding.getRoot());
                popupWindow.setOutsideTouchable(true);
            }

            setOnClick(popupBinding.removeButton, v -> onPopupItemClick(onDoneCallback, v));
            popupWindow.showAsDropDown(anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showIntervalDialog() {
        try {
            if (intervalDialog == null) {
                intervalDialog = new IntervalPickerDialog(activity);
            }
            // The picker opens on the current type's index and value, and a chosen pair goes to
            // applyInterval.
            intervalDialog.showPicker(getIntervalType().getIndex(), getIntervalValue(), this::applyInterval);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void applyInterval(IntervalType newType, int newValue) {
        try {
            // sameType is true when the type is the same. The same type and value returns without
            // saving or restarting the timer.
            boolean sameType = getIntervalType().id == newType.id;
            if (sameType) {
                if (getIntervalValue() == newValue) return;
            }

            binding.intervalText.setText(
                    getString(
                            R.string.title_interval_time,
                            newType.getOffset() + newValue,
                            getString(newType.titleRes)));
            // The type id is stored as is; the value is stored through the type's toStoredValue,
            // while the field keeps the picked value.
            activity.savePrefs(new IntPrefEntry("live_wp_type_interval_time", newType.id), new IntPrefEntry("live_wp_interval_time", newType.toStoredValue(newValue)));
            selectedIntervalType = newType;
            intervalValue = newValue;
            // Any accepted change restarts the live wallpaper's timer.
            activity.refreshLiveWallpaper();
            // Logs ChangeInterval for a new value of the same type, or TypeTime followed by the
            // type name for a new type.
            Analytics.logEvent(sameType ? "ChangeInterval" : "TypeTime" + newType.getName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the toast only when forceSuccess and wallpaperPending are both true; clearing the flag
     * first keeps a second call from showing it again.
     */
    public final void notifySetSuccess(boolean forceSuccess) {
        if (forceSuccess) {
            if (wallpaperPending) {
                wallpaperPending = false;
                activity.showSuccessToast(R.string.msg_set_as_wp_success);
            }
        }
    }

    /**
     * Reads the stored value once. A missing value, or a read that throws, leaves -1 and uses the
     * type's default; any other value is normalized by the type. The result stays cached until
     * applyInterval.
     */
    public final int getIntervalValue() {
        if (intervalValue == -1) {
            try {
                intervalValue = activity.getPrefIntOrDefault("live_wp_interval_time", -1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            IntervalType type = getIntervalType();
            intervalValue = intervalValue == -1 ? type.getDefaultValue() : type.normalize(intervalValue);
        }
        return intervalValue;
    }

    /**
     * Scans IntervalTypes.ALL for the stored id. An unmatched id returns DEFAULT without caching
     * it, so the lookup repeats on each call.
     */
    public final IntervalType getIntervalType() {
        try {
            if (selectedIntervalType == null) {
                int type = activity.getPrefIntOrDefault("live_wp_type_interval_time", IntervalTypes.DEFAULT.id);
                for (IntervalType item : IntervalTypes.ALL) {
                    if (type == item.id) {
                        selectedIntervalType = item;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedIntervalType != null ? selectedIntervalType : IntervalTypes.DEFAULT;
    }
}
