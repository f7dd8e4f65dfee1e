/*
 * Reads the album list from a JSON array in the stored config. Each album's photo rows are
 * downloaded once per album version, on a worker thread, into the photo table. It also keeps the
 * pages of photos the screens put in, keyed by album id. The loaded flag from getLoadedKey links
 * the steps: loadAlbum sets it after storing the rows, load skips flagged albums, and with
 * allAlbums false getPages lists only flagged ones. Per-album counters and quotas live in
 * PrefStore under a prefix plus the album id. The synchronized methods guard albums, pages and the
 * selection, while getPages and the quota methods touch only PrefStore.
 */
package viet.dev.apps.sexygirlhd;

import android.app.Activity;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The recommended-photo albums: reads them from the stored config (ERC_DATA_RCM_PHOTO_JS_ARR),
 * loads their photo rows from the data server into tblPhoto, and caches one page of photos per
 * album for the main screen, with the album's new-photo quotas.
 */
public class AlbumCache {
    /**
     * One quota for photos added at the end, shared by all albums, because the key takes no album
     * id.
     */
    private static final String PREF_MORE = "pref_num_can_dl_more";
    /**
     * Prefix of the per-album daily quota key; for album 7 the key is "pref_num_can_dl_daily7".
     */
    private static final String PREF_DAILY = "pref_num_can_dl_daily";
    /**
     * Prefix of the per-album loaded count. putPage raises it and getPages reads it back into
     * AlbumPage.position.
     */
    private static final String PREF_LOADED = "album_loaded_count";
    /**
     * true: every album the config lists (the splash loads them); false: only albums whose data is
     * loaded (what the main screen can show).
     */
    private final boolean allAlbums;
    /**
     * Pages by album id. release and resetAlbums empty it, so pages must be put again after the
     * list is reread.
     */
    private final HashMap<Integer, PhotoPage> pages = new HashMap<>();
    /**
     * null until first read and again after release; getCurrentAlbum and setAlbumType fill it
     * lazily.
     */
    private ArrayList<AlbumPage> albums;
    /**
     * An index into albums, not an album id. resetAlbums sets it back to 0 when it is out of
     * range.
     */
    public int currentIndex;

    public AlbumCache(boolean allAlbums) {
        this.allAlbums = allAlbums;
    }

    public static String getLoadedKey(AlbumPage album) {
        // Album 3 at version 2 gives "dataPhotoId3Ver_isLoadedVer_2". A new version makes a new
        // key that is not set, so that album's rows are fetched again.
        return "dataPhotoId" + album.id + "Ver_isLoadedVer_" + album.getVerData();
    }

