package standin.web;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the program search server, a remote server that can't be had here, under the code's placeholder
 * host program-details.example (the stand-in TV's search information points the app's search at it too). It
 * searches the programs of stubs/resources/standin/web/programs.json by title
 * (/searchall/service/v3/search and /v4/programs, "sentence"), answers a program's details
 * (/eden/service/v1/program/&lt;id&gt;) and serves the posters and provider logos (/images/&lt;file&gt;).
 */
final class ProgramSearch implements Web.Site {

    static final String HOST = "program-details.example";
    private static final String PROGRAM = "/eden/service/v1/program/";
    private static final String IMAGES = "/images/";

    private JSONArray programs;

    @Override
    @SuppressWarnings("unchecked")
    public Web.Response handle(Web.Request request) throws Exception {
        String path = request.path;
        if (path.equals("/searchall/service/v3/search") || path.equals("/searchall/service/v4/programs")) {
            String sentence = request.param("sentence");
            if (sentence == null) {
                return Web.Response.json(400, "{\"error\":\"no sentence\"}");
            }
            JSONArray found = new JSONArray();
            for (Object each : programs()) {
                JSONObject program = (JSONObject) each;
                if (!sentence.trim().isEmpty() && ((String) program.get("title")).toLowerCase(Locale.ROOT)
                        .contains(sentence.trim().toLowerCase(Locale.ROOT))) {
                    JSONObject images = new JSONObject();
                    images.put("url", "https://" + HOST + IMAGES + program.get("poster"));
                    JSONObject poster = new JSONObject();
                    poster.put("images", images);
                    JSONObject umdProgram = new JSONObject();
                    umdProgram.put("id", program.get("id"));
                    umdProgram.put("poster", poster);
                    JSONObject item = new JSONObject();
                    item.put("umd_program", umdProgram);
                    found.add(item);
                }
            }
            JSONObject rsp = new JSONObject();
            rsp.put("tvcontent", found);
            return Web.Response.json(200, wrap("rsp", rsp));
        }
        if (path.startsWith(PROGRAM)) {
            String id = path.substring(PROGRAM.length());
            for (Object each : programs()) {
                JSONObject program = (JSONObject) each;
                if (id.equals(program.get("id"))) {
                    JSONObject details = new JSONObject(program);
                    details.remove("id");
                    details.remove("poster");
                    JSONObject rsp = new JSONObject();
                    rsp.put("program", details);
                    return Web.Response.json(200, wrap("rsp", rsp));
                }
            }
            return Web.Response.json(404, "{\"error\":\"no such program\"}");
        }
        if (path.startsWith(IMAGES)) {
            byte[] image = read("/standin/msf/icons/" + path.substring(IMAGES.length()));
            return image == null ? Web.Response.text(404, "no such image") : new Web.Response(200, "image/png", image);
        }
        return Web.Response.text(404, "not found");
    }

    @SuppressWarnings("unchecked")
    private static String wrap(String key, Object value) {
        JSONObject body = new JSONObject();
        body.put(key, value);
        return body.toJSONString();
    }

    private synchronized JSONArray programs() throws Exception {
        if (programs == null) {
            try (Reader reader = new InputStreamReader(ProgramSearch.class.getResourceAsStream("/standin/web/programs.json"),
                    StandardCharsets.UTF_8)) {
                programs = (JSONArray) JSONValue.parseWithException(reader);
            }
        }
        return programs;
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = ProgramSearch.class.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
