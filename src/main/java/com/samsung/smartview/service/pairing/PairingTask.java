package com.samsung.smartview.service.pairing;

import com.samsung.smartview.service.pairing.step.PairingStepResponse;

import java.util.concurrent.Future;

/**
 * Handle for one pairing run. It wraps the step runner future and the response-handler future.
 */
public final class PairingTask
{
    private final String hostIp;

    private final String pinCode;

    private final Future<PairingStepResponse> pairingHandler;

    private final Future<?> pairingResponseHandler;

    /**
     * @param hostIp ip address of the host
     * @param pinCode pairing code
     * @param pairingHandler future handler used to track the progress of the pairing
     * @param pairingResponseHandler future handler used to track the progress of the action for
     *                               handling the results of the pairing
     */
    PairingTask(String hostIp, String pinCode, Future<PairingStepResponse> pairingHandler,
                Future<?> pairingResponseHandler)
    {
        this.hostIp = hostIp;
        this.pinCode = pinCode;
        this.pairingHandler = pairingHandler;
        this.pairingResponseHandler = pairingResponseHandler;
    }

    /**
     * @return the ip address of the host to which the client has requested to connect
     */
    public String getHostIp()
    {
        return hostIp;
    }

    /**
     * @return the pairing code used to perform pairing from the client to the host
     */
    public String getPinCode()
    {
        return pinCode;
    }

    public boolean isCancelled()
    {
        // True only when both futures were cancelled. A runner cancelled by the timeout alone
        // reads as not cancelled.
        return pairingHandler.isCancelled() && pairingResponseHandler.isCancelled();
    }

    public boolean isDone()
    {
        // True only when both futures have finished. By then the callback has run or has been
        // skipped.
        return pairingHandler.isDone() && pairingResponseHandler.isDone();
    }

    public void cancel()
    {
        // If the handler sees the runner's cancellation first, it ends without a callback. If it
        // is interrupted first, it reports OTHER.
        pairingHandler.cancel(true);
        pairingResponseHandler.cancel(true);
    }
}
