/*
 * Runs the pairing handshake with a host on a two-thread pool and reports the outcome to a
 * SecurePairingCallback. Each start call submits two tasks. PairingHandler runs the steps and
 * yields a PairingStepResponse. PairingResponseHandler waits up to 15 seconds for that result,
 * turns it into a SecurePairingSessionInfo or a PairingError, and calls the callback. Without a
 * pin only step 0 runs; with a pin, steps 1, 2 and 3 run in order, each fed the library content
 * from the previous response. All tasks share the four step objects and one HttpClient, whose
 * timeouts setTimeOut changes.
 */
package com.samsung.smartview.service.pairing;

import android.os.Bundle;

import com.samsung.smartview.service.pairing.api.ISecurePairingApi;
import com.samsung.smartview.service.pairing.step.PairingStep;
import com.samsung.smartview.service.pairing.step.PairingStep0;
import com.samsung.smartview.service.pairing.step.PairingStep1;
import com.samsung.smartview.service.pairing.step.PairingStep2;
import com.samsung.smartview.service.pairing.step.PairingStep3;
import com.samsung.smartview.service.pairing.step.PairingStepResponse;
import com.samsung.smartview.service.pairing.step.PairingStepStatus;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;

public class PairingServiceImpl implements PairingService
{
    private static final String CLASS_NAME = PairingServiceImpl.class.getSimpleName();

    /**
     * How long PairingResponseHandler waits for the step chain before cancelling it and reporting
     * OTHER.
     */
    private static final long TIMEOUT = 15;

    private static final TimeUnit TIMEOUT_UNIT = TimeUnit.SECONDS;

    /**
     * A pairing in flight holds both threads, one running the steps and one blocked waiting for
     * them, so a second start's tasks wait in the queue until a thread frees.
     */
    private static final int THREAD_COUNT = 2;

    private static final int PAIRING_STEPS_COUNT = 4;
    /**
     * Milliseconds, applied by setTimeOut to both the connect timeout and the socket read timeout.
     */
    private static final int AUTO_PAIRING_TIME_OUT = 5000;
    private static final int MANUAL_PAIRING_TIME_OUT = 10000;

    private final Logger logger = Logger.getLogger(PairingServiceImpl.class.getName());

    private final ExecutorService executorService = Executors.newFixedThreadPool(THREAD_COUNT);

    /**
     * Slot i holds step i; PairingHandler picks steps by these indexes.
     */
    private final PairingStep[] pairingSteps = new PairingStep[PAIRING_STEPS_COUNT];

    // used to set the timeout for auto connect and manual connect
    private HttpClient mHttpClient = null;

    private final ISecurePairingApi securePairingApi;

    /**
     * All four steps get the same device id, application id, HttpClient and pairing API.
     */
    public PairingServiceImpl(String deviceId, String applicationId, ISecurePairingApi securePairingApi, HttpClient httpClient)
    {
        pairingSteps[0] = new PairingStep0(deviceId, applicationId, httpClient, securePairingApi);
        pairingSteps[1] = new PairingStep1(deviceId, applicationId, httpClient, securePairingApi);
        pairingSteps[2] = new PairingStep2(deviceId, applicationId, httpClient, securePairingApi);
        pairingSteps[3] = new PairingStep3(deviceId, applicationId, httpClient, securePairingApi);
        mHttpClient = httpClient;
        this.securePairingApi = securePairingApi;
    }

    @Override
    public ISecurePairingApi getSecurePairingApi()
    {
        return securePairingApi;
    }

    @Override
    public PairingTask startPairing(String hostIp, PairingHostType hostType, SecurePairingCallback pairingCallback)
    {
        logger.entering(CLASS_NAME, "startPairing");
        // A null pin selects the single-step path in PairingHandler.
        return start(hostIp, hostType, null, pairingCallback);
    }

    @Override
    public PairingTask startSession(String hostIp, PairingHostType hostType, String pinCode, SecurePairingCallback pairingCallback)
    {
        logger.entering(CLASS_NAME, "startSession");
        // A null pin here behaves exactly like startPairing.
        return start(hostIp, hostType, pinCode, pairingCallback);
    }

    @Override
    public void shutdown()
    {
        logger.entering(CLASS_NAME, "shutdown");
        // Already submitted tasks still run, but a later start throws RejectedExecutionException
        // because the pool no longer accepts tasks.
        executorService.shutdown();
    }

    private PairingTask start(String hostIp, PairingHostType hostType, String pinCode, SecurePairingCallback pairingCallback)
    {
        // The step task is submitted first because the response handler needs its Future to wait
        // on.
        Future<PairingStepResponse> pairingHandler = executorService.submit(new PairingHandler(hostIp, hostType, pinCode));
        Future<?> pairingResponseHandler = executorService.submit(new PairingResponseHandler(pairingHandler, pairingCallback));
        // The returned task lets the caller poll or cancel both futures together.
        return new PairingTask(hostIp, pinCode, pairingHandler, pairingResponseHandler);
    }

