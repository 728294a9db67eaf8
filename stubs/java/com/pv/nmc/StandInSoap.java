package com.pv.nmc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP and UPnP SOAP calls of the stand-in native layer ({@link tm_nmc_common_j#tm_nmc_invoke_soap_action}
 * and the renderer control point).
 */
final class StandInSoap {

    static final int TIMEOUT_MILLIS = 5000;

    /** An HTTP response: status, header lines and body. */
    static final class Response {
        final int mStatus;
        final String mHeader;
        final byte[] mBody;

        Response(int status, String header, byte[] body) {
            mStatus = status;
            mHeader = header;
            mBody = body;
        }

        String body() {
            return new String(mBody, StandardCharsets.UTF_8);
        }

        /** 0 for success; else the UPnP error code of a SOAP fault, or the HTTP status. */
        int resultCode() {
            if (mStatus / 100 == 2) {
                return tm_nmc_common_j.CP_ERR_NO_ERROR;
            }
            String code = value(body(), "errorCode");
            if (code != null) {
                try {
                    return Integer.parseInt(code.trim());
                } catch (NumberFormatException e) {
                    // not a number: the HTTP status tells
                }
            }
            return mStatus;
        }
    }

    private StandInSoap() {
    }

    /**
     * POSTs the body with the given raw header lines ("Name: value\r\n...").
     *
     * @return the response, or null if none came
     */
    static Response post(String url, String headerLines, byte[] body, int timeoutMillis) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            connection.setConnectTimeout(timeoutMillis > 0 ? timeoutMillis : TIMEOUT_MILLIS);
            connection.setReadTimeout(timeoutMillis > 0 ? timeoutMillis : TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("User-Agent", StandInEngine.userAgent());
            if (headerLines != null) {
                for (String line : headerLines.split("\r?\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body == null ? new byte[0] : body);
            }
            try {
                int status = connection.getResponseCode();
                StringBuilder header = new StringBuilder();
                for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                    for (String value : field.getValue()) {
                        header.append(field.getKey() == null ? "" : field.getKey() + ": ").append(value).append("\r\n");
                    }
                }
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                return new Response(status, header.toString(), in == null ? new byte[0] : readAll(in));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Calls a UPnP action.
     *
     * @param arguments name, value, name, value, ...
     * @return the response, or null if none came
     */
    static Response action(String controlUrl, String serviceType, String action, String... arguments) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:");
        body.append(action).append(" xmlns:u=\"").append(serviceType).append("\">");
        for (int i = 0; i + 1 < arguments.length; i += 2) {
            body.append('<').append(arguments[i]).append('>').append(tm_dms_cp_j.escape(arguments[i + 1]))
                    .append("</").append(arguments[i]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        return post(controlUrl, "SOAPACTION: \"" + serviceType + "#" + action + "\"\r\n",
                body.toString().getBytes(StandardCharsets.UTF_8), TIMEOUT_MILLIS);
    }

    /** The text of the first element of this name (any namespace prefix), unescaped; null if none. */
    static String value(String xml, String name) {
        Matcher m = Pattern.compile("<(?:[\\w-]+:)?" + Pattern.quote(name) + "(?:\\s[^>]*)?>(.*?)</(?:[\\w-]+:)?"
                + Pattern.quote(name) + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return xml.matches("(?s).*<(?:[\\w-]+:)?" + Pattern.quote(name) + "(?:\\s[^>]*)?/>.*") ? "" : null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
