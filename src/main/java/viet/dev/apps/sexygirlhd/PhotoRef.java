/*
 * A plain record of one album row, filled field by field. getUrl joins folderPath and fileName
 * with a slash, so folder "/data/files" and name "p0.png" give "/data/files/p0.png".
 */
package viet.dev.apps.sexygirlhd;

/**
 * One photo of the user's live-wallpaper album (a tblPhotoLiveWallpaperNew row): a file the app
 * keeps, and the recommended photo it came from.
 */
public class PhotoRef {
    public int id;
    public int idAlbum;
    public String fileName;
    public String folderPath;
    public int indexPhoto;
    public int idAlbumRcm;
    public int idPhotoRcm;

    /**
     * The local path of the photo's file.
     */
    public String getUrl() {
        return folderPath + "/" + fileName;
    }
}
