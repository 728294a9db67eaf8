/*
 * Reads a file through native secure-storage calls. The constructor first asks native code for the
 * session size. It then opens the path into a byte array of that size, and every later native call
 * receives that array as the session handle. If the open fails, the session stays null: seek does
 * nothing, length reports 0 and read throws IOException.
 */
package com.pv.twonky.localrenderer.android;

import java.io.IOException;

/**
 * Read-only, RandomAccessFile-like access to a file through native secure storage.
 */
public class SecureStorageWrapper
{
    private String path;
    private SecureStorageSession session;
    private int nSessionSize;
    /**
     * A staging buffer of 4096 bytes. read copies through it, so a single native read never asks
     * for more than this.
     */
    byte[] buffer = new byte[0x1000];

    public SecureStorageWrapper(String path, String mode)
    {
        // Must run before FileOpenRead, because the session constructor sizes its handle from
        // nSessionSize.
        nSessionSize = sst_getSessionSize();
        this.path = path;
        session = FileOpenRead(path);
    }

    private class SecureStorageSession
    {
        public byte[] ptr;
        public SecureStorageSession()
        {
            ptr = new byte[nSessionSize];
        }
    }

    public static final int SECURE_SEEK_SET = 0;
    public static final int SECURE_SEEK_CUR = 1;
    public static final int SECURE_SEEK_END = 2;

    private long FileContentSize(String path)
    {
        long nSize = sst_size(path);
        return nSize;
    }

    private SecureStorageSession FileOpenRead(String path)
    {
        SecureStorageSession session = new SecureStorageSession();
        // Any nonzero return from the native open is treated as failure and yields no session.
        int rt = sst_open_read(path, session.ptr);
        if (rt != 0)
            session = null;

        return session;
    }

    private void FileClose(SecureStorageSession session)
    {
        sst_close(session.ptr);
    }

    private long FileSeek(SecureStorageSession session, long offset, int whence)
    {
        return sst_seek(session.ptr, offset, whence);
    }

    private int FileRead(SecureStorageSession session, byte[] buf, int count)
    {
        int nReadSize = sst_read(session.ptr, buf, count);
        return nReadSize;
    }

	public void seek(long pos)
	{
		if ( session != null) {
            FileSeek(session,pos,SECURE_SEEK_SET);
        }
	}

	public long length()
	{
        if (session == null)
            return 0;

		// The size is looked up by path, not through the open session.
		return FileContentSize(path);
	}

	/**
	 * Loops native reads of at most 4096 bytes until length is satisfied or the native side
	 * returns 0 or -1. For example, a length of 10000 with full reads copies 4096, 4096 and then
	 * 1808, and returns 10000. A return of 0 stops and gives the count so far. A return of -1
	 * makes the whole call return -1, even after data was already copied into buf.
	 */
	public int read(byte[] buf, int offset, int length) throws IOException
	{
        if (session == null)
            throw new IOException();

		int totalCount = 0;
		while (length > 0) {
            int delta;
            if (length > buffer.length)
                delta = buffer.length;
            else
                delta = length;

			int r = FileRead(session, buffer, delta);
			if (r == -1)
            {
				totalCount = -1;
                break;
            }
			if (r == 0)
				break;
			System.arraycopy(buffer, 0, buf, offset, r);
			offset += r;
			length -= r;
			totalCount += r;
		}

		return totalCount;
	}

	public void close() throws IOException
	{
		// Nulling the session makes a second close a no-op and makes later reads throw
		// IOException.
		if (session != null) {
            FileClose(session);
			session = null;
		}
	}

    private native int sst_getSessionSize();
    private native int sst_open_read(String filename, byte[] session);
    private native int sst_read(byte[] session, byte[] buffer, int count);
    private native int sst_seek(byte[] session, long offset, int origin);
    private native void sst_close(byte[] session);
    private native long sst_size(String filename);
}
