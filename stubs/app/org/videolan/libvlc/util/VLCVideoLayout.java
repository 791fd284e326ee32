/*
 * Stand-in for libVLC (see interfaces.ILibVLC): the view a player draws its video into. The host
 * has no video output, so it stays an empty frame.
 */
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        super(context);
    }
}
