package standin.web;

/**
 * Stand-in for the payment pages where the TV has a card registered for a purchase (placeholder host
 * sbox.payments.example), a remote service that can't be had here. As a billing stand-in it answers unpaid:
 * the registration page (/portal/payon/na/auth.do) sends the browser on to a page that declines the card
 * (/portal/payon/na/declined.do); no card is ever registered.
 */
final class Payments implements Web.Site {

    static final String HOST = "sbox.payments.example";
    private static final String PAGES = "/portal/payon/na/";

    @Override
    public Web.Response handle(Web.Request request) {
        if (request.path.equals(PAGES + "auth.do")) {
            Web.Response response = new Web.Response(302, "text/html; charset=utf-8", new byte[0]);
            response.headers.put("Location", "https://" + HOST + PAGES + "declined.do");
            return response;
        }
        if (request.path.equals(PAGES + "declined.do")) {
            return html("<html><body><h1>Card declined</h1><p>The card could not be registered.</p></body></html>");
        }
        return Web.Response.text(404, "not found");
    }

    static Web.Response html(String page) {
        return new Web.Response(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
