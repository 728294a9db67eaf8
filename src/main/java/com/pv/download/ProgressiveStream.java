/*
 * Serves a download's growing file as an InputStream by polling. Each read takes the download
 * manager's lock to learn how many bytes count as present, reads what it can from a
 * RandomAccessFile at the stream's own position, and otherwise sleeps and tries again. While the
 * item is DOWNLOADING, the limit is its bytesRead counter; after that it is the file's length.
 * close marks the stream closed under the same lock, then tells the item through streamClosed.
 */
package com.pv.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a download's file while it is still being downloaded: a read waits for the bytes that
 * haven't arrived yet, and the stream ends with the download.
 */
public class ProgressiveStream extends InputStream {

    private static final long WAIT_MILLIS = 100;

    private final AnyDownloadItem mItem;
    private final RandomAccessFile mFile;
    private long mPosition;
    private boolean mClosed;

    public ProgressiveStream(AnyDownloadItem item, File file) throws IOException {
        mItem = item;
        mFile = new RandomAccessFile(file, "r");
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // The masking turns the byte into 0..255, so a 0xFF byte isn't taken for the -1 end of
        // stream.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        while (true) {
            long available;
            boolean downloading;
            synchronized (mItem.downloadManager) {
                if (mClosed) {
                    throw new IOException("stream closed");
                }
                downloading = mItem.downloadState == AnyDownloadItem.DOWNLOADING;
                // While downloading, only counted bytes are readable; once the download stops, the
                // whole file is.
                available = downloading ? mItem.bytesRead : mFile.length();
            }
            if (mPosition < available) {
                mFile.seek(mPosition);
                // The read is capped at the bytes present: at position 100 with 150 available, a
                // 4096-byte request reads at most 50.
                int n = mFile.read(buffer, offset, (int) Math.min(length, available - mPosition));
                if (n > 0) {
                    mPosition += n;
                    return n;
                }
            }
            // This is also the end for a paused or failed item, once its bytes are used up.
            if (!downloading) {
                return -1;
            }
            try {
                Thread.sleep(WAIT_MILLIS);
            } catch (InterruptedException e) {
                throw new IOException("interrupted");
            }
        }
    }

    @Override
    public void close() {
        synchronized (mItem.downloadManager) {
            if (mClosed) {
                return;
            }
            mClosed = true;
        }
        try {
            mFile.close();
        } catch (IOException e) {
            // nothing left to release
        }
        mItem.streamClosed(this);
    }
}