    /**
     * Auto connect gets 5000 ms and manual connect 10000 ms. The change is made on the client that
     * every step holds, so it reaches all of them.
     */
    public void setTimeOut(boolean isAutoConnect)
    {
        int timeOut;
        if (isAutoConnect)
        {
            timeOut = AUTO_PAIRING_TIME_OUT;
        }
        else
        {
            timeOut = MANUAL_PAIRING_TIME_OUT;
        }
        HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), timeOut);
        HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), timeOut);
    }

    private class PairingHandler implements Callable<PairingStepResponse>
    {
        private final String hostIp;
        private final PairingHostType hostType;
        private final String pinCode;

        private PairingHandler(String hostIp, PairingHostType hostType, String pinCode)
        {
            this.hostIp = hostIp;
            this.hostType = hostType;
            this.pinCode = pinCode;
        }

        @Override
        public PairingStepResponse call() throws Exception
        {
            // Host ip and type go into a base bundle, and each step gets its own copy of it, so
            // keys added for one step do not leak into the next.
            Bundle basicParams = new Bundle();
            PairingParam.setHostIp(basicParams, hostIp);
            PairingParam.setHostType(basicParams, hostType);

            PairingStepResponse response;

            // startPairing passes null, so only step 0 runs and its response is returned as is.
            if (pinCode == null)
            {
                Bundle params0 = new Bundle(basicParams);
                response = pairingSteps[0].execute(params0);
            }
            else
            {
                // The pin goes into the base bundle, so steps 1 to 3 all receive it.
                PairingParam.setPinCode(basicParams, pinCode);
                Bundle params1 = new Bundle(basicParams);
                response = pairingSteps[1].execute(params1);


                // A step that does not succeed ends the chain early. PairingResponseHandler maps
                // its CONNECTION_FAIL status to SERVER_NOTSTARTED and any other status to
                // NOT_PAIRED.
                if (response.getStepStatus() != PairingStepStatus.SUCCESS)
                {
                    return response;
                }

                Bundle params2 = new Bundle(basicParams);
                // Step 2 is fed the library content that step 1 returned; an absent value becomes
                // an empty string.
                PairingParam.setLibraryContent(params2, PairingParam.getLibraryContent(response.getParams()));
                response = pairingSteps[2].execute(params2);

                if (response.getStepStatus() != PairingStepStatus.SUCCESS)
                {
                    return response;
                }

                Bundle params3 = new Bundle(basicParams);
                // Step 3 is likewise fed the library content returned by step 2.
                PairingParam.setLibraryContent(params3, PairingParam.getLibraryContent(response.getParams()));

                // the secure mode comes from the second step's response
                boolean secureMode = PairingParam.getSecureMode(response.getParams());

                // The secure mode flag must be read before this call, because response is then
                // replaced by step 3's result.
                response = pairingSteps[3].execute(params3);

                // set secure parameters
                PairingParam.setHostIp(response.getParams(), hostIp);
                // Whatever step 3's status, its params get the host ip, the pin and step 2's
                // secure mode. The response handler builds the session from this secure mode and
                // from step 3's library content.
                PairingParam.setPinCode(response.getParams(), pinCode);
                PairingParam.setSecureMode(response.getParams(), secureMode);
            }

            return response;
        }
    }

    /**
     * Static, so it holds no reference to the service and sees only the step Future and the
     * callback.
     */
    private static class PairingResponseHandler implements Runnable
    {
        private static final String CLASS_NAME = PairingResponseHandler.class.getSimpleName();

        private final Logger logger = Logger.getLogger(PairingResponseHandler.class.getName());

        private final Future<PairingStepResponse> pairingTask;

        private final SecurePairingCallback pairingCallback;

        private PairingResponseHandler(Future<PairingStepResponse> pairingTask, SecurePairingCallback pairingCallback)
        {
            this.pairingTask = pairingTask;
            this.pairingCallback = pairingCallback;
        }

        @Override
        public void run()
        {
            try
            {
                // Blocks this pool thread for at most TIMEOUT; an exception thrown inside the step
                // chain surfaces here as ExecutionException.
                PairingStepResponse response = pairingTask.get(TIMEOUT, TIMEOUT_UNIT);

                switch (response.getStepStatus())
                {
                    case SUCCESS:
                    {
                        // An empty params bundle gives onSuccess(null). Otherwise the library
                        // content must be JSON holding session_id and session_key; if it is not,
                        // the JSONException branch reports OTHER.
                        if (!response.getParams().isEmpty())
                        {
                            SecurePairingSessionInfo sessionInfo =
                                    new SecurePairingSessionInfo(PairingParam.getLibraryContent(response.getParams()),
                                            PairingParam.getSecureMode(response.getParams()));

                            pairingCallback.onSuccess(sessionInfo);
                        }
                        else
                        {
                            pairingCallback.onSuccess(null);
                        }
                        break;
                    }

                    case CONNECTION_FAIL:
                        pairingCallback.onFail(PairingError.SERVER_NOTSTARTED);
                        break;

                    // Any status other than SUCCESS and CONNECTION_FAIL ends up here.
                    default:
                        pairingCallback.onFail(PairingError.NOT_PAIRED);
                }
            }
            catch (InterruptedException e)
            {
                logger.logp(Level.WARNING, CLASS_NAME, "run", e.getMessage(), e);
                // Interrupting this waiting thread, for example by cancelling the task's response
                // future with interruption, is reported as OTHER.
                onFail(e, PairingError.OTHER);

            }
            catch(CancellationException e)
            {
                // A cancelled step future is only logged, and this branch does not call the
                // callback.
                logger.logp(Level.WARNING, CLASS_NAME, "run", e.getMessage(), e);

            }
            catch (ExecutionException e)
            {
                // An exception from a step, or from the bundle handling in PairingHandler, is
                // reported as NOT_PAIRED.
                onFail(e, PairingError.NOT_PAIRED);
            }
            catch (TimeoutException e)
            {
                // Interrupts the step chain that overran the wait before OTHER is reported.
                pairingTask.cancel(true);
                onFail(e, PairingError.OTHER);
            }
            catch (JSONException e)
            {
                // Raised by the session parsing in the SUCCESS branch.
                onFail(e, PairingError.OTHER);
            }
        }

        /**
         * Logs the cause, then passes only the error kind to the callback.
         */
        private void onFail(Exception e, PairingError pairingError)
        {
            logger.logp(Level.WARNING, CLASS_NAME, "onFail", e.getMessage(), e);
            pairingCallback.onFail(pairingError);
        }
    }
}
