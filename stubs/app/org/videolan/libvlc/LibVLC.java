/*
 * Stand-in for libVLC (see interfaces.ILibVLC). The options are kept for the host to see; nothing
 * native is loaded.
 */
package org.videolan.libvlc;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import org.videolan.libvlc.interfaces.ILibVLC;

public class LibVLC implements ILibVLC {
    private final Context context;
    public final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context.getApplicationContext();
        this.options = new ArrayList<>(options);
    }

    public LibVLC(Context context) {
        this(context, new ArrayList<>());
    }

    @Override
    public Context getAppContext() {
        return context;
    }

    @Override
    public void release() {
    }
}
