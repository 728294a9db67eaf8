package com.samsung.smartview.multimedia.control;

/**
 * Control result interface for the {@link MultiMediaControlExecutor}.
 * 
 * @see MultiMediaControlExecutor
 * @see MultiMediaControl
 * @see MultiMediaService
 * 
 * @param <R>
 *            The type of the requested Result to be passed by the corresponding {@link MultiMediaControl} command.
 */
public interface MultiMediaControlHandler<R> {

    /**
     * Provides the {@link MultiMediaControl#onExecute(MultiMediaService)} result.
     * 
     * @param result
     *            The operation result.
     */
    public void onResult(R result);

}
