/*
 * Worker loop that drains the FrameWrapper command queue one task at a time and dispatches the
 * four image and collage request types to matching FrameWrapper methods. It takes a new task only
 * while getLastSentUuid is null. It then records the task uuid as the last sent one and starts the
 * reset timer, so only one command is outstanding until that uuid is cleared elsewhere. An
 * interrupt ends the loop, and the exit is logged.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame.requests;

import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;

/**
 * Thread runnable responsible for sending frame tasks to further processing.
 */

public class FrameCommandRunnable implements Runnable {

    private final String TAG = "FrameCommandTask";

    @Override
    public void run() {
        try {
            // Thread.interrupted clears the interrupt flag as it reads it, so each interrupt is
            // seen once.
            while (!Thread.interrupted()) {

                FrameWrapper frameProvider = FrameWrapper.getInstance();
                // When the wrapper is missing or a command is still awaiting its reply, the loop
                // goes round again without taking a task.
                if (frameProvider != null && frameProvider.getLastSentUuid() == null) {
                    FrameCommandTask frameCommandTask = frameProvider.getFrameCommandTaskQueue().take();
                    // An interrupt noticed right after take returns drops the fetched task before
                    // it is marked as sent.
                    if (Thread.interrupted()) throw new InterruptedException();
                    if (frameCommandTask != null) {
                        frameProvider.setLastSentUuid(frameCommandTask.mUuid);
                        Log.d(TAG, "request type : " + frameCommandTask.mRequstType);
                        frameProvider.requestCommandResetTimerStart(frameCommandTask.mUuid, frameCommandTask.mRequstType);
                        // The image and collage branches cast the stored response to
                        // FrameDataResponse, so tasks of these four types must carry one.
                        switch (frameCommandTask.mRequstType) {
                            case "send_image":
                                frameProvider.saveImageToTV(frameCommandTask.mUuid, frameCommandTask.mMatteId, frameCommandTask.mContentId, frameCommandTask.mMedia, (FrameDataResponse) frameCommandTask.mFrameBaseResponse);
                                break;
                            case "preview_image":
                                frameProvider.previewImageOnTV(frameCommandTask.mUuid, frameCommandTask.mMatteId, frameCommandTask.mMedia, (FrameDataResponse) frameCommandTask.mFrameBaseResponse);
                                break;
                            case "send_image_collage":
                                frameProvider.saveCollageOnTV(frameCommandTask.mUuid, frameCommandTask.mMatteId, frameCommandTask.mBitmap, (FrameDataResponse) frameCommandTask.mFrameBaseResponse);
                                break;
                            case "preview_image_collage":
                                frameProvider.previewCollageOnTV(frameCommandTask.mUuid, frameCommandTask.mMatteId, frameCommandTask.mBitmap, (FrameDataResponse) frameCommandTask.mFrameBaseResponse);
                                break;
                        }
                    }
                }
            }

            // Reaching here means the loop saw an interrupt, and throwing sends that exit through
            // the same log as the other stop path.
            throw new InterruptedException();
        } catch (InterruptedException ie) {
            Log.i(TAG, "FrameCommandTask is finished");
        }
    }
}
