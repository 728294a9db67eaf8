/*
 * Wraps a native file transfer queue behind the FileTransferQueue interface, with all state static
 * and so shared by every instance. add asks the native layer to enqueue a transfer and, on
 * success, records a Java transfer object under the returned ID in a list guarded by one lock.
 * list and queue events map native IDs back to those recorded objects. The native event callback
 * is registered on the first listener registration and forwards each event to the registered
 * listeners through an observer proxy. cancelAll and closeAll act on the recorded transfers, and
 * the package-level remove drops one from the list.
 */
package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_nmc_file_transfer_queue_cp_j;
import com.pv.nmc.tm_nmc_tansferQueueListener;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * FileTransferQueue implementation. 
 */
public class FileTransferQueueImpl implements FileTransferQueue {

    private static final String TAG = "FileTransferQueue";
    
    /**
     * Guards every read and write of sTransfers, including those made from the native event
     * callback.
     */
    private static final Object sLock = new Object();
    private static List<FileTransferQueueTransfer> sTransfers =
            new LinkedList<FileTransferQueueTransfer>();
    
    private static ObserverSet<FileTransferQueueListener> sListeners = new ObserverSet<FileTransferQueueListener>(FileTransferQueueListener.class);
    private static boolean sSetAsListener = false;
    
    /**
     * Returns true only if the transfer was in the list, matched with equals.
     */
    static boolean remove(FileTransfer transfer) {
        synchronized (sLock) {
            return sTransfers.remove(transfer);
        }
    }
    
    @Override
    public FileTransfer add(FileTransferType transferType, String filename, Bookmark bookmark, 
            String title, String protocolInfo, String metadata, boolean chunked) {
        FileTransferQueueTransfer transfer = null;
        // Starts at -1; the native add fills in the new transfer ID.
        tm_int32_class_j idHolder = new tm_int32_class_j(-1); 
        
        // Maps UPLOAD to 1 and DOWNLOAD to 2; any other value stays 0.
        int typeInt = 0;
        switch(transferType) {
        case UPLOAD: typeInt = 1; break;
        case DOWNLOAD: typeInt = 2; break;
        }
        
        int statusCode = tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_add_jni(typeInt, filename, 
                bookmark == null ? null : bookmark.toString(), title, protocolInfo,
                metadata, chunked, null, idHolder);
        
        // On failure nothing is recorded and the method returns null.
        if (MediaControlResult.check(statusCode)) {
            transfer = new FileTransferQueueTransfer(idHolder.Value);
            synchronized (sLock) {
                sTransfers.add(transfer);
            }
        }
        return transfer;
    }
    
    @Override
    public boolean move(int srcIndex, int destIndex) {
        // Both indices go to the native queue unchanged; the result is true only for a success
        // code.
        return MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_move_jni(srcIndex, destIndex));
    }
    
    @Override
    public int getCount() {
        tm_int32_class_j result = new tm_int32_class_j(-1); 
        
        // The success flag is ignored, so a failed call returns whatever the holder then holds, -1
        // if the native side never wrote it.
        MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_get_count_jni(result));
        
        return result.Value;
    }

    @Override
    public FileTransfer[] list() {
        // Stays null when the native call fails or yields no string.
        FileTransfer[] transfers = null;
        tm_string_class_j listHolder = new tm_string_class_j(null);
        
        boolean success = MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_list_jni(listHolder));
        String listString = listHolder.Value;
        if (success && listString != null) {
            List<FileTransfer> allTransfers = new ArrayList<FileTransfer>(10);
            
            // Each run of digits in the list string is a transfer ID.
            int length = listString.length();
            // For a list string such as "3, 12", i stops at '3' and yields ID 3, then stops at
            // '1', j runs past '2', and ID 12 is parsed.
            int i = 0;
            synchronized (sLock) {
                while (i < length) {
                    if (Character.isDigit(listString.charAt(i))) {
                        int j = i + 1;
                        while (j < length && Character.isDigit(listString.charAt(j))) {
                            j++;
                        }
                        try {
                            int id = Integer.parseInt(listString.substring(i, j));
                            boolean isMatch = false;
                            for (FileTransferQueueTransfer t : sTransfers) {
                                if (t.mId == id) {
                                    allTransfers.add(t);
                                    isMatch = true;
                                }
                            }
                            // An ID with no recorded object still gets an entry, the closed
                            // placeholder, so there is one entry per ID in the string.
                            if (!isMatch) {
                                allTransfers.add(FileTransfers.getClosedFileTransfer()); 
                            }
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Invalid transferID: " + listString.substring(i, j), 
                                    e);
                        }
                        
                        i = j;
                    } else {
                        i++;
                    }
                }
            }
            
            transfers = allTransfers.toArray(new FileTransfer[allTransfers.size()]);
        }
        
        return transfers;
    }

    @Override
    public void cancelAll() {
        synchronized (sLock) {
            // The loop runs over a copy, so changes to sTransfers during a cancel do not break the
            // iteration.
            List<FileTransfer> transfers = new ArrayList<FileTransfer>(sTransfers);
            for (FileTransfer t : transfers) {
                t.cancel();
            }
        }
    }
    
    @Override
    public void closeAll() {
        synchronized (sLock) {
            // Same copy-then-iterate pattern as cancelAll, calling close on each transfer.
            List<FileTransfer> transfers = new ArrayList<FileTransfer>(sTransfers);
            for (FileTransfer t : transfers) {
                t.close();
            }
        }
    }

    @Override
    public void addFileTransferQueueListener(FileTransferQueueListener listener) {
        
        // The native callback is registered only once; later calls just add to sListeners.
        if (!sSetAsListener) {
            sSetAsListener = true;
            MediaControl.ioCtl(null);
            tm_nmc_file_transfer_queue_cp_j.setTansferQueueListener(
                    new tm_nmc_tansferQueueListener() {
                
                @Override
                public void onTransferQueueEvent(int nTransferID, int nTransferState, int nTransferStatus, 
                        long nBytesTransferred) {
                    // Remains null when the event's ID matches no recorded transfer, and listeners
                    // then receive null.
                    FileTransfer transfer = null;
                    synchronized (sLock) {
                        for (FileTransferQueueTransfer t : sTransfers) {
                            if (t.mId == nTransferID) {
                                transfer = t;
                                break;
                            }
                        }
                    }
                    
                    // The proxy forwards this call to every listener currently in sListeners.
                    FileTransferQueueListener proxy = sListeners.proxy();
                    proxy.onFileTransferQueueEvent(transfer, 
                            FileTransferStatus.toStatusFromTransferQueue(nTransferState), 
                            MediaControlResult.toResult(nTransferStatus), 
                            nBytesTransferred);
                }           
            });
        }
        
        sListeners.add(listener);
    }

    @Override
    public void removeFileTransferQueueListener(FileTransferQueueListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public void removeAllFileTransferQueueListeners() {
        // The native callback stays registered and sSetAsListener stays true, so later listeners
        // are added without registering again.
        sListeners.clear();  
    }
}
