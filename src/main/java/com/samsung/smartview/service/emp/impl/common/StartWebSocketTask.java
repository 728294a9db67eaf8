/*
 * Brings up the socket API on a TV in two steps: an HTTP GET to a start-service URL on port 8000
 * of the given address, then opening the web socket client. It runs as a Callable, so a caller can
 * execute it on another thread and wait for the Boolean, which is true whenever both steps return
 * without throwing.
 */
package com.samsung.smartview.service.emp.impl.common;

import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClient;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Task initialization of EMP web socket: <br>
 * 1) server start on TV <br>
 * 2) open web socket to TV<br>
 */
class StartWebSocketTask implements Callable<Boolean> {

    private static final String START_SERVICE_URL = "http://%1$s:8000/common/1.0.0/service/startService?appID=com.samsung.companion";

    private final Logger logger = Logger.getLogger(StartWebSocketTask.class.getName());

    private final String tvIp;
    private final HttpClient httpClient;
    private final WebSocketClient webSocketClient;

    StartWebSocketTask(String tvIp, HttpClient httpClient, WebSocketClient webSocketClient) {
        this.tvIp = tvIp;
        this.httpClient = httpClient;
        this.webSocketClient = webSocketClient;
    }

    @Override
    public Boolean call() throws Exception {
        logger.info("Starting socket api...");

        URL url = new URL(String.format(START_SERVICE_URL, tvIp));
        HttpUriRequest httpGet = new HttpGet(url.toURI());

        // The response is not read, so any status lets the socket open, and only an exception from
        // execute stops it.
        httpClient.execute(httpGet);
        webSocketClient.open();

        return true;
    }

}
