package standin.tv;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in TV (a device these machines lack): the art app of an art TV, behind its channel
 * com.samsung.art-app. A client sends it "art_app_request" events whose data is the request as JSON text
 * ({"id","request",...}), an image as the message's payload; it answers with "d2d_service_message" events
 * whose data is JSON text: the reply carries the request's id, and what changed on the TV goes to every
 * client as the same event without an id. Lists in replies are JSON text; a failure is
 * {"event":"error","id","error_code","request_data"}.
 * <p>
 * Each art TV starts with the photos, mattes and settings of stubs/resources/standin/art/art.json (their
 * thumbnails beside it) and keeps what it is sent while the program runs. Photos go to category MY-C0002 (at most
 * "capacity" of them, else -11 Insufficient Space), each photo set goes to the front of MY-C0003 (recently
 * set); a preview shows for 30 s (stop_preview without one: -13 Preview Not Started; with the art mode off
 * nothing can be shown: -10 Temporarily Unavailable); an unknown content id is -4 File not found, an unknown
 * matte or a setting's value out of its range -7 Invalid Parameter, an unknown request -9 Not Supported API.
 * It records each request by its name (with the size of its image), and each image it takes ("image":
 * content id, matte, size, type). A TV that is not an art TV has no art app: what it gets is only recorded.
 */
public final class ArtApp {

    static final String CHANNEL = "com.samsung.art-app";
    private static final String DATA = "/standin/art/";
    private static final String REPLY = "d2d_service_message";
    private static final String PHOTOS = "MY-C0002";
    private static final String RECENTLY_SET = "MY-C0003";
    private static final long PREVIEW_MS = 30000;
    private static final long PREVIEW_START_MS = 500;