    public ArrayList<AlbumPage> getPages() {
        ArrayList<AlbumPage> list = new ArrayList<>();
        PrefStore prefs = PrefStore.getInstance();
        // Parsed again on every call, so each call returns new AlbumPage objects.
        String json = prefs.getString(ConfigKey.ERC_DATA_RCM_PHOTO_JS_ARR);
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                // getInt throws when an entry has no "id". The catch below then ends the loop,
                // keeping the albums already added and dropping that entry and all after it.
                AlbumPage album = new AlbumPage(item.getInt("id"),
                        item.optInt("dailyQuota", prefs.getInt(ConfigKey.ERC_NUM_CAN_DL_DAILY_INT)),
                        item.optInt("maxTotal", prefs.getInt(ConfigKey.ERC_MAX_TOTAL_DL_DAILY_INT)));
                album.ver = item.optInt("ver");
                album.name = item.optString("name");
                album.data = item.optString("data");
                album.newLimit = item.optInt("newLimit");
                album.position = prefs.getInt(PREF_LOADED + album.id);
                // With allAlbums false, an album appears only after load has stored its rows for
                // its current version.
                if (allAlbums || prefs.getBoolean(getLoadedKey(album))) {
                    list.add(album);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Fetches the photo rows of every album whose data is not loaded yet, on a worker thread, and
     * then runs onDone on the main thread. An album that fails stays unloaded.
     */
    public void load(String tag, Runnable onDone) {
        // The list is read on the calling thread; only the downloads run on the worker.
        final ArrayList<AlbumPage> list = getPages();
        new TaskRunner().execute(new AsyncCallback<Void>() {
            @Override
            public Void doInBackground() {
                for (AlbumPage album : list) {
                    // Checked again per album, so an album that got loaded after the list was read
                    // is not fetched twice.
                    if (PrefStore.getInstance().getBoolean(getLoadedKey(album))) {
                        continue;
                    }
                    try {
                        // Each album is tried on its own. An exception is printed, that album's
                        // flag stays unset so a later load retries it, and the loop goes on.
                        int count = loadAlbum(album);
                        Logger.d(tag, "album " + album.id + " ver " + album.getVerData() + ": " + count + " photos stored");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Runs even when some albums failed; the loaded flags tell which ones made it.
                onDone.run();
            }
        });
    }

    /**
     * Stores the album's rows that are newer than what tblPhoto holds (all of them when it holds
     * none) in one transaction, then marks the album's version loaded.
     */
    private static int loadAlbum(AlbumPage album) throws Exception {
        // With no "data" the rows are at "albums/<id>.json", for example "albums/5.json". Both
        // forms go through ConfigLoader.toServerUrl.
        String path = TextUtils.isEmpty(album.data) ? "albums/" + album.id + ".json" : album.data;
        JSONObject json = new JSONObject(ConfigLoader.download(ConfigLoader.toServerUrl(path)));
        JSONArray rows = json.getJSONArray("photos");
        DatabaseManager.getInstance();
        // With no stored rows for the album, every downloaded row is inserted. Otherwise only rows
        // newer than the newest stored version go in: with a stored max of 3, rows at versions 3
        // and 4 give only the version-4 rows.
        boolean empty = DatabaseManager.PhotoDao.countAlbumPhotos(0, album.id) == 0;
        int maxVer = DatabaseManager.PhotoDao.getMaxVerData(album.id);
        int count = 0;
        // One transaction covers all rows. An exception while reading or inserting skips
        // setTransactionSuccessful, so endTransaction in finally discards every row of this album.
        DatabaseManager.beginTransaction();
        try {
            SQLiteStatement st = DatabaseManager.PhotoDao.compileInsertStatement();
            for (int i = 0; i < rows.length(); i++) {
                PhotoItem photo = readRow(rows.getJSONObject(i), album.id);
                // A row that insertPhoto rejects with -1 is not counted and does not stop the
                // others.
                if ((empty || photo.verData > maxVer) && DatabaseManager.PhotoDao.insertPhoto(photo, st) != -1) {
                    count++;
                }
            }
            DatabaseManager.setTransactionSuccessful();
        } finally {
            DatabaseManager.endTransaction();
        }
        // Reached only when the loop and the transaction finished without an exception, so a
        // failed album keeps its flag unset.
        PrefStore.getInstance().putBoolean(getLoadedKey(album), true);
        return count;
    }

    /**
     * Missing fields come out as "" or 0 through optString and optInt, so a sparse row is still
     * stored.
     */
    private static PhotoItem readRow(JSONObject row, int albumId) {
        PhotoItem photo = new PhotoItem();
        photo.idAlbumRcm = albumId;
        photo.idPhoto = row.optString("idPhoto");
        photo.indexPhoto = row.optInt("indexPhoto");
        photo.typePhoto = row.optInt("typePhoto");
        photo.isDownloaded = row.optInt("isDownloaded");
        photo.verData = row.optInt("verData");
        photo.intValue1 = row.optInt("intValue1");
        photo.intValue2 = row.optInt("intValue2");
        photo.photoName = row.optString("photoName");
        // The row's server value goes through the same toServerUrl mapping as the album paths.
        photo.server = ConfigLoader.toServerUrl(row.optString("server"));
        photo.typeUrl = row.optInt("typeUrl");
        photo.url = row.optString("url");
        photo.nameThumb = row.optString("nameThumb");
        photo.urlThumb = row.optString("urlThumb");
        photo.nameO = row.optString("nameO");
        photo.urlO = row.optString("urlO");
        photo.flickrId = row.optString("flickrId");
        photo.width = row.optInt("width");
        photo.height = row.optInt("height");
        photo.widthO = row.optInt("widthO");
        photo.heightO = row.optInt("heightO");
        return photo;
    }

    /**
     * The activity is not used; this is resetAlbums under the same lock.
     */
    public synchronized void init(Activity activity) {
        resetAlbums();
    }

    public synchronized void release() {
        pages.clear();
        // With albums null, the next getCurrentAlbum or setAlbumType reads the config again.
        albums = null;
    }

    /**
     * Drops the cached pages and reads the album list again.
     */
    public synchronized void resetAlbums() {
        pages.clear();
        albums = getPages();
        // The selection survives a reread while still in range: with 3 albums, index 2 stays and
        // index 5 becomes 0.
        if (currentIndex >= albums.size()) {
            currentIndex = 0;
        }
    }

    public synchronized void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * The album at currentIndex; with none loaded, the base album 0, version 0.
     */
    public synchronized AlbumPage getCurrentAlbum() {
        if (albums == null) {
            albums = getPages();
        }
        // A negative index also falls through to the fallback album.
        if (currentIndex >= 0 && currentIndex < albums.size()) {
            return albums.get(currentIndex);
        }
        PrefStore prefs = PrefStore.getInstance();
        // The fallback is built anew on every call with id 0 and ver 0. Its position and newLimit
        // are 0 too, and its name and data are null.
        return new AlbumPage(0, prefs.getInt(ConfigKey.ERC_NUM_CAN_DL_DAILY_INT), prefs.getInt(ConfigKey.ERC_MAX_TOTAL_DL_DAILY_INT));
    }

    /**
     * Selects the album whose id or name is type and runs onReady when that changed the album.
     */
    public void setAlbumType(String type, Runnable onReady) {
        synchronized (this) {
            if (albums == null) {
                albums = getPages();
            }
            int index = -1;
            // There is no break, so when several albums match, the last one wins.
            for (int i = 0; i < albums.size(); i++) {
                AlbumPage album = albums.get(i);
                if (String.valueOf(album.id).equals(type) || TextUtils.equals(album.name, type)) {
                    index = i;
                }
            }
            // With no match, or the album already selected, onReady does not run.
            if (index < 0 || index == currentIndex) {
                return;
            }
            currentIndex = index;
        }
        // Runs after the lock is released, so onReady does not hold this object's monitor while it
        // works.
        onReady.run();
    }

    /**
     * How many new photos the album's daily quota still allows.
     */
    public int getNewCountLimit(AlbumPage album) {
        // A stored negative value counts as 0.
        return Math.max(0, PrefStore.getInstance().getInt(PREF_DAILY + album.getId()));
    }

    /**
     * Takes count newly unlocked photos off a quota: the "download more" one for photos added at
     * the end, else the current album's daily one.
     */
    public void addNewCount(int count, boolean atEnd) {
        // The current album is looked up at call time, so the daily quota charged is that of the
        // album selected now.
        String key = atEnd ? PREF_MORE : PREF_DAILY + getCurrentAlbum().getId();
        PrefStore prefs = PrefStore.getInstance();
        // The quota floors at 0: a stored 5 minus a count of 8 stores 0.
        prefs.putInt(key, Math.max(0, prefs.getInt(key) - count));
    }

    /**
     * Caches the album's page and remembers how many of its photos were loaded.
     */
    public synchronized void putPage(int albumId, PhotoPage page) {
        // Replaces any earlier page of the album.
        pages.put(albumId, page);
        int size = page.photos != null ? page.photos.size() : 0;
        // The stored count only grows: with 40 stored, a page of 30 photos leaves 40 and a page of
        // 55 stores 55. A page whose photos is null counts as 0.
        if (size > PrefStore.getInstance().getInt(PREF_LOADED + albumId)) {
            PrefStore.getInstance().putInt(PREF_LOADED + albumId, size);
        }
    }

    /**
     * How many of the album's photos were loaded so far (kept across runs).
     */
    public int getLoadedCount(AlbumPage album) {
        return PrefStore.getInstance().getInt(PREF_LOADED + album.getId());
    }

    public synchronized ArrayList<PhotoItem> getPhotos(int albumId) {
        PhotoPage page = pages.get(albumId);
        // Returns the page's own list, not a copy, or null when no page is cached for the album.
        return page != null ? page.photos : null;
    }

    public synchronized ArrayList<PhotoItem> getLargePhotos(int albumId) {
        PhotoPage page = pages.get(albumId);
        // The same lookup on the page's photosWithAds list; null without a page.
        return page != null ? page.photosWithAds : null;
    }

    public synchronized ArrayList<PhotoItem> getHostedPhotos(int albumId) {
        PhotoPage page = pages.get(albumId);
        // The same lookup on the page's photosWithSecondaryAds list; null without a page.
        return page != null ? page.photosWithSecondaryAds : null;
    }

    public int getCachedCount(int albumId) {
        ArrayList<PhotoItem> photos = getPhotos(albumId);
        // 0 both when no page is cached and for an empty page.
        return photos != null ? photos.size() : 0;
    }

    /**
     * The number of photos cached for the current album.
     */
    public int getPhotoCount() {
        // getCurrentAlbum may return the fallback album 0, whose count is that of a page put under
        // id 0.
        return getCachedCount(getCurrentAlbum().getId());
    }
}
