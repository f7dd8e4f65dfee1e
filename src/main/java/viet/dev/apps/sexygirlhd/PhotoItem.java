/*
 * Holds a photo row and turns its raw URL strings into full URLs through applyUrl and
 * applyUrlThumb. server and typeUrl must be set before either call, and rawUrlO must be set before
 * applyUrl. getFileName derives the save name from the resolved url each time it is called.
 */
package viet.dev.apps.sexygirlhd;

import android.text.TextUtils;

/**
 * One photo of a recommended album (a tblPhoto row), or an ad slot in a photo list (isAd).
 */
public class PhotoItem {
    public int id;
    public int idAlbumRcm;
    public String idPhoto;
    public String server;
    public int indexPhoto;
    public int typeUrl;
    public String photoName;
    public String url;
    public String nameThumb;
    public String urlThumb;
    public String nameO;
    public String urlO;
    public String flickrId;
    public int typePhoto;
    public int isDownloaded;
    public int verData;
    public int intValue1;
    public int intValue2;
    public int width;
    public int height;
    public int widthO;
    public int heightO;
    public int idFav;
    public int isFav;
    public String rawUrl;
    public String rawUrlThumb;
    public String rawUrlO;
    public boolean isAd;
    public int adIndex;
    /**
     * Set by PhotoPage.getItems for an ad slot, which the pager shows without a picture or an
     * action; never stored.
     */
    public boolean locked;

    /**
     * typeUrl 1 means the stored value is the whole URL. Otherwise a relative value is joined to
     * the photo's server.
     */
    private String resolve(String raw) {
        if (TextUtils.isEmpty(raw) || typeUrl == 1 || raw.contains("://") || TextUtils.isEmpty(server)) {
            return raw;
        }
        return server.endsWith("/") ? server + raw : server + "/" + raw;
    }

    public void applyUrl(String raw) {
        url = resolve(raw);
        // The original-size URL falls back to url when rawUrlO is empty, so urlO is never empty
        // while url is not.
        urlO = TextUtils.isEmpty(rawUrlO) ? url : resolve(rawUrlO);
    }

    public void applyUrlThumb(String raw) {
        urlThumb = resolve(raw);
    }

    public String getUrl() {
        return url;
    }

    /**
     * The name a downloaded copy is saved under: the last part of the URL's path.
     */
    public String getFileName() {
        String path = url;
        if (!TextUtils.isEmpty(path)) {
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (!name.isEmpty()) {
                return name;
            }
        }
        // For example, idAlbumRcm 3 with idPhoto "17" gives "photo_3_17.jpg".
        return "photo_" + idAlbumRcm + "_" + idPhoto + ".jpg";
    }
}
