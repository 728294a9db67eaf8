package standin.tv;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.web.ArtStore;

/**
 * Part of the stand-in TV (a device these machines lack): the art app's account side, where the TV's user signs
 * in, buys artworks and takes out the art store's membership. Checkout happens on the TV, and this TV's user
 * never pays: each checkout ends as stubs/resources/standin/art/account.json's "checkout" says ("Cancel" or
 * "Fail") after "checkoutMs", and nothing is bought or subscribed. The account starts as that file says (signed
 * in or not, the membership plans, the trial offer, the artworks bought before, which the TV lists in
 * MY-C0001). It answers get_sso_login_status, get_subscription_user_details and subscribe/unsubscribe/
 * buy_content (-8 SSO Login Required when nobody is signed in), get_subscription_list, and sends
 * buy_checkout_finished and subscription_checkout_finished when a checkout ends.
 */
public final class ArtCheckout {

    static final String PURCHASED = "MY-C0001";

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "stand-in art checkout");
        thread.setDaemon(true);
        return thread;
    });

    /** One TV's account. */
    private static final class Account {
        boolean signedIn;
        boolean subscribed;
        boolean freeTrialAvailable;
        String checkout;
        long checkoutMs;
        final List<String[]> purchased = new ArrayList<>();
        JSONArray plans;
    }

    private ArtCheckout() {
    }

    /** The TV's user signs in to (or out of) their account on the TV: the art app's clients are told. */
    @SuppressWarnings("unchecked")
    public static void signIn(String ip, boolean signedIn) {
        Account account = account(ip);
        synchronized (account) {
            account.signedIn = signedIn;
        }
        JSONObject changed = new JSONObject();
        changed.put("is_logged_in", signedIn ? "yes" : "no");
        ArtApp.event(MsfTv.channels(ip), "sso_login_status_changed", changed);
    }

    /** The artworks the TV's account bought before: content id and matte id of each. */
    static List<String[]> purchased(String ip) {
        return account(ip).purchased;
    }

    /** Answers a request of the account side; false when it is none. */
    @SuppressWarnings("unchecked")
    static boolean answer(MsfChannels tv, MsfChannels.Client from, JSONObject asked) {
        Account account = account(tv.tv.ip);
        String name = String.valueOf(asked.get("request"));
        JSONObject reply = new JSONObject();
        synchronized (account) {
            switch (name) {
                case "get_sso_login_status":
                    reply.put("is_logged_in", account.signedIn ? "yes" : "no");
                    reply.put("required", "no");
                    ArtApp.reply(tv, from, asked, "sso_login_status", reply, null);
                    return true;
                case "get_subscription_list": {
                    JSONArray plans = new JSONArray();
                    for (Object entry : account.plans) {
                        JSONObject plan = new JSONObject((Map<String, Object>) entry);
                        plan.put("index", (long) plans.size());
                        plan.put("update_dt", "2026-01-01 00:00:00");
                        plans.add(plan);
                    }
                    JSONObject rsp = new JSONObject();
                    rsp.put("status", "Ok");
                    rsp.put("count", (long) plans.size());
                    rsp.put("update_dt", "2026-01-01 00:00:00");
                    rsp.put("subscription", plans);
                    reply.put("rsp", rsp.toJSONString());
                    ArtApp.reply(tv, from, asked, "subscription_list", reply, null);
                    return true;
                }
                case "get_subscription_user_details":
                case "subscribe":
                case "unsubscribe":
                case "buy_content":
                    if (!account.signedIn) {
                        ArtApp.error(tv, from, asked, "-8");
                        return true;
                    }
                    break;
                default:
                    return false;
            }
            switch (name) {
                case "get_subscription_user_details": {
                    Map<String, Object> plan = plan(account, account.freeTrialAvailable);
                    JSONObject rsp = new JSONObject(plan);
                    rsp.remove("free_trial_duration");
                    rsp.put("status", "Ok");
                    rsp.put("isSubscribed", account.subscribed ? "yes" : "no");
                    rsp.put("free_trial_available", account.freeTrialAvailable ? "yes" : "no");
                    rsp.put("cancel_status", "no");
                    rsp.put("renewal_date", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US)
                            .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
                    rsp.put("description", plan.get("title"));
                    reply.put("rsp", rsp.toJSONString());
                    ArtApp.reply(tv, from, asked, "subscription_user_details", reply, null);
                    return true;
                }
                case "subscribe": {
                    String plan = (String) asked.get("subscribe_id");
                    if (account.subscribed || plan == null) {
                        ArtApp.error(tv, from, asked, account.subscribed ? "-12" : "-7");
                        return true;
                    }
                    reply.put("subscription_id", plan);
                    reply.put("status", "Ok");
                    ArtApp.reply(tv, from, asked, "subscribe_requested", reply, null);
                    JSONObject finished = new JSONObject();
                    finished.put("subscription_id", plan);
                    finished.put("status", account.checkout);
                    finish(tv, account, "subscription_checkout_finished", finished);
                    return true;
                }
                case "unsubscribe":
                    if (!account.subscribed) {
                        ArtApp.error(tv, from, asked, "-7");
                        return true;
                    }
                    reply.put("status", "Ok");
                    ArtApp.reply(tv, from, asked, "unsubscribe_requested", reply, null);
                    return true;
                default: {
                    String contentId = (String) asked.get("content_id");
                    if (!ArtStore.hasArtwork(contentId)) {
                        ArtApp.error(tv, from, asked, "-4");
                        return true;
                    }
                    JSONObject finished = new JSONObject();
                    finished.put("content_id", contentId);
                    finished.put("status", account.checkout);
                    finish(tv, account, "buy_checkout_finished", finished);
                    return true;
                }
            }
        }
    }

    /** The checkout on the TV's screen ends a while later, unpaid. */
    private static void finish(MsfChannels tv, Account account, String event, JSONObject data) {
        Record.add(tv.tv.ip, "checkout", event + " " + data.toJSONString());
        CLOCK.schedule(() -> ArtApp.event(tv, event, data), account.checkoutMs, TimeUnit.MILLISECONDS);
    }

    /** The plan offered: the trial one while the account may still have a trial, else the regular one. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> plan(Account account, boolean trial) {
        for (Object entry : account.plans) {
            Map<String, Object> plan = (Map<String, Object>) entry;
            if (trial != "0".equals(plan.get("free_trial_duration"))) {
                return plan;
            }
        }
        return (Map<String, Object>) account.plans.get(0);
    }

    private static Account account(String ip) {
        return ACCOUNTS.computeIfAbsent(ip, key -> {
            try (Reader reader = new InputStreamReader(ArtCheckout.class.getResourceAsStream(
                    "/standin/art/account.json"), StandardCharsets.UTF_8)) {
                JSONObject data = (JSONObject) JSONValue.parseWithException(reader);
                Account account = new Account();
                account.signedIn = Boolean.TRUE.equals(data.get("signedIn"));
                account.subscribed = Boolean.TRUE.equals(data.get("subscribed"));
                account.freeTrialAvailable = Boolean.TRUE.equals(data.get("freeTrialAvailable"));
                account.checkout = (String) data.get("checkout");
                account.checkoutMs = ((Number) data.get("checkoutMs")).longValue();
                account.plans = (JSONArray) data.get("plans");
                for (Object entry : (JSONArray) data.get("purchased")) {
                    Map<?, ?> bought = (Map<?, ?>) entry;
                    account.purchased.add(new String[] {(String) bought.get("content_id"),
                            (String) bought.get("matte_id")});
                }
                return account;
            } catch (Exception e) {
                throw new IllegalStateException("can't read the stand-in art TV's account.json", e);
            }
        });
    }
}
