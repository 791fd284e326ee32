/*
 * Stand-in for libVLC's player (see interfaces.ILibVLC). It cannot decode or show video; it opens
 * the media's address for real (HTTP, with the User-Agent and Referer options) on a background
 * thread, reads the stream to its end and reports what happened as libVLC does, on the main
 * thread: Opening, Buffering, Playing once it has read the stream's first packets, EndReached at
 * the end, EncounteredError when the stream cannot be opened or breaks. The tracks it finds in a
 * transport stream's tables (PAT and PMT) become the media's, and it plays the first audio track
 * until setAudioTrack or setSpuTrack picks another. It cannot decode, so it takes every stream as
 * one of BYTES_PER_SECOND: it reads at that pace, and a stream of known size has the length that
 * gives. The time runs with the device's clock (SystemClock) while playing, as the app's own
 * timers do.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** The size of a transport stream packet. */
    private static final int PACKET = 188;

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
            // The first two packets: the stream's PAT and PMT, read before it plays.
            byte[] head = new byte[2 * PACKET];
            int headLength = 0;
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
                        int taken = Math.min(count, head.length - headLength);
                        System.arraycopy(buffer, 0, head, headLength, taken);
                        headLength += taken;
                        if (headLength < head.length) continue;
                        started = true;
                        List<IMedia.Track> found = tracks(head);
                        synchronized (current) {
                            current.tracks.clear();
                            current.tracks.addAll(found);
                        }
                        send(Event.Buffering, 100f);
                        synchronized (this) {
                            // Like libVLC, it plays the first audio track and no subtitles.
                            audioTrack = -1;
                            for (IMedia.Track track : found) {
                                if (track.type == IMedia.Track.Type.Audio) {
                                    audioTrack = track.id;
                                    break;
                                }
                            }
                            spuTrack = -1;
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

    /**
     * The tracks a transport stream's tables list, as a demuxer finds them: the PAT names the PMT's
     * PID, and the PMT lists each elementary stream with its type, PID (the track's id) and
     * descriptors (ISO 639 language 0x0A, DVB subtitling 0x59). No tables, no tracks.
     */
    private static List<IMedia.Track> tracks(byte[] data) {
        List<IMedia.Track> tracks = new ArrayList<>();
        int pmt = -1;
        for (int at = 0; at + PACKET <= data.length; at += PACKET) {
            // Only packets that start a section, without an adaptation field, are read.
            if (data[at] != 0x47 || (data[at + 1] & 0x40) == 0 || (data[at + 3] & 0x30) != 0x10) continue;
            int pid = (data[at + 1] & 0x1F) << 8 | data[at + 2] & 0xFF;
            int s = at + 5 + (data[at + 4] & 0xFF);
            if (s + 12 > at + PACKET) continue;
            int end = Math.min(s + 3 + ((data[s + 1] & 0x0F) << 8 | data[s + 2] & 0xFF) - 4, at + PACKET);
            if (pid == 0 && data[s] == 0x00) {
                pmt = (data[s + 10] & 0x1F) << 8 | data[s + 11] & 0xFF;
            } else if (pid == pmt && data[s] == 0x02) {
                for (int i = s + 12 + ((data[s + 10] & 0x0F) << 8 | data[s + 11] & 0xFF); i + 5 <= end; ) {
                    int type = data[i] & 0xFF;
                    int id = (data[i + 1] & 0x1F) << 8 | data[i + 2] & 0xFF;
                    int next = i + 5 + ((data[i + 3] & 0x0F) << 8 | data[i + 4] & 0xFF);
                    String language = null;
                    boolean subtitles = false;
                    for (int d = i + 5; d + 2 <= Math.min(next, end); d += 2 + (data[d + 1] & 0xFF)) {
                        int tag = data[d] & 0xFF;
                        if ((tag == 0x0A || tag == 0x59) && (data[d + 1] & 0xFF) >= 3) {
                            language = new String(data, d + 2, 3, StandardCharsets.US_ASCII);
                        }
                        subtitles |= tag == 0x59;
                    }
                    int kind = type == 0x01 || type == 0x02 || type == 0x1B || type == 0x24 ? IMedia.Track.Type.Video
                        : type == 0x03 || type == 0x04 || type == 0x0F || type == 0x11 ? IMedia.Track.Type.Audio
                        : subtitles ? IMedia.Track.Type.Text : IMedia.Track.Type.Unknown;
                    tracks.add(new Media.StreamTrack(kind, id, language, null));
                    i = next;
                }
                return tracks;
            }
        }
        return tracks;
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

    public synchronized int getAudioTrack() {
        return audioTrack;
    }

    public synchronized boolean setAudioTrack(int id) {
        if (!has(IMedia.Track.Type.Audio, id)) return false;
        audioTrack = id;
        return true;
    }

    public synchronized int getSpuTrack() {
        return spuTrack;
    }

    /** -1 turns subtitles off. */
    public synchronized boolean setSpuTrack(int id) {
        if (id != -1 && !has(IMedia.Track.Type.Text, id)) return false;
        spuTrack = id;
        return true;
    }

    private boolean has(int type, int id) {
        Media current = media;
        for (int index = 0; current != null && index < current.getTrackCount(); index++) {
            IMedia.Track track = current.getTrack(index);
            if (track != null && track.type == type && track.id == id) return true;
        }
        return false;
    }
}
