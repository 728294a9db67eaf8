package standin.web;

import standin.tv.Record;

/**
 * Stand-in for the usage log server (the one the log policy names, {@link LogPolicy}; it can't be had here): it
 * takes what the app posts to /log, its header and the events it queued, and records it as "log" under its host.
 */
public final class UsageLog implements Web.Site {

    public static final String HOST = "log-release.example";

    @Override
    public Web.Response handle(Web.Request request) {
        if (!"POST".equals(request.method) || !"/log".equals(request.path)) {
            return Web.Response.text(404, "not a log");
        }
        Record.add(HOST, "log", request.bodyText());
        return Web.Response.text(200, "OK");
    }
}
