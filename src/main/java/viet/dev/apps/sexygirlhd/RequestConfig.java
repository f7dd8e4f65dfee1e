package viet.dev.apps.sexygirlhd;

import java.util.ArrayList;

public final class RequestConfig {
    /**
     * Built from an untouched builder, so every field is whatever a new builder holds.
     */
    public static final RequestConfig DEFAULT = new RequestConfig(new RequestConfigBuilder());

    public final AudioConfig audioConfig;
    public final SubtitleConfig subtitleConfig;
    public final CameraConfig cameraConfig;
    public final IndexedMap<String, TrackConfig> trackNames;
    public final IndexedMap<String, FormatConfig> formatsByName;
    public final DataConfig dataConfig;
    public final ExtraConfig extraConfig;

    public RequestConfig(RequestConfigBuilder builder) {
        audioConfig = builder.audioConfig;
        subtitleConfig = builder.subtitleConfig;
        cameraConfig = builder.cameraConfig;
        // Track and format configs are keyed by name. Lookups return null for an unknown name.
        this.trackNames = new IndexedMap<>(builder.trackConfigs);
        this.formatsByName = new IndexedMap<>(builder.formatConfigs);
        dataConfig = builder.dataConfig;
        extraConfig = builder.extraConfig;
    }

    /**
     * Returns the {@link SubtitleConfig}, or null if unset.
     */
    public final SubtitleConfig getSubtitleConfig() {
        return subtitleConfig;
    }

    /**
     * Returns the {@link AudioConfig}, or null if unset.
     */
    public final AudioConfig getAudioConfig() {
        return audioConfig;
    }

    /**
     * Gets the {@link FormatConfig} for specified formatId, or null if value is not set.
     */
    public final FormatConfig getFormatByName(String formatId) {
        return formatsByName.get(formatId);
    }

    /**
     * Gets the {@link TrackConfig} for specified trackName, or null if value is not set.
     */
    public final TrackConfig getTrackByName(String trackName) {
        return trackNames.get(trackName);
    }

    /**
     * Returns the {@link DataConfig}, or null if unset.
     */
    public final DataConfig getDataConfig() {
        return dataConfig;
    }

    /**
     * Returns the {@link CameraConfig}, or null if unset.
     */
    public final CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    /**
     * Returns the {@link ExtraConfig}, or null if unset.
     */
    public final ExtraConfig getExtraConfig() {
        return extraConfig;
    }

    /**
     * Return the names of the tracks for which a custom configuration is available.
     */
    public final ArrayList<String> getTrackNames() {
        // Keys are returned in index order, and the list is sized exactly to the track count.
        ArrayList<String> result = new ArrayList<>(trackNames.size());
        for (int i = 0; i < trackNames.size(); ++i) {
            result.add((String) trackNames.keyAt(i));
        }
        return result;
    }

    /**
     * Returns the categories indicating which type of configuration is available.
     */
    public final ArrayList<String> getAvailableTypes() {
        // Codes are added as decimal strings in a fixed order: 6, 1, 2, 3, 7. Data and format
        // configs never add a code.
        ArrayList<String> types = new ArrayList<>();
        if (cameraConfig != null) {
            types.add(Integer.toString(6));
        }

        if (audioConfig != null) {
            types.add(Integer.toString(1));
        }

        if (subtitleConfig != null) {
            types.add(Integer.toString(2));
        }

        // Tracks count only when at least one track config exists. An empty map adds no code.
        if (!trackNames.isEmpty()) {
            types.add(Integer.toString(3));
        }

        if (extraConfig != null) {
            types.add(Integer.toString(7));
        }

        return types;
    }
}
