package standin.web;

import standin.tv.Record;

/**
 * Stand-in for the event log server under the placeholder host push-service.example (it can't be had here):
 * it takes the events the app's analytics post to /log_event as JSON (the launch of content on the TV), records
 * each as "event" under its host and answers it back, as stored.
 */
public final class EventLog implements Web.Site {

    public static final String HOST = "push-service.example";

    @Override
    public Web.Response handle(Web.Request request) {
        if (!"POST".equals(request.method) || !"/log_event".equals(request.path)) {
            return Web.Response.text(404, "no such service");
        }
        Record.add(HOST, "event", request.bodyText());
        return Web.Response.json(200, request.bodyText());
    }
}
