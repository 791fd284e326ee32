/*
 * Stand-in for libVLC (see ILibVLC): a playable address with its input options and the
 * elementary-stream tracks found in it.
 */
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    Uri getUri();

    void addOption(String option);

    int getTrackCount();

    Track getTrack(int index);

    void release();

    abstract class Track {
        public static class Type {
            public static final int Unknown = -1;
            public static final int Audio = 0;
            public static final int Video = 1;
            public static final int Text = 2;
        }

        public final int type;
        public final int id;
        public final String language;
        public final String description;

        protected Track(int type, int id, String language, String description) {
            this.type = type;
            this.id = id;
            this.language = language;
            this.description = description;
        }
    }
}
