/*
 * A plain data holder that AlbumCache.getPages fills from one config entry and from PrefStore,
 * with all fields public and written directly. The constructor sets only id and the two quotas.
 * ver, newLimit and position start at 0, and name and data at null, until getPages sets them.
 */
package viet.dev.apps.sexygirlhd;

/**
 * One recommended-photo album as the config lists it (ERC_DATA_RCM_PHOTO_JS_ARR): its id
 * (idAlbumRcm), data version, where its photo rows are on the data server, and its download quota.
 */
public class AlbumPage {
    public int id;
    public int ver;
    public String name;
    public String data;
    public int dailyQuota;
    public int maxTotal;
    /**
     * At most this many new photos per unlock; 0 means 100.
     */
    public int newLimit;
    /**
     * How far the album's list reached last time: the number of photos to show again.
     */
    public int position;

    public AlbumPage(int id, int dailyQuota, int maxTotal) {
        this.id = id;
        this.dailyQuota = dailyQuota;
        this.maxTotal = maxTotal;
    }

    public int getId() {
        return id;
    }

    /**
     * The album's data version: rows with a verData up to it are shown.
     */
    public int getVerData() {
        return ver;
    }
}
