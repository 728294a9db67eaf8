/*
 * One ArtStore instance serves all five hosts, and handle picks the work by request.host, so any
 * host other than the first four gets the shop page. Tokens from token exist only in the static
 * TOKENS map with their expiry, so store answers only after a token call in the same process;
 * entries are never removed, only judged expired by the clock. The catalog is parsed from
 * catalog.json on first use under the class lock and then cached, and store, find, details and
 * hasArtwork all read that one object, so changes to the file take effect only after a restart.
 */
package standin.web;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The art store's servers (remote, under the placeholder domain frame-auth.example), stood in on this machine
 * behind {@link Web}:
 * <ul>
 * <li>provisioning (prov.frame-auth.example): the service domains of a country, "sas" (sign-in) and "frame"
 * (store);</li>
 * <li>the sign-in service (auth.frame-auth.example): sas/c/r signs the app's certificate request when its Req
 * header is the MD5 of the request, the shared key and its LocalTime header, answering the certificate as PEM
 * (issued by the web stand-in's own certificate); sas/d/a/g takes the device information (AES with the shared
 * key) and hands out an access token (AES, zero IV) that lasts {@link #tokenLifetimeMs};</li>
 * <li>the store API (store.frame-auth.example, frame/store/...): categories, their contents, artwork details,
 * artists, promotions, accessories and the billing countries, from stubs/resources/standin/web/artstore/
 * catalog.json. A request without the device headers and query, or with a token it didn't hand out, is
 * refused; an expired token gets 1614104 "AToken is expired";</li>
 * <li>the images (img.frame-auth.example: the catalog's thumbnails, plain PNGs beside it) and the accessory
 * shop's pages (shop.frame-auth.example).</li>
 * </ul>
 */
public final class ArtStore implements Web.Site {

    private static final String DATA = "/standin/web/artstore/";
    private static final String PROVISIONING = "prov.frame-auth.example";
    private static final String AUTH = "auth.frame-auth.example";
    private static final String STORE = "store.frame-auth.example";
    private static final String IMAGES = "img.frame-auth.example";
    private static final String SHOP = "shop.frame-auth.example";
    /** The key the app and the sign-in service share. */
    private static final byte[] SHARED_KEY = "00000000-0000-0000-0000-00000000".getBytes(StandardCharsets.US_ASCII);

    /** How long a token the sign-in service hands out lasts. */
    public static volatile long tokenLifetimeMs = 60 * 60 * 1000L;

    /** Tokens handed out, with the time each expires. */
    private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();

    private static JSONObject catalog;

    private ArtStore() {
    }

    /** Registers the store's hosts with the web stand-in. */
    static void register() {
        ArtStore store = new ArtStore();
        for (String host : new String[] {PROVISIONING, AUTH, STORE, IMAGES, SHOP}) {
            Web.site(host, store);
        }
    }

    @Override
    public Web.Response handle(Web.Request request) throws Exception {
        switch (request.host) {
            case PROVISIONING:
                return provisioning(request);
            case AUTH:
                return request.path.equals("/sas/c/r") ? certificate(request)
                        : request.path.equals("/sas/d/a/g") ? token(request) : fail(404, "1614405", "API Not Found");
            case STORE:
                return store(request);
            case IMAGES: {
                byte[] image = read(DATA + request.path.substring(request.path.lastIndexOf('/') + 1));
                return image == null ? Web.Response.text(404, "no such image")
                        : new Web.Response(200, "image/png", image);
            }
            default:
                return new Web.Response(200, "text/html; charset=utf-8", ("<html><body><h1>"
                        + request.path.substring(request.path.lastIndexOf('/') + 1)
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** gpm/provisioning/v1/countries/{country}/servicedomains/{service}. */
    @SuppressWarnings("unchecked")
    private Web.Response provisioning(Web.Request request) {
        String[] parts = request.path.split("/");
        if (parts.length != 8 || !request.path.startsWith("/gpm/provisioning/v1/countries/")
                || !(parts[7].equals("sas") || parts[7].equals("frame"))) {
            return fail(400, "1614007", "Invalid Path Variable");
        }
        JSONObject service = new JSONObject();
        service.put("serviceName", parts[7]);
        service.put("serviceDomain", "https://" + (parts[7].equals("sas") ? AUTH : STORE) + "/");
        JSONArray services = new JSONArray();
        services.add(service);
        JSONObject rsp = new JSONObject();
        rsp.put("stat", "ok");
        rsp.put("countryCode", parts[5]);
        rsp.put("serviceInfoList", services);
        return ok(rsp);
    }

    /** sas/c/r: signs the app's certificate request. */
    private Web.Response certificate(Web.Request request) throws Exception {
        String localTime = request.headers.get("localtime");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(request.body);
        md5.update(SHARED_KEY);
        md5.update(localTime == null ? new byte[0] : localTime.getBytes(StandardCharsets.UTF_8));
        StringBuilder hash = new StringBuilder();
        for (byte b : md5.digest()) {
            hash.append(String.format("%02x", b));
        }
        if (!hash.toString().equals(request.headers.get("req"))) {
            return Web.Response.text(403, "request hash does not match");
        }
        PKCS10CertificationRequest csr;
        try (PEMParser parser = new PEMParser(new StringReader(request.bodyText()))) {
            csr = (PKCS10CertificationRequest) parser.readObject();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = ArtStore.class.getResourceAsStream("/standin/web/web.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        X509Certificate issuer = (X509Certificate) keys.getCertificate("web");
        PrivateKey key = (PrivateKey) keys.getKey("web", "standin".toCharArray());
        Date now = new Date();
        X509Certificate signed = new JcaX509CertificateConverter().getCertificate(new X509v3CertificateBuilder(
                X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()),
                BigInteger.valueOf(now.getTime()), new Date(now.getTime() - 60000L),
                new Date(now.getTime() + 365L * 24 * 3600 * 1000), csr.getSubject(), csr.getSubjectPublicKeyInfo())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(signed);
        }
        return Web.Response.text(200, pem.toString());
    }

    /** sas/d/a/g: a token for the device whose information the body holds. */
    @SuppressWarnings("unchecked")
    private Web.Response token(Web.Request request) throws Exception {
        String deviceInfo;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SHARED_KEY, "AES"), new IvParameterSpec(new byte[16]));
            deviceInfo = new String(cipher.doFinal(Base64.getMimeDecoder().decode(request.body)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            deviceInfo = null;
        }
        if (deviceInfo == null || deviceInfo.isEmpty()) {
            JSONObject message = new JSONObject();
            message.put("code", "2014008");
            message.put("value", "Malformed Body Content");
            JSONArray messages = new JSONArray();
            messages.add(message);
            JSONObject reply = new JSONObject();
            reply.put("rsp", "fail");
            reply.put("message", messages);
            return Web.Response.json(200, reply.toJSONString());
        }
        String value = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + tokenLifetimeMs;
        TOKENS.put(value, expires);
        byte[] plain = value.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(plain.length + 15) / 16 * 16];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SHARED_KEY, "AES"), new IvParameterSpec(new byte[16]));
        JSONObject token = new JSONObject();
        token.put("value", Base64.getEncoder().encodeToString(cipher.doFinal(padded)));
        token.put("type", "atoken");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ssZ", Locale.US);
        token.put("expired", format.format(new Date(expires)));
        token.put("expired_unixtime", String.valueOf(expires / 1000));
        JSONArray tokens = new JSONArray();
        tokens.add(token);
        JSONObject reply = new JSONObject();
        reply.put("rsp", "ok");
        reply.put("atoken", tokens);
        return Web.Response.json(200, reply.toJSONString());
    }

    /** The store API. */
    @SuppressWarnings("unchecked")
    private Web.Response store(Web.Request request) throws Exception {
        if (request.headers.get("duid") == null || request.headers.get("atoken") == null) {
            return fail(400, "1614001", "Missing Required Header");
        }
        for (String param : new String[] {"country", "language", "model_id"}) {
            if (request.param(param) == null) {
                return fail(400, "1614004", "Missing Required Query Parameter");
            }
        }
        Long expires = TOKENS.get(request.headers.get("atoken"));
        if (expires == null) {
            return fail(401, "1614103", "Invalid AToken");
        }
        if (expires < System.currentTimeMillis()) {
            return fail(401, "1614104", "AToken is expired");
        }
        JSONObject catalog = catalog();
        JSONObject rsp = new JSONObject();
        switch (request.path) {
            case "/frame/store/v1/categories": {
                JSONArray categories = new JSONArray();
                for (Object entry : (JSONArray) catalog.get("categories")) {
                    Map<String, Object> category = (Map<String, Object>) entry;
                    JSONArray names = new JSONArray();
                    for (Map.Entry<String, Object> name : ((Map<String, Object>) category.get("names")).entrySet()) {
                        JSONObject localised = new JSONObject();
                        localised.put("lang_cd", name.getKey());
                        localised.put("index", (long) names.size());
                        localised.put("name", name.getValue());
                        names.add(localised);
                    }
                    JSONObject out = new JSONObject();
                    out.put("id", category.get("id"));
                    out.put("type", category.get("type"));
                    out.put("content_count", String.valueOf(((JSONArray) category.get("contents")).size()));
                    out.put("index", (long) categories.size());
                    out.put("order", String.valueOf(categories.size()));
                    out.put("update_date", "20260101");
                    out.put("name", names);
                    categories.add(out);
                }
                rsp.put("update_dt", "20260101");
                rsp.put("count", (long) categories.size());
                rsp.put("category", categories);
                return ok(rsp);
            }
            case "/frame/store/v1/contents": {
                Map<String, Object> category = find("categories", "id", request.param("id"));
                if (category == null) {
                    return fail(400, "1614004", "Missing Required Query Parameter");
                }
                JSONArray contents = new JSONArray();
                for (Object id : (JSONArray) category.get("contents")) {
                    JSONObject content = new JSONObject();
                    content.put("id", id);
                    content.put("version", "1");
                    content.put("index", String.valueOf(contents.size()));
                    content.put("order", String.valueOf(contents.size()));
                    contents.add(content);
                }
                rsp.put("count", String.valueOf(contents.size()));
                rsp.put("content", contents);
                return ok(rsp);
            }
            case "/frame/store/v1/details": {
                JSONArray list = new JSONArray();
                String ids = request.param("content_id");
                for (String id : ids == null ? new String[0] : ids.split(",")) {
                    Map<String, Object> artwork = find("artworks", "id", id.trim());
                    if (artwork != null) {
                        list.add(details(artwork, list.size()));
                    }
                }
                rsp.put("count", (long) list.size());
                rsp.put("list", list);
                return ok(rsp);
            }
            case "/frame/store/v1/artist": {
                JSONArray artists = new JSONArray();
                for (Object artist : (JSONArray) catalog.get("artists")) {
                    JSONObject out = new JSONObject((Map<String, Object>) artist);
                    out.put("index", String.valueOf(artists.size()));
                    artists.add(out);
                }
                rsp.put("count", (long) artists.size());
                rsp.put("artist", artists);
                return ok(rsp);
            }
            case "/frame/store/v1/artist/contents": {
                Map<String, Object> artist = find("artists", "artist_id", request.param("artist_id"));
                if (artist == null) {
                    return fail(400, "1614004", "Missing Required Query Parameter");
                }
                JSONArray contents = new JSONArray();
                for (Object entry : (JSONArray) catalog.get("artworks")) {
                    Map<String, Object> artwork = (Map<String, Object>) entry;
                    if (artist.get("artist_id").equals(artwork.get("artist_id"))) {
                        JSONObject content = new JSONObject();
                        content.put("content_id", artwork.get("id"));
                        content.put("content_name", artwork.get("title"));
                        content.put("category_type", String.valueOf(artwork.get("id")).startsWith("STORE-")
                                ? "store" : "collection");
                        content.put("index", String.valueOf(contents.size()));
                        contents.add(content);
                    }
                }
                rsp.put("artist_id", artist.get("artist_id"));
                rsp.put("artist_name", artist.get("artist_name"));
                rsp.put("count", (long) contents.size());
                rsp.put("contents", contents);
                return ok(rsp);
            }
            case "/frame/store/v1/promotions": {
                JSONArray promotions = new JSONArray();
                for (Object entry : (JSONArray) catalog.get("promotions")) {
                    JSONObject promotion = new JSONObject((Map<String, Object>) entry);
                    promotion.remove("colour");
                    if ("category".equals(promotion.get("link_type"))) {
                        // The category it links to, as the app binds it.
                        promotion.put("categoryId", promotion.get("link_info"));
                    }
                    promotion.put("cover_image_url", image(promotion.get("content_id")));
                    promotion.put("focus_image_url", image(promotion.get("content_id")));
                    promotion.put("index", String.valueOf(promotions.size()));
                    promotions.add(promotion);
                }
                rsp.put("template_id", "T1");
                rsp.put("version", "1");
                rsp.put("count", String.valueOf(promotions.size()));
                rsp.put("promotions", promotions);
                return ok(rsp);
            }
            case "/frame/store/v1/accessorystore": {
                JSONArray accessories = new JSONArray();
                for (Object entry : (JSONArray) catalog.get("accessories")) {
                    int n = accessories.size() + 1;
                    JSONObject accessory = new JSONObject();
                    accessory.put("item_title", ((Map<?, ?>) entry).get("item_title"));
                    accessory.put("item_image_url1", image("ACC-" + n));
                    accessory.put("item_deeplink", "https://" + SHOP + "/accessories/" + n);
                    accessory.put("item_deeplink55", "https://" + SHOP + "/accessories/" + n + "?size=55");
                    accessory.put("item_deeplink65", "https://" + SHOP + "/accessories/" + n + "?size=65");
                    accessory.put("index", String.valueOf(n));
                    accessories.add(accessory);
                }
                rsp.put("count", (long) accessories.size());
                rsp.put("accessory", accessories);
                return ok(rsp);
            }
            case "/frame/store/v2/billing/countries":
                rsp.put("status", "ok");
                rsp.put("result", String.valueOf(((JSONArray) catalog.get("countries"))
                        .contains(request.param("country").toUpperCase(Locale.ROOT))));
                return ok(rsp);
            default:
                return fail(404, "1614405", "API Not Found from Routing table");
        }
    }

    /** An artwork as the details call tells it. */
    @SuppressWarnings("unchecked")
    private static JSONObject details(Map<String, Object> artwork, int index) throws Exception {
        Map<String, Object> artist = find("artists", "artist_id", (String) artwork.get("artist_id"));
        JSONObject out = new JSONObject();
        out.put("id", artwork.get("id"));
        out.put("version", "1");
        out.put("index", String.valueOf(index));
        out.put("title", artwork.get("title"));
        out.put("artist_id", artwork.get("artist_id"));
        out.put("artist_name", artist == null ? "" : artist.get("artist_name"));
        out.put("low_thumbnail_url", image(artwork.get("id")));
        out.put("large_thumbnail_url", image(artwork.get("id")));
        out.put("content_width", String.valueOf(artwork.get("width")));
        out.put("content_height", String.valueOf(artwork.get("height")));
        out.put("image_description", artwork.get("title") + " by " + out.get("artist_name"));
        out.put("start_date", "20260101");
        out.put("matte_type", artwork.get("matte_type"));
        if (artwork.get("price") != null) {
            JSONObject billing = new JSONObject();
            billing.put("product_id", artwork.get("id"));
            billing.put("price", artwork.get("price"));
            billing.put("currency", "USD");
            billing.put("title", artwork.get("title"));
            out.put("billing_info", billing);
        }
        return out;
    }

    private static String image(Object id) {
        return "https://" + IMAGES + "/art/" + id + ".png";
    }

    /** The catalog's entry of a list whose field has the value, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(String list, String field, String value) throws Exception {
        for (Object entry : (JSONArray) catalog().get(list)) {
            if (((Map<String, Object>) entry).get(field).equals(value)) {
                return (Map<String, Object>) entry;
            }
        }
        return null;
    }

    /** Whether the store sells or shows the artwork (the TV's art app asks it). */
    public static boolean hasArtwork(String contentId) {
        try {
            return find("artworks", "id", contentId) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static synchronized JSONObject catalog() throws Exception {
        if (catalog == null) {
            try (Reader reader = new InputStreamReader(ArtStore.class.getResourceAsStream(DATA + "catalog.json"),
                    StandardCharsets.UTF_8)) {
                catalog = (JSONObject) JSONValue.parseWithException(reader);
            }
        }
        return catalog;
    }

    @SuppressWarnings("unchecked")
    private static Web.Response ok(JSONObject rsp) {
        JSONObject body = new JSONObject();
        body.put("rsp", rsp);
        return Web.Response.json(200, body.toJSONString());
    }

    /** A store failure: {"rsp":{"stat":"fail","err":{"code","msg"},"desc"}}. */
    @SuppressWarnings("unchecked")
    private static Web.Response fail(int status, String code, String message) {
        JSONObject err = new JSONObject();
        err.put("code", code);
        err.put("msg", message);
        JSONObject rsp = new JSONObject();
        rsp.put("stat", "fail");
        rsp.put("err", err);
        rsp.put("desc", message);
        return Web.Response.json(status, "{\"rsp\":" + rsp.toJSONString() + "}");
    }

    private static byte[] read(String resource) throws Exception {
        try (InputStream in = ArtStore.class.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
