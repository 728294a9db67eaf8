package standin.web;

/**
 * Stand-in for the account service's privacy policy page (placeholder host account.vendor.example,
 * /membership/pp), a remote page that can't be had here: a plain page that says what it stands for.
 */
final class PrivacyPolicy implements Web.Site {

    static final String HOST = "account.vendor.example";

    @Override
    public Web.Response handle(Web.Request request) {
        if (request.path.equals("/membership/pp")) {
            return Payments.html("<html><body><h1>Privacy policy</h1>"
                    + "<p>A stand-in page: the account service's privacy policy is not available here.</p></body></html>");
        }
        return Web.Response.text(404, "not found");
    }
}
