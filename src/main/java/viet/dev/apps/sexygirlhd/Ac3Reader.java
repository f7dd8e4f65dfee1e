/*
 * Cuts an AC-3 byte stream into frames for a SampleOutput, keeping its place across consume calls
 * so a frame can arrive in pieces. consume cycles through three states: 0 scans for the sync word,
 * 1 gathers the header, and 2 passes the frame body through. In state 1, parseHeader turns the
 * header into the frame size, the frame duration and, when the format changes, a new format.
 * createTracks must run before consume. seek restarts the scan, and packetStarted sets the
 * timestamp that each finished frame advances.
 */
package viet.dev.apps.sexygirlhd;

/**
 * Reads an AC-3 stream: finds sync words, parses frame headers and writes the frames to the
 * output.
 */
public final class Ac3Reader implements StreamPayloadReader {
    private static final int HEADER_SIZE = 128;
    /**
     * Means no timestamp is known; while timeUs holds it, frames are written without sample
     * metadata.
     */
    private static final long TIME_UNSET = -9223372036854775807L;

    public String formatId;
    public SampleOutput output;
    /**
     * Bytes held so far of the current header or frame.
     */
    public int offset;
    public boolean foundSync;
    public long frameDurationUs;
    public TrackFormat format;
    public int frameSize;
    public final ParsableBits headerScratch = new ParsableBits(new byte[HEADER_SIZE]);
    public final ParsableBytes headerBuffer = new ParsableBytes(headerScratch.data);
    public int state = 0;
    public long timeUs = TIME_UNSET;
    public final String language;

    /**
     * Copies as many bytes as both the buffer and the space left in target allow, and returns true
     * only once target is full. Example: offset 2, targetLength 128 and 50 bytes left give offset
     * 52 and false.
     */
    public final boolean readInto(ParsableBytes buffer, byte[] target, int targetLength) {
        int min = Math.min(buffer.bytesLeft(), targetLength - offset);
        buffer.readBytes(target, offset, min);
        int newOffset = offset + min;
        offset = newOffset;
        return newOffset == targetLength;
    }

    public Ac3Reader() {
        this(null);
    }

    /**
     * @param language Language of the track, or null if unknown.
     */
    public Ac3Reader(String language) {
        this.language = language;
    }

    @Override
    public void createTracks(TrackSink extractorOutput, TsPayloadSupport.TrackIds idGenerator) {
        idGenerator.generateNewId();
        formatId = idGenerator.getFormatId();
        output = extractorOutput.track(idGenerator.getTrackId(), 1);
    }

    @Override
    public void seek() {
        state = 0;
        offset = 0;
        foundSync = false;
        timeUs = TIME_UNSET;
    }

    @Override
    public void packetFinished() {
    }

    @Override
    public void packetStarted(long timeUs, int flags) {
        // An unset time keeps the previous value, so timestamps go on advancing from the last
        // known one.
        if (timeUs != TIME_UNSET) {
            this.timeUs = timeUs;
        }
    }

    @Override
    public void consume(ParsableBytes data) {
        Checks.checkStateNotNull(output);
        while (data.bytesLeft() > 0) {
            switch (state) {
                case 0:
                    if (findSyncWord(data)) {
                        state = 1;
                        // findSyncWord already consumed the sync word, so it is put back at the
                        // start of the header and reading resumes at offset 2.
                        headerBuffer.getData()[0] = 11;
                        headerBuffer.getData()[1] = 119;
                        offset = 2;
                    }
                    break;
                case 1:
                    if (readInto(data, headerBuffer.getData(), HEADER_SIZE)) {
                        parseHeader();
                        headerBuffer.setPosition(0);
                        output.sampleData(headerBuffer, HEADER_SIZE);
                        state = 2;
                    }
                    break;
                case 2:
                    // offset already counts the header bytes. Example: frameSize 768 after a
                    // 128-byte header leaves 640 bytes; with 300 available, 300 are written now
                    // and the rest on later calls.
                    int bytesToRead = Math.min(data.bytesLeft(), frameSize - offset);
                    output.sampleData(data, bytesToRead);
                    offset += bytesToRead;
                    if (offset == frameSize) {
                        if (timeUs != TIME_UNSET) {
                            output.sampleMetadata(timeUs, 1, frameSize, 0, null);
                            timeUs += frameDurationUs;
                        }
                        state = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void parseHeader() {
        headerScratch.setPosition(0);
        Ac3Headers.SyncFrame frameInfo = Ac3Headers.parseSyncFrame(headerScratch);
        TrackFormat currentFormat = format;
        // A format is sent only for the first header or when the channel count, sample rate or
        // MIME type changes.
        if (currentFormat == null || frameInfo.channelCount != currentFormat.channelCount || frameInfo.sampleRate != currentFormat.sampleRate || !CommonUtil.areEqual(frameInfo.mimeType, currentFormat.sampleMimeType)) {
            TrackFormat newFormat = new TrackFormat.Builder().setId(formatId).setSampleMimeType(frameInfo.mimeType).setChannelCount(frameInfo.channelCount).setSampleRate(frameInfo.sampleRate).setLanguage(language).build();
            format = newFormat;
            output.format(newFormat);
        }
        frameSize = frameInfo.frameSize;
        // Example: 1536 samples at 48000 Hz gives 32000 µs per frame.
        frameDurationUs = frameInfo.sampleCount * 1000000L / format.sampleRate;
    }

    /**
     * Skips bytes until the sync word 0x0B 0x77 has been read.
     *
     * @return true once the sync word has been consumed, false if the data ran out first.
     */
    public final boolean findSyncWord(ParsableBytes data) {
        while (true) {
            if (data.bytesLeft() <= 0) {
                return false;
            }
            if (!foundSync) {
                foundSync = data.readUnsignedByte() == 11;
                continue;
            }
            int secondByte = data.readUnsignedByte();
            if (secondByte == 119) {
                foundSync = false;
                return true;
            }
            // A repeated 0x0B may start the sync word, so 0x0B 0x0B 0x77 is still found. foundSync
            // also carries over between calls, so a sync word split across two buffers is found as
            // well.
            foundSync = secondByte == 11;
        }
    }
}
