/*
 * Stand-in for libVLC (its Android build loads native libraries that the host cannot run): the
 * instance handle that media and players are created from.
 */
package org.videolan.libvlc.interfaces;

import android.content.Context;

public interface ILibVLC {
    Context getAppContext();

    void release();
}
