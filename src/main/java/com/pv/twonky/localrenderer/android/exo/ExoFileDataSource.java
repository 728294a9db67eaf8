/*
 * Feeds ExoPlayer bytes from a local path read through SecureStorageWrapper. open seeks to the
 * requested position and works out how many bytes may be read. read hands out at most that many
 * and counts them down, and close releases the file. The optional TransferListener hears start
 * after a successful open, each positive read, and end at close only if open succeeded.
 */
package com.pv.twonky.localrenderer.android.exo;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.pv.twonky.localrenderer.android.SecureStorageWrapper;

import java.io.EOFException;
import java.io.IOException;

/**
 * A {@link DataSource} for reading local files.
 */
public final class ExoFileDataSource implements DataSource {

    /**
     * Thrown when IOException is encountered when reading a local resource.
     */
    public static class ExoFileDataSourceException extends IOException
    {
        public ExoFileDataSourceException(IOException cause)
        {
            super(cause);
        }
    }

    private final TransferListener<? super ExoFileDataSource> listener;

    private SecureStorageWrapper file;
    private Uri uri;
    private long bytesRemaining;
    private boolean opened;

    public ExoFileDataSource()
    {
        this(null);
    }

    /**
     * @param listener An optional listener.
     */
    public ExoFileDataSource(TransferListener<? super ExoFileDataSource> listener) {
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws ExoFileDataSourceException
    {
        try
        {
            uri = dataSpec.uri;
            file = new SecureStorageWrapper(dataSpec.uri.getPath(), "r");
            file.seek(dataSpec.position);
            // An unbounded spec (length -1) reads to the end, so position 1000 in a 5000-byte file
            // gives 4000. If the wrapper failed to open, length() is 0. Any nonzero position then
            // gives a negative count and EOFException, while position 0 gives 0 and every read
            // returns -1.
            bytesRemaining = dataSpec.length == -1 ? file.length() - dataSpec.position : dataSpec.length;
            if (bytesRemaining < 0)
                throw new EOFException();
        }
        catch (IOException e)
        {
            throw new ExoFileDataSourceException(e);
        }

        // Set only after the try succeeds, so a failed open never triggers onTransferEnd at close.
        opened = true;
        if (listener != null)
            listener.onTransferStart(this, dataSpec);

        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws ExoFileDataSourceException
    {
        int bytesRead;
        // A zero-length request returns 0, and an exhausted count returns -1, without touching the
        // file.
        if (readLength == 0)
            bytesRead = 0;
        else if (bytesRemaining == 0)
            bytesRead = -1;
        else
        {
            try
            {
                // Clamps the request to bytesRemaining so reads never pass the limit set in open.
                // The cast cannot overflow because the minimum is at most readLength.
                bytesRead = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            }
            catch (IOException e)
            {
                throw new ExoFileDataSourceException(e);
            }
            // Only positive counts are deducted and reported; a -1 from the wrapper passes
            // straight through to the caller.
            if (bytesRead > 0)
            {
                bytesRemaining -= bytesRead;
                if (listener != null)
                    listener.onBytesTransferred(this, bytesRead);
            }
        }


        return bytesRead;
    }

    @Override
    public Uri getUri()
    {
        return uri;
    }

    @Override
    public void close() throws ExoFileDataSourceException
    {
        uri = null;
        try
        {
            if (null != file)
                file.close();
        }
        catch (IOException e)
        {
            throw new ExoFileDataSourceException(e);
        }
        finally
        {
            // Runs even when close throws, so the file is always dropped and the matching
            // onTransferEnd still fires.
            file = null;
            if (opened)
            {
                opened = false;
                if (listener != null)
                    listener.onTransferEnd(this);
            }
        }
    }

}
