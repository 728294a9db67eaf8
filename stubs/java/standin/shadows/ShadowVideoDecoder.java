package standin.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A Robolectric shadow standing in for the phone's video decoder behind MediaMetadataRetriever, which these
 * machines lack (the image loader takes a video's thumbnail from it). It tells a video file by its container
 * (ISO media such as MP4, Matroska/WebM, AVI); as it decodes no pictures, a video's frame is a plain
 * dark frame. Anything else has no frame, and nothing has metadata.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowVideoDecoder {

    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 180;

    private boolean mVideo;

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        ByteBuffer header = ByteBuffer.allocate(12);
        try {
            // Read where the source starts, leaving the descriptor's own position (and the descriptor) as it was.
            new FileInputStream(fd).getChannel().read(header, offset);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] bytes = header.array();
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        mVideo = text.startsWith("ftyp", 4)
                || (bytes[0] & 0xff) == 0x1a && (bytes[1] & 0xff) == 0x45 && (bytes[2] & 0xff) == 0xdf
                || text.startsWith("RIFF") && text.startsWith("AVI ", 8);
    }

    /** Where each of getFrameAtTime's forms takes its frame from. */
    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int width, int height,
            MediaMetadataRetriever.BitmapParams params) {
        return frame();
    }

    private Bitmap frame() {
        if (!mVideo) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0x37, 0x47, 0x4f));
        return frame;
    }
}
