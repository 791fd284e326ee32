/*
 * Stand-in support: the stream files of the stand-in servers in this folder, shaped as an MPEG
 * transport stream is. Each block of packets starts with the tables a player reads first: the
 * PAT, naming the one programme's PMT, and the PMT, listing a video stream, each audio stream with
 * its ISO 639 language and each DVB subtitle stream with its language. The other packets carry
 * the video stream's PID and no real pictures or sound (nothing here decodes them).
 */
package com.crystal.player.stubs;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

final class TransportStream {
    static final int PACKET = 188;
    private static final int PMT_PID = 0x1000;
    private static final int VIDEO_PID = 0x100;

    private TransportStream() {}

    /**
     * A block of the given number of packets (at least two). An empty audio list gives one audio
     * stream without a language; audio PIDs follow the video's, subtitle PIDs follow the audio's.
     */
    static byte[] block(List<String> audio, List<String> subtitles, int packets) {
        byte[] block = new byte[PACKET * packets];
        System.arraycopy(psi(0, pat()), 0, block, 0, PACKET);
        System.arraycopy(psi(PMT_PID, pmt(audio, subtitles)), 0, block, PACKET, PACKET);
        for (int i = 2; i < packets; i++) {
            int at = i * PACKET;
            block[at] = 0x47;
            block[at + 1] = (byte) (VIDEO_PID >> 8);
            block[at + 2] = (byte) VIDEO_PID;
            block[at + 3] = (byte) (0x10 | (i & 0x0F));
        }
        return block;
    }

    private static byte[] pat() {
        ByteArrayOutputStream programs = new ByteArrayOutputStream();
        programs.write(0x00);
        programs.write(0x01);
        programs.write(0xE0 | PMT_PID >> 8);
        programs.write(PMT_PID & 0xFF);
        return section(0x00, 0x0001, programs.toByteArray());
    }

    private static byte[] pmt(List<String> audio, List<String> subtitles) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0xE0 | VIDEO_PID >> 8);
        body.write(VIDEO_PID & 0xFF);
        body.write(0xF0);
        body.write(0x00);
        stream(body, 0x1B, VIDEO_PID, new byte[0]);
        int pid = VIDEO_PID + 1;
        for (String language : audio.isEmpty() ? Arrays.asList((String) null) : audio) {
            // ISO_639_language_descriptor: the code and an undefined audio type.
            byte[] descriptor = language == null ? new byte[0] : concat(new byte[] {0x0A, 4}, language.getBytes(), new byte[] {0});
            stream(body, 0x0F, pid++, descriptor);
        }
        for (String language : subtitles) {
            // subtitling_descriptor: the code, DVB subtitles (normal), composition and ancillary page 1.
            stream(body, 0x06, pid++, concat(new byte[] {0x59, 8}, language.getBytes(), new byte[] {0x10, 0, 1, 0, 1}));
        }
        return section(0x02, 0x0001, body.toByteArray());
    }

    private static void stream(ByteArrayOutputStream body, int type, int pid, byte[] descriptors) {
        body.write(type);
        body.write(0xE0 | pid >> 8);
        body.write(pid & 0xFF);
        body.write(0xF0 | descriptors.length >> 8);
        body.write(descriptors.length & 0xFF);
        body.write(descriptors, 0, descriptors.length);
    }

    /** A long-form section: header, the table's id extension, version 0, one section, CRC-32. */
    private static byte[] section(int tableId, int extension, byte[] body) {
        int length = 5 + body.length + 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tableId);
        out.write(0xB0 | length >> 8);
        out.write(length & 0xFF);
        out.write(extension >> 8);
        out.write(extension & 0xFF);
        out.write(0xC1);
        out.write(0x00);
        out.write(0x00);
        out.write(body, 0, body.length);
        int crc = crc32(out.toByteArray());
        for (int shift = 24; shift >= 0; shift -= 8) out.write(crc >> shift & 0xFF);
        return out.toByteArray();
    }

    /** One packet carrying a whole section from its start (pointer field 0), padded with 0xFF. */
    private static byte[] psi(int pid, byte[] section) {
        byte[] packet = new byte[PACKET];
        Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = (byte) (0x40 | pid >> 8);
        packet[2] = (byte) pid;
        packet[3] = 0x10;
        packet[4] = 0;
        System.arraycopy(section, 0, packet, 5, section.length);
        return packet;
    }

    /** The CRC-32 of MPEG-2 sections (polynomial 0x04C11DB7, no reflection). */
    private static int crc32(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
