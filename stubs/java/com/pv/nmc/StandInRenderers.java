/*
 * Finds UPnP media renderers by polling rather than listening. A daemon thread fetches the device
 * description at each configured TV address every three seconds, or at once after rescan. It then
 * compares what it found with the shared renderer list and reports found and lost UDNs to the
 * renderer control point outside that list's lock. Unlike discovery over SSDP multicast, only the
 * listed addresses are ever looked at. A renderer that fails to answer in a single full pass is
 * reported lost at once.
 */
package com.pv.nmc;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.tv.DlnaRenderer;
import standin.tv.TvSettings;

/**
 * The stand-in renderer control point's discovery: instead of SSDP it looks for a UPnP media
 * renderer at each address of the stand-in TV settings ({@link TvSettings}), by fetching the device
 * description where the stand-in TV's renderer serves it ({@link DlnaRenderer#descriptionUrl}). It
 * looks again every few seconds and on a rescan, and tells {@link tm_dmr_cp_j} of renderers found
 * and lost.
 */
final class StandInRenderers {

    /**
     * SSDP would learn of devices from their multicast announcements and search replies; here the
     * three-second poll and the one-second HTTP timeouts decide how soon a renderer is seen or
     * dropped.
     */
    private static final long INTERVAL_MILLIS = 3000;
    private static final int TIMEOUT_MILLIS = 1000;
    private static final Pattern SERVICE = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL);

    /** A renderer found, as its device description gives it. */
    static final class Renderer {
        final String mUdn;
        final String mFriendlyName;
        final String mBaseUrl;
        /** Service name ("AVTransport", "RenderingControl", ...) to its type and absolute control URL. */
        final Map<String, String[]> mServices = new LinkedHashMap<String, String[]>();
        final long mFoundAt = System.currentTimeMillis();

        Renderer(String udn, String friendlyName, String baseUrl) {
            mUdn = udn;
            mFriendlyName = friendlyName;
            mBaseUrl = baseUrl;
        }

        /** Calls an action of one of its services; null if it has no such service or no answer came. */
        StandInSoap.Response call(String service, String action, String... arguments) {
            String[] typeAndUrl = mServices.get(service);
            return typeAndUrl == null ? null : StandInSoap.action(typeAndUrl[1], typeAndUrl[0], action, arguments);
        }

        Map<String, List<String>> metadata() {
            Map<String, List<String>> metadata = new LinkedHashMap<String, List<String>>();
            metadata.put("friendlyName", Collections.singletonList(mFriendlyName));
            metadata.put("UDN", Collections.singletonList(mUdn));
            metadata.put("URLBase", Collections.singletonList(mBaseUrl));
            metadata.put("deviceType", Collections.singletonList("urn:schemas-upnp-org:device:MediaRenderer:1"));
            metadata.put("isLocalDevice", Collections.singletonList("false"));
            metadata.put("isInternalDevice", Collections.singletonList("false"));
            for (Map.Entry<String, String[]> service : mServices.entrySet()) {
                metadata.put("serviceControlURL:" + service.getKey(), Collections.singletonList(service.getValue()[1]));
            }
            return metadata;
        }
    }

    private static final List<Renderer> sRenderers = new ArrayList<Renderer>();
    private static Thread sDiscovery;
    private static final Object sWake = new Object();
    private static boolean sRescan;

    private StandInRenderers() {
    }

    static synchronized void start() {
        if (sDiscovery != null) {
            return;
        }
        sDiscovery = new Thread("DMR-discovery") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    discover();
                    synchronized (sWake) {
                        if (!sRescan) {
                            try {
                                sWake.wait(INTERVAL_MILLIS);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                        sRescan = false;
                    }
                }
            }
        };
        sDiscovery.setDaemon(true);
        sDiscovery.start();
    }

    static void stop() {
        Thread discovery;
        synchronized (StandInRenderers.class) {
            discovery = sDiscovery;
            sDiscovery = null;
        }
        if (discovery != null) {
            discovery.interrupt();
            try {
                discovery.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (sRenderers) {
            sRenderers.clear();
        }
    }

    /** Looks again at once. */
    static void rescan() {
        synchronized (sWake) {
            sRescan = true;
            sWake.notifyAll();
        }
    }

    static List<Renderer> list() {
        synchronized (sRenderers) {
            return new ArrayList<Renderer>(sRenderers);
        }
    }

    static Renderer find(String udn) {
        for (Renderer renderer : list()) {
            if (renderer.mUdn.equals(udn)) {
                return renderer;
            }
        }
        return null;
    }

    private static void discover() {
        List<Renderer> found = new ArrayList<Renderer>();
        for (TvSettings.Tv tv : TvSettings.load()) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            Renderer renderer = describe(DlnaRenderer.descriptionUrl(tv));
            if (renderer != null) {
                found.add(renderer);
            }
        }
        List<Renderer> added = new ArrayList<Renderer>();
        List<Renderer> lost = new ArrayList<Renderer>();
        synchronized (sRenderers) {
            for (Renderer renderer : found) {
                if (indexOf(sRenderers, renderer.mUdn) < 0) {
                    sRenderers.add(renderer);
                    added.add(renderer);
                }
            }
            for (Renderer renderer : new ArrayList<Renderer>(sRenderers)) {
                if (indexOf(found, renderer.mUdn) < 0) {
                    sRenderers.remove(renderer);
                    lost.add(renderer);
                }
            }
        }
        for (Renderer renderer : added) {
            tm_dmr_cp_j.onRendererFound(renderer.mUdn);
        }
        for (Renderer renderer : lost) {
            tm_dmr_cp_j.onRendererLost(renderer.mUdn);
        }
    }

    private static int indexOf(List<Renderer> renderers, String udn) {
        for (int i = 0; i < renderers.size(); i++) {
            if (renderers.get(i).mUdn.equals(udn)) {
                return i;
            }
        }
        return -1;
    }

    /** The renderer whose device description is at this URL, or null if none answers there. */
    private static Renderer describe(String descriptionUrl) {
        String xml;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(descriptionUrl).openConnection(Proxy.NO_PROXY);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    xml = new String(StandInSoap.readAll(in), StandardCharsets.UTF_8);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
        String deviceType = StandInSoap.value(xml, "deviceType");
        String udn = StandInSoap.value(xml, "UDN");
        if (deviceType == null || !deviceType.contains(":MediaRenderer:") || udn == null) {
            return null;
        }
        String base = StandInSoap.value(xml, "URLBase");
        if (base == null || base.length() == 0) {
            base = descriptionUrl.substring(0, descriptionUrl.indexOf('/', "http://".length()));
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String name = StandInSoap.value(xml, "friendlyName");
        Renderer renderer = new Renderer(udn.trim(), name == null ? udn : name, base);
        Matcher services = SERVICE.matcher(xml);
        while (services.find()) {
            String type = StandInSoap.value(services.group(1), "serviceType");
            String control = StandInSoap.value(services.group(1), "controlURL");
            if (type != null && control != null) {
                String[] parts = type.split(":");
                String service = parts.length >= 2 ? parts[parts.length - 2] : type;
                renderer.mServices.put(service, new String[] {type.trim(),
                        control.startsWith("http") ? control : base + (control.startsWith("/") ? "" : "/") + control});
            }
        }
        return renderer;
    }
}
