/*
 * Runs a background loop that polls the TV's /ws/remote/messages/ HTTP endpoint about once a
 * second and turns each reply into listener callbacks. runTest sends one GET with the device MAC
 * header and, when TvRemoconApi.m_Enc is set, the pairing session id. It decrypts the body with
 * the pairing session key only if the reply also carries a Session-Id header. Replies starting
 * with keyboardopen, keyboardsync or keyboardclose become keyboard status or sync events. A
 * transport failure marks the TV disconnected, notifies the listener and makes run end the loop.
 */
package com.sec.android.app.qwertyremocon.rccore;

import android.os.Handler;

import com.meltebex.pairingclientapp.PairingLib;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PollingMsgForConnection extends Thread {
    private Handler mHandler;
    /**
     * Written by stopThread from any thread and read at the head of the loop in run, hence
     * volatile.
     */
    private volatile boolean stopped = false;
    private PairingLib mPairingObj = new PairingLib();
    /**
     * True only while run is inside its loop, so isRunning can be read from other threads.
     */
    private volatile boolean running = false;

    public class MessageItem {
        public String message;
        public long time;

        public MessageItem(String message, long time) {
            this.message = message;
            this.time = time;
        }
    }

    public void KeepConnection() {
    }

    /**
     * Returns false only when the request throws or no response exists; non-200 replies, unknown
     * commands and malformed fields still return true, so polling goes on.
     */
    public boolean runTest(String TVMac) {
        boolean rc = true;
        String uri = "http://" + TvRemoconApi.TV_IP + ":" + Integer.toString(TvRemoconApi.TV_PORT) + "/ws/remote/messages/";
        HttpParams httpParameters = new BasicHttpParams();
        // The 30 s read timeout lets the TV hold the request open until it has a message; the
        // connect timeout is 29 s. Both are attached to the request below, not to the client.
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        HttpConnectionParams.setConnectionTimeout(httpParameters, 29000);
        // Each call makes its own client, and every return path shuts its connection manager down.
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(uri);
        TvRemoconEventListener callbackHdr = null;
        HttpResponse httpResponse = null;
        int status_code = 0;
        httpget.setParams(httpParameters);
        httpget.addHeader("SLDeviceID", TVMac);
        httpget.addHeader("User-Agent", "Android-Phone");
        if (TvRemoconApi.m_Enc) {
            httpget.addHeader("Session-Id", Integer.toString(TvRemoconApi.getPairingResponse().session_id));
        }
        try {
            httpResponse = httpclient.execute(httpget);
            status_code = httpResponse.getStatusLine().getStatusCode();
        } catch (SocketTimeoutException timeoutExc) {
            callbackHdr = TvRemoconApi.getinstance().getcallbackHdr();
            if (callbackHdr != null) {
                callbackHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_DISCONNECT, 0, 0, "", " ".getBytes());
            }
            TvRemoconApi.setConnection_TV(false);
            httpclient.getConnectionManager().shutdown();
            return false;
        } catch (IOException e) {
            callbackHdr = TvRemoconApi.getinstance().getcallbackHdr();
            TvRemoconApi.setConnection_TV(false);
            if (callbackHdr != null) {
                callbackHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_DISCONNECT, 0, 0, "", " ".getBytes());
            }
            httpclient.getConnectionManager().shutdown();
            return false;
        }
        // Read after the blocking request, so a listener set while waiting is used.
        callbackHdr = TvRemoconApi.getinstance().getcallbackHdr();
        if (httpResponse != null) {
            String Msg = "";
            byte[] bpMsgtemp = null;
            Boolean Session_check = false;
            Header[] Session_ID = httpResponse.getAllHeaders();
            int i = 0;
            // Scans for a header named exactly "Session-Id" (case-sensitive equals); Session_check
            // becomes true on the first match.
            while (true) {
                if (i >= Session_ID.length) {
                    break;
                }
                if (!"Session-Id".equals(Session_ID[i].getName())) {
                    i++;
                } else {
                    Session_check = true;
                    break;
                }
            }
            if (status_code == 200) {
                try {
                    // The body is encrypted only when the TV answers with a session id
                    if (TvRemoconApi.m_Enc && Session_check.booleanValue()) {
                        bpMsgtemp = EntityUtils.toByteArray(httpResponse.getEntity());
                        Msg = this.mPairingObj.DecryptHttpBodyMsg(TvRemoconApi.getPairingResponse().session_key.getBytes(), bpMsgtemp, bpMsgtemp.length, 1);
                    } else {
                        Msg = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    }
                } catch (IOException e2) {
                }
                // Replies are comma-separated, a command word first and its fields after it.
                String[] temp = Msg.split(",");
                int[] Inputcode = new int[3];
                if (temp.length > 0) {
                    if (temp[0].equals("keyboardopen")) {
                        // Fewer than three fields after "keyboardopen" ends the call quietly with
                        // true, as does a non-numeric field below.
                        if (temp.length < 4) {
                            httpclient.getConnectionManager().shutdown();
                            return rc;
                        }
                        try {
                            Inputcode[0] = Integer.parseInt(temp[1]);
                            Inputcode[1] = Integer.parseInt(temp[2]);
                            Inputcode[2] = Integer.parseInt(temp[3]);
                        } catch (NumberFormatException e4) {
                            httpclient.getConnectionManager().shutdown();
                            return rc;
                        }
                        // The three codes are merged with bitwise OR, for example
                        // "keyboardopen,1,2,4" gives 1|2|4 = 7.
                        int sendmsg = Inputcode[0] | Inputcode[1] | Inputcode[2];
                        if (callbackHdr != null) {
                            try {
                                callbackHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_STATUS_KEYBOARD, sendmsg, 0, "", " ".getBytes());
                                Inputcode[0] = -1;
                                Inputcode[1] = -1;
                                Inputcode[2] = -1;
                            } catch (Exception e3) {
                            }
                        }
                    } else if (temp[0].equals("keyboardsync")) {
                        try {
                            if (callbackHdr != null) {
                                // Only the text up to the next comma reaches the listener, since
                                // split already cut there; "keyboardsync,ab,c" passes "ab".
                                if (temp.length > 1 && temp[1] != null) {
                                    callbackHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_KEYBOARD_SYNC, 0, 0, temp[1], " ".getBytes());
                                } else {
                                    callbackHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_KEYBOARD_SYNC, 0, 0, "", " ".getBytes());
                                }
                                Inputcode[0] = -1;
                                Inputcode[1] = -1;
                                Inputcode[2] = -1;
                            }
                        } catch (Exception e3) {
                        }
                    } else if (temp[0].equals("keyboardclose") && callbackHdr != null) {
                        try {
                            callbackHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_STATUS_REMOCON, 0, 0, "", " ".getBytes());
                            Inputcode[0] = -1;
                            Inputcode[1] = -1;
                            Inputcode[2] = -1;
                        } catch (Exception e3) {
                        }
                    }
                }
            }
        } else {
            TvRemoconApi.setConnection_TV(false);
            if (callbackHdr != null) {
                try {
                    callbackHdr.onCommandResultCallback(TvRemoconEventListener.RCEventID.MSG_TV_DISCONNECT, 0, 0, "", " ".getBytes());
                } catch (Exception e3) {
                }
            }
            rc = false;
        }
        httpclient.getConnectionManager().shutdown();
        return rc;
    }

    /**
     * True when Double.parseDouble accepts s; a null s throws NullPointerException, which is not
     * caught here.
     */
    public static boolean isStringDouble(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void run() {
        boolean threadvalue;
        this.running = true;
        while (!this.stopped) {
            // Reads the MAC address again on each pass, so a change takes effect at the next poll.
            threadvalue = runTest(TvRemoconApi.m_TVMacaddress);
            if (!threadvalue) {
                // After a failure the loop still sleeps once before the stopped check ends it.
                stopThread();
            }
            try {
                // An interrupt during the one-second pause is swallowed; only the stopped flag
                // ends the loop.
                sleep(1000L);
            } catch (Exception e) {
            }
        }
        this.running = false;
    }

    /**
     * Only sets the flag; the loop exits once the current request (up to about 30 s) and the pause
     * have finished.
     */
    public void stopThread() {
        this.stopped = true;
    }

    public boolean isRunning() {
        return this.running;
    }
}