    private static final Map<String, Art> ARTS = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in art app");
        thread.setDaemon(true);
        return thread;
    });

    /** An item the TV holds. */
    private static final class Item {
        String contentId;
        String categoryId;
        String matteId;
        int width;
        int height;
        byte[] image;
    }

    /** One art TV's art app: what it holds and shows. */
    private static final class Art {
        final List<Item> photos = new ArrayList<>();
        /** The artworks its account bought (ArtCheckout), in MY-C0001. */
        final List<Item> purchased = new ArrayList<>();
        final List<String> recentlySet = new ArrayList<>();
        final Map<String, JSONObject> settings = new LinkedHashMap<>();
        List<?> mattes;
        List<?> matteColors;
        String apiVersion;
        int capacity;
        int lastId;
        String current;
        ScheduledFuture<?> preview;
    }

    private ArtApp() {
    }

    /** What a client sends on the art-app channel. */
    static void onMessage(MsfChannels tv, MsfChannels.Client from, JSONObject message, byte[] payload) {
        String ip = tv.tv.ip;
        JSONObject params = (JSONObject) message.get("params");
        Object data = params == null ? null : params.get("data");
        Object request = data instanceof String ? JSONValue.parse((String) data) : data;
        if (!tv.tv.artMode || !"art_app_request".equals(params.get("event")) || !(request instanceof JSONObject)) {
            Record.add(ip, CHANNEL, message.toJSONString() + (payload == null ? "" : " + " + payload.length + " bytes"));
            return;
        }
        JSONObject asked = (JSONObject) request;
        Record.add(ip, String.valueOf(asked.get("request")),
                asked.toJSONString() + (payload == null ? "" : " + " + payload.length + " bytes"));
        Art art = art(ip);
        synchronized (art) {
            answer(tv, from, art, asked, payload);
        }
    }

    /** How many photos the art TV at this address holds at most (it starts with art.json's "capacity"). */
    public static void setCapacity(String ip, int capacity) {
        Art art = art(ip);
        synchronized (art) {
            art.capacity = capacity;
        }
    }

    /** The content ids of the photos the art TV at this address holds now. */
    public static List<String> photos(String ip) {
        Art art = art(ip);
        List<String> ids = new ArrayList<>();
        synchronized (art) {
            for (Item item : art.photos) {
                ids.add(item.contentId);
            }
        }
        return ids;
    }

    /** The matte of an item the art TV at this address holds (null when it holds no such item). */
    public static String matte(String ip, String contentId) {
        Art art = art(ip);
        synchronized (art) {
            Item item = find(art, contentId);
            return item == null ? null : item.matteId;
        }
    }

    /** The value of one of the art TV's settings ("brightness", "artmode_status", ...). */
    public static String setting(String ip, String name) {
        Art art = art(ip);
        synchronized (art) {
            return (String) art.settings.get(name).get("value");
        }
    }

    /** The TV's user switches its art mode on or off (with its own remote): its clients are told. */
    @SuppressWarnings("unchecked")
    public static void artMode(String ip, boolean on) {
        MsfChannels tv = MsfTv.channels(ip);
        Art art = art(ip);
        synchronized (art) {
            art.settings.get("artmode_status").put("value", on ? "on" : "off");
            JSONObject changed = new JSONObject();
            changed.put("status", on ? "on" : "off");
            event(tv, "art_mode_changed", changed);
        }
    }

    @SuppressWarnings("unchecked")
    private static void answer(MsfChannels tv, MsfChannels.Client from, Art art, JSONObject asked, byte[] payload) {
        String name = String.valueOf(asked.get("request"));
        String contentId = (String) asked.get("content_id");
        String matteId = (String) asked.get("matte_id");
        JSONObject reply = new JSONObject();
        switch (name) {
            case "get_api_version":
                reply.put("version", art.apiVersion);
                reply(tv, from, asked, "api_version", reply, null);
                return;
            case "get_content_list":
            case "get_content_matte_list": {
                String category = (String) asked.get("category_id");
                JSONArray list = new JSONArray();
                for (Item item : items(art)) {
                    if (category == null || category.equals(item.categoryId)) {
                        JSONObject entry = new JSONObject();
                        entry.put("content_id", item.contentId);
                        entry.put("matte_id", item.matteId);
                        if (name.equals("get_content_list")) {
                            entry.put("category_id", item.categoryId);
                            entry.put("width", (long) item.width);
                            entry.put("height", (long) item.height);
                        }
                        list.add(entry);
                    }
                }
                String event = name.substring("get_".length());
                reply.put(event, list.toJSONString());
                reply(tv, from, asked, event, reply, null);
                return;
            }
            case "get_matte_list": {
                JSONArray list = new JSONArray();
                for (Object type : art.mattes) {
                    for (Object colour : art.matteColors) {
                        JSONObject entry = new JSONObject();
                        entry.put("matte_id", "none".equals(type) ? type : type + "_" + colour);
                        if (!list.contains(entry)) {
                            list.add(entry);
                        }
                    }
                }
                reply.put("matte_list", list.toJSONString());
                reply(tv, from, asked, "matte_list", reply, null);
                return;
            }
            case "get_current_artwork": {
                Item item = find(art, art.current);
                if (item == null) {
                    error(tv, from, asked, "-4");
                    return;
                }
                reply(tv, from, asked, "current_artwork", describe(item), null);
                return;
            }
            case "get_thumbnail": {
                Item item = find(art, contentId);
                if (item == null) {
                    error(tv, from, asked, "-4");
                    return;
                }
                reply.put("content_id", contentId);
                reply(tv, from, asked, "thumbnail", reply, item.image);
                return;
            }
            case "send_image":
            case "preview_image":
                if (payload == null || !validMatte(art, matteId)) {
                    error(tv, from, asked, "-7");
                    return;
                }
                if (name.equals("preview_image")) {
                    if (!showing(art)) {
                        error(tv, from, asked, "-10");
                        return;
                    }
                    int[] size = size(payload);
                    if (size == null) {
                        error(tv, from, asked, "-6");
                        return;
                    }
                    Record.add(tv.tv.ip, "image", "preview " + matteId + " " + size[0] + "x" + size[1] + " "
                            + payload.length + " bytes");
                    reply(tv, from, asked, "image_previewed", reply, null);
                    startPreview(tv, art);
                    return;
                }
                store(tv, from, art, asked, contentId, matteId, payload);
                return;
            case "show_image": {
                Item item = find(art, contentId);
                // The TV shows the store's artworks too (it fetches them from the store).
                if (item == null && !standin.web.ArtStore.hasArtwork(contentId)) {
                    error(tv, from, asked, "-4");
                    return;
                }
                if (!showing(art) || (matteId != null && !validMatte(art, matteId))) {
                    error(tv, from, asked, showing(art) ? "-7" : "-10");
                    return;
                }
                reply.put("content_id", contentId);
                reply(tv, from, asked, "image_showed", reply, null);
                startPreview(tv, art);
                return;
            }
            case "stop_preview":
                if (art.preview == null) {
                    error(tv, from, asked, "-13");
                    return;
                }
                art.preview.cancel(false);
                art.preview = null;
                reply(tv, from, asked, "preview_stopped", reply, null);
                event(tv, "preview_stopped", new JSONObject());
                return;
            case "select_image": {
                Item item = find(art, contentId);
                if (item == null) {
                    error(tv, from, asked, "-4");
                    return;
                }
                art.current = contentId;
                art.recentlySet.remove(contentId);
                art.recentlySet.add(0, contentId);
                reply.put("content_id", contentId);
                reply.put("is_shown", Boolean.TRUE.equals(asked.get("show")) && showing(art) ? "yes" : "no");
                reply(tv, from, asked, "image_selected", reply, null);
                event(tv, "image_selected", reply);
                return;
            }
            case "change_matte": {
                Item item = find(art, contentId);
                if (item == null || !validMatte(art, matteId)) {
                    error(tv, from, asked, item == null ? "-4" : "-7");
                    return;
                }
                item.matteId = matteId;
                reply.put("content_id", contentId);
                reply.put("matte_id", matteId);
                reply(tv, from, asked, "matte_changed", reply, null);
                event(tv, "matte_changed", reply);
                return;
            }
            case "delete_image": {
                Item item = find(art, contentId);
                if (item == null) {
                    error(tv, from, asked, "-4");
                    return;
                }
                delete(art, item);
                reply.put("content_id", contentId);
                reply(tv, from, asked, "image_deleted", reply, null);
                event(tv, "image_deleted", reply);
                return;
            }
            case "delete_image_list": {
                JSONArray deleted = new JSONArray();
                Object ids = asked.get("content_id_list");
                for (Object entry : ids instanceof JSONArray ? (JSONArray) ids : new JSONArray()) {
                    Item item = find(art, (String) ((Map<?, ?>) entry).get("content_id"));
                    if (item != null) {
                        delete(art, item);
                        JSONObject id = new JSONObject();
                        id.put("content_id", item.contentId);
                        deleted.add(id);
                    }
                }
                reply.put("content_id_list", deleted.toJSONString());
                reply(tv, from, asked, "image_list_deleted", reply, null);
                for (Object id : deleted) {
                    event(tv, "image_deleted", (JSONObject) id);
                }
                return;
            }
            default:
                if (ArtCheckout.answer(tv, from, asked)) {
                    return;
                }
                break;
        }
        if (name.startsWith("get_") && art.settings.containsKey(setting(name))) {
            JSONObject setting = art.settings.get(setting(name));
            for (Object key : setting.keySet()) {
                Object value = setting.get(key);
                reply.put(key, value instanceof JSONArray ? ((JSONArray) value).toJSONString() : value);
            }
            reply(tv, from, asked, setting(name), reply, null);
        } else if (name.startsWith("set_") && art.settings.containsKey(setting(name))) {
            JSONObject setting = art.settings.get(setting(name));
            String value = (String) asked.get("value");
            if (!valid(setting, value)) {
                error(tv, from, asked, "-7");
                return;
            }
            setting.put("value", value);
            // The art mode's change says its state in "status", the others in "value".
            String event = setting(name).equals("artmode_status") ? "art_mode_changed" : setting(name) + "_changed";
            reply.put(event.equals("art_mode_changed") ? "status" : "value", value);
            reply(tv, from, asked, event, reply, null);
            event(tv, event, reply);
            if (event.equals("art_mode_changed") && "off".equals(value) && art.preview != null) {
                art.preview.cancel(false);
                art.preview = null;
                event(tv, "preview_stopped", new JSONObject());
            }
        } else {
            error(tv, from, asked, "-9");
        }
    }

    /** send_image: a new photo, or a new image and matte for one the TV holds. */
    @SuppressWarnings("unchecked")
    private static void store(MsfChannels tv, MsfChannels.Client from, Art art, JSONObject asked, String contentId,
                              String matteId, byte[] payload) {
        int[] size = size(payload);
        if (size == null) {
            error(tv, from, asked, "-6");
            return;
        }
        Item item = contentId == null ? null : find(art, contentId);
        if (contentId != null && item == null) {
            error(tv, from, asked, "-4");
            return;
        }
        if (item == null) {
            if (art.photos.size() >= art.capacity) {
                error(tv, from, asked, "-11");
                return;
            }
            item = new Item();
            item.contentId = String.format("MY_F%04d", ++art.lastId);
            item.categoryId = PHOTOS;
            art.photos.add(item);
        }
        item.matteId = matteId;
        item.width = size[0];
        item.height = size[1];
        item.image = payload;
        Record.add(tv.tv.ip, "image", item.contentId + " " + matteId + " " + size[0] + "x" + size[1] + " "
                + asked.get("file_type") + " " + payload.length + " bytes");
        JSONObject reply = describe(item);
        reply(tv, from, asked, "image_added", reply, null);
        event(tv, "image_added", reply);
    }

    /** An item as image_added and current_artwork tell it (its size as digit strings). */
    @SuppressWarnings("unchecked")
    private static JSONObject describe(Item item) {
        JSONObject described = new JSONObject();
        described.put("content_id", item.contentId);
        described.put("category_id", item.categoryId);
        described.put("matte_id", item.matteId);
        described.put("width", String.valueOf(item.width));
        described.put("height", String.valueOf(item.height));
        return described;
    }

    /**
     * A preview (or a shown item) comes up on the TV's screen a moment after the reply (the TV then says it
     * started), stays for 30 s, then the TV says it stopped.
     */
    private static void startPreview(MsfChannels tv, Art art) {
        if (art.preview != null) {
            art.preview.cancel(false);
        }
        ScheduledFuture<?>[] preview = new ScheduledFuture<?>[1];
        preview[0] = CLOCK.schedule(() -> {
            synchronized (art) {
                if (art.preview == preview[0]) {
                    art.preview = null;
                    event(tv, "preview_stopped", new JSONObject());
                }
            }
        }, PREVIEW_START_MS + PREVIEW_MS, TimeUnit.MILLISECONDS);
        art.preview = preview[0];
        CLOCK.schedule(() -> {
            synchronized (art) {
                if (art.preview == preview[0]) {
                    event(tv, "preview_started", new JSONObject());
                }
            }
        }, PREVIEW_START_MS, TimeUnit.MILLISECONDS);
    }

    private static void delete(Art art, Item item) {
        art.photos.remove(item);
        art.recentlySet.remove(item.contentId);
        if (item.contentId.equals(art.current)) {
            art.current = null;
        }
    }

    /** The items the TV lists: its photos, then the recently set ones again in MY-C0003. */
    private static List<Item> items(Art art) {
        List<Item> items = new ArrayList<>(art.photos);
        items.addAll(art.purchased);
        for (String id : art.recentlySet) {
            Item photo = find(art, id);
            Item set = new Item();
            set.contentId = id;
            set.categoryId = RECENTLY_SET;
            set.matteId = photo.matteId;
            set.width = photo.width;
            set.height = photo.height;
            items.add(set);
        }
        return items;
    }

    private static Item find(Art art, String contentId) {
        for (Item item : art.photos) {
            if (item.contentId.equals(contentId)) {
                return item;
            }
        }
        for (Item item : art.purchased) {
            if (item.contentId.equals(contentId)) {
                return item;
            }
        }
        return null;
    }

    private static boolean showing(Art art) {
        return "on".equals(art.settings.get("artmode_status").get("value"));
    }

    /** A matte the TV has: "none", or a type and a colour (shadowbox_polar). */
    private static boolean validMatte(Art art, String matteId) {
        if (matteId == null || matteId.equals("none")) {
            return true;
        }
        int split = matteId.indexOf('_');
        return split > 0 && art.mattes.contains(matteId.substring(0, split))
                && art.matteColors.contains(matteId.substring(split + 1));
    }

    /** A setting's value: one of its valid values, or a number within its min and max. */
    private static boolean valid(JSONObject setting, String value) {
        if (value == null) {
            return false;
        }
        if (setting.get("valid_values") != null) {
            return ((JSONArray) setting.get("valid_values")).contains(value);
        }
        try {
            int number = Integer.parseInt(value);
            return number >= Integer.parseInt((String) setting.get("min"))
                    && number <= Integer.parseInt((String) setting.get("max"));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The setting a get_/set_ request names (get_brightness: brightness; get_artmode_status: artmode_status). */
    private static String setting(String request) {
        return request.substring(4);
    }

    /** An image's width and height, or null when it is no image. */
    private static int[] size(byte[] image) {
        try {
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
            return decoded == null ? null : new int[] {decoded.getWidth(), decoded.getHeight()};
        } catch (IOException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static void reply(MsfChannels tv, MsfChannels.Client to, JSONObject asked, String event, JSONObject reply,
                              byte[] payload) {
        JSONObject message = new JSONObject(reply);
        message.put("event", event);
        message.put("id", asked.get("id"));
        tv.send(to, REPLY, message.toJSONString(), null, payload);
    }

    /** What changed on the TV, to every client of the art app. */
    @SuppressWarnings("unchecked")
    static void event(MsfChannels tv, String event, JSONObject data) {
        JSONObject message = new JSONObject(data);
        message.put("event", event);
        for (MsfChannels.Client client : tv.clientsOf(CHANNEL)) {
            tv.send(client, REPLY, message.toJSONString(), null, null);
        }
    }

    @SuppressWarnings("unchecked")
    static void error(MsfChannels tv, MsfChannels.Client to, JSONObject asked, String code) {
        JSONObject requestData = new JSONObject();
        requestData.put("request", asked.get("request"));
        requestData.put("id", asked.get("id"));
        JSONObject message = new JSONObject();
        message.put("event", "error");
        message.put("id", asked.get("id"));
        message.put("error_code", code);
        message.put("request_data", requestData.toJSONString());
        Record.add(tv.tv.ip, "error", asked.get("request") + " " + code);
        tv.send(to, REPLY, message.toJSONString(), null, null);
    }

    /** The art app of the TV at this address, as art.json starts it. */
    @SuppressWarnings("unchecked")
    private static Art art(String ip) {
        return ARTS.computeIfAbsent(ip, key -> {
            try (Reader reader = new InputStreamReader(ArtApp.class.getResourceAsStream(DATA + "art.json"),
                    StandardCharsets.UTF_8)) {
                JSONObject data = (JSONObject) JSONValue.parseWithException(reader);
                Art art = new Art();
                art.apiVersion = (String) data.get("apiVersion");
                art.capacity = ((Number) data.get("capacity")).intValue();
                art.mattes = (List<?>) data.get("mattes");
                art.matteColors = (List<?>) data.get("matteColors");
                for (Object entry : (JSONArray) data.get("contents")) {
                    Map<String, Object> content = (Map<String, Object>) entry;
                    Item item = new Item();
                    item.contentId = (String) content.get("content_id");
                    item.categoryId = (String) content.get("category_id");
                    item.matteId = (String) content.get("matte_id");
                    item.image = read(DATA + content.get("image"));
                    // Its image is the thumbnail the TV gives out; the photo's own size is its "width" and "height".
                    int[] size = size(item.image);
                    item.width = content.containsKey("width") ? ((Number) content.get("width")).intValue() : size[0];
                    item.height = content.containsKey("height") ? ((Number) content.get("height")).intValue() : size[1];
                    art.photos.add(item);
                    art.lastId = Math.max(art.lastId, Integer.parseInt(item.contentId.replaceAll("\\D", "")));
                }
                for (Object id : (JSONArray) data.get("recentlySet")) {
                    art.recentlySet.add((String) id);
                }
                for (String[] bought : ArtCheckout.purchased(key)) {
                    Item item = new Item();
                    item.contentId = bought[0];
                    item.categoryId = ArtCheckout.PURCHASED;
                    item.matteId = bought[1];
                    item.image = read("/standin/web/artstore/" + bought[0] + ".png");
                    int[] size = size(item.image);
                    item.width = size[0];
                    item.height = size[1];
                    art.purchased.add(item);
                }
                art.current = (String) data.get("current");
                for (Map.Entry<String, Object> setting : ((Map<String, Object>) data.get("settings")).entrySet()) {
                    art.settings.put(setting.getKey(), new JSONObject((Map<String, Object>) setting.getValue()));
                }
                return art;
            } catch (Exception e) {
                throw new IllegalStateException("can't read the stand-in art TV's " + DATA + "art.json", e);
            }
        });
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = ArtApp.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
