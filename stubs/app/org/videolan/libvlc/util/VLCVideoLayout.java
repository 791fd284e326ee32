/*
 * Stand-in for libVLC (see interfaces.ILibVLC): the view a player draws its video into. The host
 * has no video output, so it stays an empty frame; it keeps the player attached to it, for the host
 * to see what is on screen.
 */
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;
import org.videolan.libvlc.MediaPlayer;

public class VLCVideoLayout extends FrameLayout {
    public MediaPlayer player;

    public VLCVideoLayout(Context context) {
        super(context);
    }
}
