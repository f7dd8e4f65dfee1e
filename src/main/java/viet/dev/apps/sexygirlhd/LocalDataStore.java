/*
 * Parses video groups from a JSON config string and remembers the chosen group in PrefStore. It
 * copies each group's video rows from a downloaded JSON file into the database on one background
 * thread. That executor is single-threaded, so tasks run in the order they were submitted. A fill
 * therefore finishes before a later whenReady action is posted, which is how OtherTabFragment
 * waits for rows before querying. The page caches are separate maps keyed by group id and guarded
 * by this object's lock. release stops the worker and clears the caches.
 */
package viet.dev.apps.sexygirlhd;

import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * The video groups of the config (ERC_ENC_DATA_VIDEO_RCM_JS_ARR), the current group, and the
 * in-memory pages of video entries MainActivity has loaded per group. It also fills
 * tblDataVideoRcm with a group's rows from the data server, once per group version, on its own
 * worker thread; whenReady runs after the pending fills.
 */
public class LocalDataStore {
    public static final String PREF_VIDEO_TYPE = "pref_video_type";
    private static final String TAG = "LocalDataStore";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily and created again after release, so the store can be used after release.
     */
    private ExecutorService worker;
    private final ArrayList<PhotoGroup> groups = new ArrayList<>();
    /**
     * Each group's data string, later passed through ConfigLoader.toServerUrl, is kept here apart
     * from PhotoGroup.
     */
    private final HashMap<Integer, String> groupData = new HashMap<>();
    /**
     * volatile, so a group set by setType is seen by any thread that reads it.
     */
    private volatile PhotoGroup currentGroup;
    /**
     * Per group id, entries holds the plain list and largeEntries the list that includes ad slots.
     * reachedEnd records whether the last page was reached.
     */
    private final HashMap<Integer, ArrayList<PhotoEntry>> entries = new HashMap<>();
    private final HashMap<Integer, ArrayList<PhotoEntry>> largeEntries = new HashMap<>();
    private final HashMap<Integer, Boolean> reachedEnd = new HashMap<>();

