/*
 * Stand-in for libVLC (see interfaces.ILibVLC): the address and options of one stream. Its
 * tracks are the ones the player found while reading the stream.
 */
package org.videolan.libvlc;

import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {
    private final Uri uri;
    final List<String> options = new ArrayList<>();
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
