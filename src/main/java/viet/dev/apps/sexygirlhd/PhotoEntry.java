/*
 * Holds the fields of a video row. Once the loader has filled them, applyUrl and applyUrlThumb
 * derive the full URLs and the download key, so server, serverThumb and typeUrl must be set first.
 * getFileName and buildDownloadInfo compute their values from the stored fields on every call.
 */
package viet.dev.apps.sexygirlhd;

import android.text.TextUtils;

/**
 * One recommended video (a tblDataVideoRcm row), or an ad slot in a video list (isAd).
 */
public class PhotoEntry {
    public int id;
    public int idAlbum;
    public int idDb;
    public String idData;
    public int indexData;
    public int typeUrl;
    public String server;
    public String name;
    public String extension;
    public String url;
    public String serverThumb;
    public String nameThumb;
    public String extensionThumb;
    public String urlThumb;
    public int type;
    public int verData;
    public int width;
    public int height;
    public int length;
    public int duration;
    public int isDLed;
    public int indexDLed;
    public int saveByPremium;
    public String downloadInfo;
    public boolean isAd;
    public int adIndex;
    /**
     * The playable URL, made by applyUrl.
     */
    public String videoUrl;
    /**
     * The key of this entry's download in MainActivity.downloadTasks.
     */
    public String downloadId;

    private static String join(String server, String raw, int typeUrl) {
        if (TextUtils.isEmpty(raw) || typeUrl == 1 || raw.contains("://") || TextUtils.isEmpty(server)) {
            return raw;
        }
        return server.endsWith("/") ? server + raw : server + "/" + raw;
    }

    public void applyName(String value) {
        name = value;
    }

    public void applyNameThumb(String value) {
        nameThumb = value;
    }

    public void applyUrl(String raw) {
        url = raw;
        videoUrl = join(server, raw, typeUrl);
        // The key depends only on idDb, so idDb 42 gives "video_42", and two entries with the same
        // idDb share one download slot.
        downloadId = "video_" + idDb;
    }

    public void applyUrlThumb(String raw) {
        // Uses serverThumb but the video's typeUrl, so one typeUrl governs both URLs.
        urlThumb = join(serverThumb, raw, typeUrl);
    }

    /**
     * The download state shown for the entry: where it stands in the downloaded list, or "" when it
     * is not downloaded.
     */
    public String buildDownloadInfo() {
        return isDLed == 1 ? "dl_" + indexDLed : "";
    }

    /**
     * The file a downloaded copy is saved as: name and extension, or the data id.
     */
    public String getFileName() {
        // For example, name "clip" with extension "webm" gives "clip.webm", and name "clip.mp4"
        // with no extension stays "clip.mp4". With no name, idData "ab" gives "video_ab.mp4".
        String base = !TextUtils.isEmpty(name) ? name : "video_" + (TextUtils.isEmpty(idData) ? String.valueOf(idDb) : idData);
        String ext = TextUtils.isEmpty(extension) ? "mp4" : extension;
        return base.endsWith("." + ext) ? base : base + "." + ext;
    }
}
