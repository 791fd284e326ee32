/*
 * Stand-in for libVLC's player (see interfaces.ILibVLC). It cannot decode or show video; it opens
 * the media's address for real (HTTP, with the User-Agent and Referer options) on a background
 * thread, reads the stream to its end and reports what happened as libVLC does, on the main
 * thread: Opening, Buffering, Playing once data arrives, EndReached at the end, EncounteredError
 * when the stream cannot be opened or breaks. It cannot decode, so it takes every stream as one of
 * BYTES_PER_SECOND: it reads at that pace, and a stream of known size has the length that gives.
 * The time runs with the device's clock (SystemClock) while playing, as the app's own timers do.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;

        public final int type;
        private final float buffering;
        private final long time;

        Event(int type, float buffering, long time) {
            this.type = type;
            this.buffering = buffering;
            this.time = time;
        }

        public float getBuffering() {
            return buffering;
        }

        public long getTimeChanged() {
            return time;
        }
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The nominal rate of every stream (the provider stand-in sends live streams at it too). */
    static final long BYTES_PER_SECOND = 75_200;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile long length = -1;
    private Media media;
    private EventListener listener;
    private Thread reader;
    private volatile boolean playing;
    private int volume = 100;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private String aspectRatio;
    private long timeBase;
    private long playingSince;

    /** The instance it was made from, kept for the host to see. */
    public final ILibVLC libVLC;

    public MediaPlayer(ILibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public synchronized void setMedia(IMedia media) {
        this.media = (Media) media;
    }

    public synchronized IMedia getMedia() {
        return media;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    private VLCVideoLayout layout;

    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
        this.layout = layout;
        layout.player = this;
    }

    public void detachViews() {
        if (layout != null && layout.player == this) layout.player = null;
        layout = null;
    }

    public synchronized void play() {
        if (media == null) return;
        if (reader != null) {
            // Resuming after a pause.
            if (!playing) startClock();
            return;
        }
        final Media current = media;
        final Thread thread = new Thread(() -> read(current), "vlc-stand-in-reader");
        reader = thread;
        send(Event.Opening, 0f);
        thread.setDaemon(true);
        thread.start();
    }

    private void read(Media current) {
        HttpURLConnection connection = null;
        try {
            send(Event.Buffering, 0f);
            connection = (HttpURLConnection) new URL(current.getUri().toString()).openConnection();
            connection.setInstanceFollowRedirects(true);
            for (String option : current.options) {
                if (option.startsWith(":http-user-agent=")) connection.setRequestProperty("User-Agent", option.substring(17));
                if (option.startsWith(":http-referrer=")) connection.setRequestProperty("Referer", option.substring(15));
            }
            if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode());
            long size = connection.getContentLengthLong();
            if (size > 0) length = size * 1000 / BYTES_PER_SECOND;
            byte[] buffer = new byte[8192];
            boolean started = false;
            try (InputStream input = connection.getInputStream()) {
                int count;
                long read = 0;
                long began = SystemClock.uptimeMillis();
                while ((count = input.read(buffer)) != -1) {
                    if (Thread.currentThread() != reader) return;
                    read += count;
                    // Keeps to the nominal pace, as a player plays in real time.
                    long due;
                    while ((due = began + read * 1000 / BYTES_PER_SECOND - SystemClock.uptimeMillis()) > 0) {
                        Thread.sleep(Math.min(due, 20));
                        if (Thread.currentThread() != reader) return;
                    }
                    if (!started && count > 0) {
                        started = true;
                        send(Event.Buffering, 100f);
                        synchronized (this) {
                            startClock();
                        }
                        send(Event.Playing, 100f);
                    }
                }
            }
            if (Thread.currentThread() != reader) return;
            synchronized (this) {
                stopClock();
                reader = null;
            }
            send(Event.EndReached, 0f);
        } catch (IOException | RuntimeException | InterruptedException error) {
            synchronized (this) {
                if (Thread.currentThread() != reader) return;
                stopClock();
                reader = null;
            }
            send(Event.EncounteredError, 0f);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void startClock() {
        playing = true;
        playingSince = SystemClock.uptimeMillis();
    }

    private void stopClock() {
        if (playing) timeBase += SystemClock.uptimeMillis() - playingSince;
        playing = false;
    }

    private void send(int type, float buffering) {
        final Event event = new Event(type, buffering, getTime());
        main.post(() -> {
            EventListener target;
            synchronized (MediaPlayer.this) {
                target = listener;
            }
            if (target != null) target.onEvent(event);
        });
    }

    public synchronized void pause() {
        if (!playing) return;
        stopClock();
        send(Event.Paused, 0f);
    }

    public synchronized void stop() {
        boolean active = reader != null;
        reader = null;
        stopClock();
        timeBase = 0;
        if (active) send(Event.Stopped, 0f);
    }

    public void release() {
        stop();
        synchronized (this) {
            listener = null;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getVolume() {
        return volume;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public synchronized long getTime() {
        return playing ? timeBase + SystemClock.uptimeMillis() - playingSince : timeBase;
    }

    public synchronized long setTime(long time) {
        timeBase = time;
        playingSince = SystemClock.uptimeMillis();
        return time;
    }

    public long getLength() {
        return length;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    private TrackDescription[] tracks(int type, boolean withDisable) {
        List<TrackDescription> result = new ArrayList<>();
        Media current = media;
        if (current == null) return null;
        if (withDisable) result.add(new TrackDescription(-1, "Disable"));
        for (int index = 0; index < current.getTrackCount(); index++) {
            IMedia.Track track = current.getTrack(index);
            if (track != null && track.type == type) result.add(new TrackDescription(track.id, track.description));
        }
        return result.size() > (withDisable ? 1 : 0) ? result.toArray(new TrackDescription[0]) : null;
    }

    public TrackDescription[] getAudioTracks() {
        return tracks(IMedia.Track.Type.Audio, false);
    }

    public TrackDescription[] getSpuTracks() {
        return tracks(IMedia.Track.Type.Text, true);
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        audioTrack = id;
        return true;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        spuTrack = id;
        return true;
    }
}
