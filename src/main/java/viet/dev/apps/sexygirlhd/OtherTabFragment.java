/*
 * Drives the video grid through a loading flag. Each request sets isLoading, and only the two
 * PhotoListListener callbacks clear it, so at most one request is out at a time. onEntriesLoadedAt
 * replaces the whole list and onEntriesLoaded appends to it; both drop ad slots. Callbacks that
 * arrive after the view is gone are ignored through the null binding check.
 */
package viet.dev.apps.sexygirlhd;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Home tab 2: the videos of the current video group, 100 at a time from the database through
 * MainActivity (loadFirstPhotoListPage, then loadPhotoList near the end of the grid). A tap opens
 * the video's detail screen. With more than one group, a button per group switches the video
 * type (loadDataStore, after which Home reloads this tab).
 */
public class OtherTabFragment extends BaseFragment implements PhotoListListener {
    /**
     * Loading starts once the last visible position comes within 6 of the end. With 100 items,
     * that is when position 94 shows.
     */
    private static final int LOAD_MORE_THRESHOLD = 6;

    public FragmentOtherTabBinding binding;
    public VideoAdapter adapter;
    /**
     * Set before each request and cleared only in onEntriesLoaded and onEntriesLoadedAt.
     */
    public boolean isLoading;

    public static OtherTabFragment newInstance() {
        return new OtherTabFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_other_tab;
    }

    @Override
    public String getScreenName() {
        return "Videos";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = FragmentOtherTabBinding.bind(view);
        // Two columns. loadMoreIfNeeded casts the layout manager to GridLayoutManager, so this
        // setup must install one.
        BaseListAdapter.setupRecyclerView(requireContext(), binding.videoList, 2);
        adapter = new VideoAdapter(requireContext(), binding.videoList);
        binding.videoList.setAdapter(adapter);
        binding.videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                loadMoreIfNeeded();
            }
        });
        showGroups();
        loadFirstPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so late callbacks and scroll events see the view as gone. Every later use checks
        // binding first.
        binding = null;
    }

    /**
     * Loads the first page of the current group, once the data store has stored its rows.
     */
    private void loadFirstPage() {
        if (isNotReady()) {
            return;
        }
        // Set before waiting, so scrolling during the wait does not start loadPhotoList.
        isLoading = true;
        activity.getDataStore().whenReady(() -> {
            // The view may be gone by the time the pending fills finish.
            if (isNotReady() || binding == null) {
                return;
            }
            activity.loadFirstPhotoListPage(this);
        });
    }

    private void showGroups() {
        ArrayList<PhotoGroup> groups = activity.getDataStore().getGroups();
        binding.groupBar.removeAllViews();
        // The bar shows only when there are two or more groups.
        binding.groupBar.setVisibility(groups.size() > 1 ? View.VISIBLE : View.GONE);
        if (groups.size() <= 1) {
            return;
        }
        PhotoGroup current = activity.getDataStore().getCurrentGroup();
        for (PhotoGroup group : groups) {
            Button button = new Button(requireContext());
            button.setText(group.name);
            button.setSelected(current != null && current.id == group.id);
            button.setOnClickListener(v -> {
                if (activity != null && activity.canPerformClick()) {
                    // Switching is left to MainActivity, and this tab is redrawn when Home reloads
                    // it.
                    activity.loadDataStore(String.valueOf(group.id));
                }
            });
            binding.groupBar.addView(button);
        }
    }

    private void loadMoreIfNeeded() {
        if (isLoading || isNotReady() || binding == null) {
            return;
        }
        PhotoGroup group = activity.getDataStore().getCurrentGroup();
        if (group == null || activity.getDataStore().isReachedEnd(group.id)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) binding.videoList.getLayoutManager();
        // Runs on every scroll event, so the loading and end checks above keep it from asking
        // twice.
        if (manager.findLastVisibleItemPosition() >= adapter.getItemCount() - LOAD_MORE_THRESHOLD) {
            isLoading = true;
            activity.loadPhotoList(this);
        }
    }

    @Override
    public void onEntriesLoadedAt(ArrayList<PhotoEntry> entries, int start, int count) {
        // Cleared before the view check, so a load that finishes after the view is gone does not
        // block loads for the next view.
        isLoading = false;
        if (isNotReady() || binding == null) {
            return;
        }
        // start and count are not used here: the list is rebuilt from the whole entries list.
        adapter.items.clear();
        addEntries(entries);
        adapter.notifyDataSetChanged();
        binding.videoEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEntriesLoaded(ArrayList<PhotoEntry> entries) {
        isLoading = false;
        if (isNotReady() || binding == null) {
            return;
        }
        // The inserted range counts only the non-ad entries actually added. For example, 20
        // entries with 2 ad slots insert 18 rows from start.
        int start = adapter.getItemCount();
        addEntries(entries);
        adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);
    }

    /**
     * The ad slots of a list with ads are left out: this grid shows videos only.
     */
    private void addEntries(ArrayList<PhotoEntry> entries) {
        if (entries == null) {
            return;
        }
        for (PhotoEntry entry : entries) {
            if (!entry.isAd) {
                adapter.items.add(entry);
            }
        }
    }

    private void openDetail(PhotoEntry entry) {
        if (!isNotReady() && activity.canPerformClick()) {
            activity.showPhotoDetailAsync(entry);
        }
    }

    public class VideoAdapter extends BaseListAdapter<PhotoEntry> {

        public VideoAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView, false, false);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BindingHolder(ItemVideoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemVideoBinding itemBinding = (ItemVideoBinding) ((BindingHolder) holder).binding;
            PhotoEntry entry = getItem(position);
            // The source tag set by ImageLoader keeps a recycled holder from showing an older
            // thumbnail.
            ImageLoader.load(itemBinding.videoThumb, entry.urlThumb, R.drawable.not_found, imageOptions);
            // Treats duration as seconds and shows it as m:ss, so 125 gives 2:05. Locale.US keeps
            // the digits ASCII.
            itemBinding.videoDuration.setText(String.format(Locale.US, "%d:%02d", entry.duration / 60, entry.duration % 60));
            // A new listener on each bind, so a tap opens the entry now at this position.
            itemBinding.getRoot().setOnClickListener(v -> openDetail(entry));
        }
    }
}
