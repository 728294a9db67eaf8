package com.samsung.multiscreen.msf20.activities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import standin.Host;

/**
 * A test's own media folder (the phone's media, see {@link Host#setUpMedia}), filled with small files it makes:
 * photos (PNG), songs (MP3 frames with ID3 tags), videos (an MP4 with its movie header, an AVI) and playlists.
 */
public final class MediaFolder {

    private final File mRoot;
    private long mTime = 1500000000000L;

    /** A new, empty media folder that the phone's media will be made of. */
    public MediaFolder() throws IOException {
        mRoot = Files.createTempDirectory("phone-media").toFile();
        System.setProperty(Host.MEDIA_FOLDER, mRoot.getPath());
    }

    /** A photo of this size; each file made is newer than the one before. */
    public File png(String path, int width, int height) throws IOException {
        // Noise, so that each photo's size tells it apart.
        java.util.Random noise = new java.util.Random(width * 31 + height);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            byte[] row = new byte[width * 3];
            noise.nextBytes(row);
            raw.write(0);
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[raw.size() * 2 + 64];
        byte[] compressed = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", compressed);
        chunk(png, "IEND", new byte[0]);
        return write(path, png.toByteArray());
    }

    /** A song of about this many seconds (silent MPEG audio frames) with these ID3 tags. */
    public File mp3(String path, int seconds, String title, String artist, String album, String genre)
            throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (String[] frame : new String[][] {{"TIT2", title}, {"TPE1", artist}, {"TALB", album}, {"TCON", genre}}) {
            byte[] text = frame[1].getBytes(StandardCharsets.ISO_8859_1);
            frames.write(frame[0].getBytes(StandardCharsets.ISO_8859_1));
            frames.write(ByteBuffer.allocate(6).putInt(text.length + 1).array());
            frames.write(0);
            frames.write(text);
        }
        int size = frames.size();
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        mp3.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f),
                (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
        frames.writeTo(mp3);
        // MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417 bytes and 1152 samples a frame.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        frame[2] = (byte) 0x90;
        for (int i = 0; i < seconds * 44100 / 1152; i++) {
            mp3.write(frame);
        }
        return write(path, mp3.toByteArray());
    }

    /** A video (MP4) of this many seconds, as its movie header gives it. */
    public File mp4(String path, int seconds) throws IOException {
        ByteBuffer mvhd = ByteBuffer.allocate(108).putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1))
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        ByteBuffer video = ByteBuffer.allocate(24 + 8 + 108 + 8 + 4096).putInt(24)
                .put("ftypisom".getBytes(StandardCharsets.ISO_8859_1)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.ISO_8859_1)).putInt(8 + 108)
                .put("moov".getBytes(StandardCharsets.ISO_8859_1)).put(mvhd.array()).putInt(8 + 4096)
                .put("mdat".getBytes(StandardCharsets.ISO_8859_1));
        return write(path, video.array());
    }

    /** A video in a container the stand-in TV's settings may refuse (AVI). */
    public File avi(String path) throws IOException {
        return write(path, ByteBuffer.allocate(4096).put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(4088)
                .put("AVI ".getBytes(StandardCharsets.ISO_8859_1)).array());
    }

    /** A playlist listing these songs (paths relative to the playlist's folder). */
    public File m3u(String path, String... songs) throws IOException {
        return write(path, ("#EXTM3U\n" + String.join("\n", songs) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private File write(String path, byte[] bytes) throws IOException {
        File file = new File(mRoot, path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        file.setLastModified(mTime += 60000);
        return file;
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
