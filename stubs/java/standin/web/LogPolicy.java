package standin.web;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the log policy server (the configuration server under the placeholder host config-release.example,
 * which can't be had here). GET /openapi/dict/logpolicyconfig answers the policy of stubs/resources/standin/web/
 * logpolicy.xml: for the app's service, where its usage logs go (the stand-in log server, {@link UsageLog}), how
 * many entries it queues and every how many seconds it sends them, and each event's log level. The policy expires
 * an hour after it is fetched.
 */
public final class LogPolicy implements Web.Site {

    public static final String HOST = "config-release.example";

    private static final String PATH = "/openapi/dict/logpolicyconfig";

    /** How long a fetched policy holds (ms). */
    private static final long VALID_MS = 60 * 60 * 1000;

    @Override
    public Web.Response handle(Web.Request request) throws IOException {
        if (!"GET".equals(request.method) || !PATH.equals(request.path)) {
            return Web.Response.text(404, "no such policy");
        }
        String policy;
        try (InputStream in = LogPolicy.class.getResourceAsStream("/standin/web/logpolicy.xml")) {
            policy = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String expires = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + VALID_MS));
        return new Web.Response(200, "text/xml; charset=utf-8",
                policy.replace("{expires}", expires).getBytes(StandardCharsets.UTF_8));
    }
}