    /**
     * Reads the groups from the stored config, picks the stored video type (else the first group)
     * and starts filling its rows.
     */
    public void init() {
        // Clearing first lets init run again without duplicating groups.
        groups.clear();
        groupData.clear();
        try {
            String json = PrefStore.getInstance().getString(ConfigKey.ERC_ENC_DATA_VIDEO_RCM_JS_ARR);
            if (!TextUtils.isEmpty(json)) {
                JSONArray array = new JSONArray(json);
                // id is required, because getInt throws without it, while ver, name and data are
                // optional. A bad entry ends the loop, and the groups read before it are kept.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    PhotoGroup group = new PhotoGroup(item.getInt("id"), item.optInt("ver"), item.optString("name"));
                    groups.add(group);
                    groupData.put(group.id, item.optString("data"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored type that no longer matches any group falls back to the first group. With no
        // groups, currentGroup stays null and nothing is filled.
        currentGroup = findGroup(PrefStore.getInstance().getString(PREF_VIDEO_TYPE));
        if (currentGroup == null && !groups.isEmpty()) {
            currentGroup = groups.get(0);
        }
        if (currentGroup != null) {
            fill(currentGroup, null);
        }
    }

    public ArrayList<PhotoGroup> getGroups() {
        return groups;
    }

    public PhotoGroup getCurrentGroup() {
        return currentGroup;
    }

    /**
     * vType is a group id. A known group becomes current and is stored; onChanged runs on the
     * main thread once its rows are in the database. An unknown type changes nothing.
     */
    public void setType(String vType, Runnable onChanged) {
        PhotoGroup group = findGroup(vType);
        if (group == null) {
            return;
        }
        currentGroup = group;
        // Stored as the id's string, the same form findGroup compares.
        PrefStore.getInstance().putString(PREF_VIDEO_TYPE, String.valueOf(group.id));
        fill(group, onChanged);
    }

    /**
     * Runs the action on the main thread after every fill started so far.
     */
    public void whenReady(Runnable action) {
        // Queued behind every fill on the single worker thread, so the action runs after them even
        // when they fail. The post moves it back to the main thread.
        getWorker().execute(() -> mainHandler.post(action));
    }

    private PhotoGroup findGroup(String vType) {
        for (PhotoGroup group : groups) {
            // A null vType never matches, since the id's string is never null.
            if (String.valueOf(group.id).equals(vType)) {
                return group;
            }
        }
        return null;
    }

    /**
     * synchronized, so two first calls cannot create two executors.
     */
    private synchronized ExecutorService getWorker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        return worker;
    }

    private void fill(PhotoGroup group, Runnable onDone) {
        // Read on the calling thread before the task is queued, so the worker never touches the
        // groupData map.
        String data = groupData.get(group.id);
        getWorker().execute(() -> {
            try {
                loadGroup(group, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // onDone runs whether or not the load succeeded.
            if (onDone != null) {
                mainHandler.post(onDone);
            }
        });
    }

    /**
     * Fetches the group's video JSON and inserts the rows newer than the group's rows in the
     * table (all rows when it has none) in one transaction, then sets the group's loaded flag.
     */
    private void loadGroup(PhotoGroup group, String data) throws Exception {
        // The flag key includes verData, so a new group version in the config loads again while a
        // version already loaded is skipped. For group 3, version 2, the key is
        // dataVideoId3Ver_isLoadedVer_2.
        String flag = "dataVideoId" + group.id + "Ver_isLoadedVer_" + group.verData;
        if (PrefStore.getInstance().getBoolean(flag) || TextUtils.isEmpty(data)) {
            return;
        }
        // Network call on the worker thread. A failed download or a missing videos array throws up
        // to fill, and the flag stays unset, so the next fill tries again.
        JSONArray videos = new JSONObject(ConfigLoader.download(ConfigLoader.toServerUrl(data))).getJSONArray("videos");
        DatabaseManager.getInstance();
        // maxVer is -1 when the group has no rows, so every row is inserted. Otherwise only rows
        // newer than the newest stored one go in: with a stored maximum of 4, rows with verData 3,
        // 5 and 5 insert the two 5s.
        int maxVer = DatabaseManager.VideoRcmDao.countVideos(0, group.id) > 0 ? DatabaseManager.VideoRcmDao.getMaxVerData(group.id) : -1;
        int inserted = 0;
        // One transaction commits all inserts together. An exception skips
        // setTransactionSuccessful, and endTransaction then rolls all of them back.
        DatabaseManager.beginTransaction();
        try {
            SQLiteStatement statement = DatabaseManager.VideoRcmDao.compileInsertStatement();
            for (int i = 0; i < videos.length(); i++) {
                JSONObject row = videos.getJSONObject(i);
                PhotoEntry video = new PhotoEntry();
                video.idAlbum = group.id;
                video.verData = row.optInt("verData");
                // verData is checked before the other fields are read, so old rows are skipped
                // early.
                if (video.verData <= maxVer) {
                    continue;
                }
                video.idData = row.optString("idData");
                video.indexData = row.optInt("indexData");
                video.type = row.optInt("type");
                video.idDb = row.optInt("idDb");
                video.typeUrl = row.optInt("typeUrl");
                video.server = ConfigLoader.toServerUrl(row.optString("server"));
                video.name = row.optString("name");
                video.extension = row.optString("extension");
                video.url = row.optString("url");
                video.serverThumb = ConfigLoader.toServerUrl(row.optString("serverThumb"));
                video.nameThumb = row.optString("nameThumb");
                video.extensionThumb = row.optString("extensionThumb");
                video.urlThumb = row.optString("urlThumb");
                video.width = row.optInt("width");
                video.height = row.optInt("height");
                video.length = row.optInt("length");
                video.duration = row.optInt("duration");
                // A -1 result is not counted and does not stop the loop.
                if (DatabaseManager.VideoRcmDao.insertVideo(video, statement) != -1) {
                    inserted++;
                }
            }
            // The statement is compiled once and reused for every row.
            statement.close();
            DatabaseManager.setTransactionSuccessful();
        } finally {
            DatabaseManager.endTransaction();
        }
        // Set only after the commit, so a failed load is retried on the next fill.
        PrefStore.getInstance().putBoolean(flag, true);
        Logger.d(TAG, "Group " + group.id + ": " + inserted + " videos stored");
    }

    /**
     * Clears only the cached pages. The groups and the database rows stay.
     */
    public synchronized void resetEntries() {
        entries.clear();
        largeEntries.clear();
        reachedEnd.clear();
    }

    /**
     * Returns the stored list itself, or null before any page was put for that group.
     */
    public synchronized ArrayList<PhotoEntry> getEntries(int groupId) {
        return entries.get(groupId);
    }

    public synchronized ArrayList<PhotoEntry> getLargeEntries(int groupId) {
        return largeEntries.get(groupId);
    }

    public synchronized void putEntries(int groupId, ArrayList<PhotoEntry> plain, ArrayList<PhotoEntry> withAds) {
        entries.put(groupId, plain);
        largeEntries.put(groupId, withAds);
    }

    public synchronized void putPageInfo(int groupId, boolean isReachedEnd) {
        reachedEnd.put(groupId, isReachedEnd);
    }

    public synchronized boolean isReachedEnd(int groupId) {
        Boolean end = reachedEnd.get(groupId);
        // A group with no page info yet reads as not at the end.
        return end != null && end;
    }

    public synchronized int getCachedCount(int groupId) {
        ArrayList<PhotoEntry> list = entries.get(groupId);
        return list != null ? list.size() : 0;
    }

    /**
     * The folder downloaded videos are kept in, in app-private storage; create makes it if
     * missing.
     */
    public File getDownloadDir(boolean create) {
        // Under getFilesDir, so the folder needs no storage permission and is removed with the
        // app.
        File dir = new File(MyApplication.getAppContext().getFilesDir(), "MyFolderDLVideo");
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The finished downloads in the download folder (part files of running downloads excluded).
     */
    public int getDownloadedVideoCount() {
        // listFiles gives null when the folder is missing, which counts as 0.
        File[] files = getDownloadDir(false).listFiles((dir, name) -> !name.endsWith(".part"));
        return files != null ? files.length : 0;
    }

    public synchronized void release() {
        if (worker != null) {
            // shutdownNow interrupts a running fill and drops the queued tasks, pending whenReady
            // actions included.
            worker.shutdownNow();
            worker = null;
        }
        resetEntries();
    }
}
