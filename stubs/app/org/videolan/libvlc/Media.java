/*
 * Stand-in for libVLC (see interfaces.ILibVLC): the address and options of one stream, with the
 * decoder choice, kept as given for the host to see. Its tracks are the ones the player found while
 * reading the stream.
 */
package org.videolan.libvlc;

import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {
    private final Uri uri;
    public final List<String> options = new ArrayList<>();
    public boolean hwDecoderEnabled = true;
    final List<Track> tracks = new ArrayList<>();

    public Media(ILibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Media(ILibVLC libVLC, String path) {
        this(libVLC, Uri.parse(path));
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void addOption(String option) {
        options.add(option);
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    @Override
    public synchronized int getTrackCount() {
        return tracks.size();
    }

    @Override
    public synchronized Track getTrack(int index) {
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    @Override
    public void release() {
    }

    static final class StreamTrack extends Track {
        StreamTrack(int type, int id, String language, String description) {
            super(type, id, language, description);
        }
    }
}
