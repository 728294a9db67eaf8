package com.samsung.smartview.multimedia.control;

import com.samsung.smartview.multimedia.MultiMediaService;

/**
 * Command interface for execution of {@link MultiMediaService} operations. Each new specific command should implement this interface.
 * 
 * @see MultiMediaService
 * @see MultiMediaControlHandler
 * @see MultiMediaControlExecutor
 * 
 * @param <R>
 *            The response type. Return a result.
 */
public interface MultiMediaControl<R> {

    /**
     * <li>Command should implement this method to process communication between the command and the service.</li>
     * <li>This call will be performed asynchronously and should check thread interrupted status.</li>
     * 
     * @param service
     *            The {@link MultiMediaService} client.
     * @return operation result.
     */
    public R onExecute(MultiMediaService service);

    /**
     * Provides the {@link #onExecute(MultiMediaService)} result to caller.
     * 
     * @param result
     *            The {@link #onExecute(MultiMediaService)} result.
     */
    public void onResult(R result);

}
