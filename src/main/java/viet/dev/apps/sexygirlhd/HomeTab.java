/*
 * Maps a tab index to a small immutable value carrying the flags and localized title that Home
 * uses to tell its tabs apart.
 */
package viet.dev.apps.sexygirlhd;

/**
 * One of Home's three tabs: 0 photos, 1 album, 2 other (videos).
 */
public class HomeTab {
    public final int index;
    public final boolean isAlbum;
    public final boolean isOther;
    public final CharSequence title;

    /**
     * Private, so tabs come only from of(), which rejects any index outside 0..2.
     */
    private HomeTab(int index, CharSequence title) {
        this.index = index;
        this.isAlbum = index == 1;
        this.isOther = index == 2;
        this.title = title;
    }

    /** The tab at index, its title read through the binding's views; null for no such tab. */
    public static HomeTab of(int index, FragmentHomeBinding binding) {
        int titleRes;
        switch (index) {
            case 0:
                titleRes = R.string.title_home_photo;
                break;
            case 1:
                titleRes = R.string.title_home_album;
                break;
            case 2:
                titleRes = R.string.title_home_other;
                break;
            default:
                return null;
        }
        // getText keeps any styling in the string resource, which is why title is a CharSequence
        // rather than a String.
        return new HomeTab(index, binding.getRoot().getContext().getText(titleRes));
    }

    public boolean isPhoto() {
        return index == 0;
    }

    public String getName() {
        // Album is tested before Other, and anything else reads as Photo.
        return isAlbum ? "Album" : isOther ? "Other" : "Photo";
    }
}
