/*
 * Shows the user's art-store membership for a Frame TV and sends subscribe and unsubscribe
 * commands to the TV. Static helpers read the shared FrameTVDataManager singleton on every call
 * and sort the user into one of three states: subscribed, free trial offered, or renewal offered.
 * showSubscriptionDetails and setSubscriptionFeatures render that state. The action button sends a
 * command whose reply, through subsUnsubsCommandCallback, swaps in a "complete it on the TV"
 * message and then shows the remote after a delay. Two local broadcast receivers, registered in
 * onCreate and removed in onDestroy, redraw the details when the TV reports that checkout finished
 * or that the data changed.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.subscription;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscription;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscriptionUser;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Also serves as its own click listener, through provideOnClickListener, so the onClick method
 * below handles the remote floating button.
 */
public class FrameSubscriptionActivity extends FrameTVBaseActivity implements OnClickListener {
    private static final int DAYS_IN_A_MONTH = 30;
    private static final String TAG = "SubscriptionActivity";

    /**
     * Codes passed to showCheckoutonTV to choose which checkout message it shows; the login code
     * is used only for launch type 30 in onCreate.
     */
    private static final int SHOW_CHECKOUT_MSG_SUBSCRIBE = 100;
    private static final int SHOW_CHECKOUT_MSG_UNSUBSCRIBE = 101;
    private static final int SHOW_CHECKOUT_MSG_LOGIN = 102;


    private static final String SUBSCRIPTION_DURATION_HOURLY = "1H";
    private static final String SUBSCRIPTION_DURATION_MONTHLY = "1M";
    private static final String SUBSCRIPTION_DURATION_YEARLY = "1Y";
    private final int FAB_BOTTOM_OFFSET = ResourceUtils.getDimension(R.dimen.dimen_40dp_h);

    /**
     * Set in onCreate. onResume and showSubscriptionDetails dereference it, so they rely on
     * onCreate having run first.
     */
    private FrameTVDataManager mDataMgr = null;

    /**
     * Registered in onCreate for the "update_subscription_ui" action. It acts only when the
     * "event" extra matches "update_subscription_ui_event", compared case-insensitively; any other
     * or missing event is logged and dropped.
     */
    private BroadcastReceiver mUpdateUIBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String event = intent.getStringExtra("event");

            if (event == null) {
                Log.i(TAG, "mUpdateUIBroadcastReceiver:onReceive - event null");
                return;
            }

            boolean update_ui_event = event.equalsIgnoreCase("update_subscription_ui_event");

            if (!update_ui_event) {
                Log.e(TAG, "mUpdateUIBroadcastReceiver:onReceive - Not a  update_ui broadcast. igonre");
                return;
            }

            // The status extra is only logged; the redraw below happens whatever its value.
            Boolean status = intent.getBooleanExtra("status", false);
            Log.d(TAG, "SubsActivityBroadcastReceiver: update_ui_event - Status : " + status);

            // Redraws through runOnUiThread because showSubscriptionDetails touches views.
            runOnUiThread(new Runnable() {
                public void run() {
                    showSubscriptionDetails();
                }
            });
        }
    };

    /**
     * Registered in onCreate for the "frame_tv_broadcast_event" action. It reacts only to the
     * "subscription_checkout_finished" event and redraws the details once the TV reports that
     * checkout has ended.
     */
    private BroadcastReceiver mSubsFinishedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String event = intent.getStringExtra("event");

            if (event == null) {
                Log.i(TAG, "mSubsFinishedBroadcastReceiver:onReceive - event null");
                return;
            }

            boolean subs_finished_event = event.equalsIgnoreCase("subscription_checkout_finished");

            if (!subs_finished_event) {
                Log.e(TAG, "mSubsFinishedBroadcastReceiver:onReceive - Not a  subs_finished / update_ui broadcast. igonre");
                return;
            }

            // The subscription id is read only for the log line; the redraw depends on the status
            // alone.
            String subscription_id = intent.getStringExtra("subscription_id");
            String status = intent.getStringExtra("status");

            Log.d(TAG, "SubsActivityBroadcastReceiver: subs_finished_event  - Subscription_Id : " + subscription_id + " Status : " + status);

            // A missing status stops here without a redraw. Any non-null status, including values
            // other than success, Fail or Cancel, falls through to the redraw.
            if (status == null) {
                Log.i(TAG, "mSubsFinishedBroadcastReceiver:onReceive - Subs/Unsubs event -  Missing parameters");
                return;
            }

            if (status.equalsIgnoreCase("success")) {

            } else if (status.equalsIgnoreCase("Fail")) {

            } else if (status.equalsIgnoreCase("Cancel")) {

            }


            /** update UI */
            runOnUiThread(new Runnable() {
                public void run() {
                    showSubscriptionDetails();
                }
            });
        }
    };

    /**
     * Created lazily by showRemoteAfterDelay and then reused. Keeping one Runnable instance lets
     * cancelShowRemoteAfterDelay remove every pending post of it with a single removeCallbacks
     * call.
     */
    Handler mHandler = null;
    Runnable mRunnable = null;

    private RelativeLayout mSubsFeaturesLayout = null;
    private RelativeLayout mSubsDetailsLayout = null;
    private LinearLayout mCheckoutLayout = null;

    private TextView mSubsTitle = null;
    private TextView mSubsDesc = null;
    private Button mSubsButton = null;

    /**
     * Picks the action from the button's current label, which showSubscriptionDetails sets. Labels
     * are compared case-insensitively with the same localized strings. The free-trial and renew
     * labels both send a subscribe command. The cancel label opens a confirmation dialog first.
     * The disabled "unsubscribed" label matches neither branch, so a click on it does nothing.
     */
    private OnClickListener mSubsButtonListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            final Button b = (Button) view;

            final String bText = b.getText().toString();

            final String subscribe_with_free_trial = getStringFromId(R.string.COM_TV_SID_FRAMETV_START_YOUR_FREE_TRIAL_UPPER);
            final String cancel_membership = getStringFromId(R.string.COM_TV_SID_FRAMETV_CACEL_MY_MEMBRSHIP);
            final String renew_membership = getStringFromId(R.string.MAPP_SID_FRAMETV_RENEW_MY_MEMBERSHIP);

            if (bText.equalsIgnoreCase(subscribe_with_free_trial) ||
                    bText.equalsIgnoreCase(renew_membership)) {

                sendSubscriptionCommandToTV(true);
            } else if (bText.equalsIgnoreCase(cancel_membership)) {
                showUnsubscribeAlertDialog();
            }
        }
    };


    /**
     * Receives the TV's reply to each subscribe or unsubscribe command sent from this activity,
     * including the one onCreate sends for launch type 30.
     */
    FrameSubscriptionResponse subsUnsubsCommandCallback = new FrameSubscriptionResponse() {

        @Override
        public void onResponse(String id, String event, List<FrameSubscription> frameSubscriptions, String status) {

            Log.d(TAG, "subsUnsubsCommandCallback:onResponse Event : " + event + " Status : " + status);

            // Hides the progress dialog before any early return, so it does not stay on screen
            // after an unexpected reply.
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }

            if (event == null) {
                Log.e(TAG, "subsUnsubsCommandCallback:onResponse Event null");
                return;
            }

            // Example: a reply with event "unsubscribe_requested" maps to
            // SHOW_CHECKOUT_MSG_UNSUBSCRIBE, so the cancellation message is shown. Any other event
            // is logged and ignored, and the screen does not change.
            int subscribe_msg;

            if (event.equalsIgnoreCase("subscribe_requested")) {
                subscribe_msg = SHOW_CHECKOUT_MSG_SUBSCRIBE;
            } else if (event.equalsIgnoreCase("unsubscribe_requested")) {
                subscribe_msg = SHOW_CHECKOUT_MSG_UNSUBSCRIBE;
            } else {
                Log.e(TAG, "subsUnsubsCommandCallback:onResponse - Unexpected response");
                return;
            }

            // Gives the UI Runnable a final value to capture.
            final int i = subscribe_msg;

            /** update UI */
            runOnUiThread(new Runnable() {
                public void run() {
                    showCheckoutonTV(i);
                }
            });

        }

        // Handles failed commands. Errors for the four known event names redraw the details, which
        // undoes any checkout message. The one exception is "SSO Login Required" on subscribe or
        // unsubscribe, which leaves the screen as it is.
        @Override
        public void onError(String id, String event, String errorMessage) {

            Log.d(TAG, "subsUnsubsCommandCallback:onError Event : " + event + " Message : " + errorMessage);

            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }

            if (event == null) {
                Log.e(TAG, "subsUnsubsCommandCallback:onError - Invalid parameters");
                return;
            }

            // Both the plain command names and their "_requested" forms are accepted, because an
            // error may refer to either stage of the request.
            boolean subscribe = event.equalsIgnoreCase("subscribe");
            boolean unsubscribe = event.equalsIgnoreCase("unsubscribe");
            boolean subscribe_requested = event.equalsIgnoreCase("subscribe_requested");
            boolean unsubscribe_requested = event.equalsIgnoreCase("unsubscribe_requested");

            if (subscribe || unsubscribe || subscribe_requested || unsubscribe_requested) {

            } else {
                Log.e(TAG, "subsUnsubsCommandCallback:onError - Unexpected response");
                return;
            }

            boolean sso_login_error = false;

            // The error text is checked only for the plain subscribe and unsubscribe events. A
            // "Checkout in progress" error opens an alert and still redraws the details
            // afterwards.
            if (subscribe || unsubscribe) {
                if (errorMessage != null) {
                    final boolean checkout_in_progress = errorMessage.equalsIgnoreCase("Checkout in progress");
                    sso_login_error = errorMessage.equalsIgnoreCase("SSO Login Required");

                    if (checkout_in_progress) {
                        showCheckoutInProgressAlertDialog();
                    }
                }
            }

            if (!sso_login_error) {
                /** update UI */
                runOnUiThread(new Runnable() {
                    public void run() {
                        showSubscriptionDetails();
                    }
                });
            }

        }
    };

    /**
     * Returns this activity, so the id switch in onClick below handles the fab_remote view.
     */
    @Override
    protected OnClickListener provideOnClickListener() {
        return this;
    }

    @Override
    protected void resetFields() {
    }

    /**
     * Handles the SSO login-status event here and passes every other event name to the superclass
     * unchanged.
     */
    @Override
    protected void getFrameTVBroadcastMessage(String eventName, String status,
                                              String contentId, Intent intent) {


        boolean sso_login_status_event = eventName.equalsIgnoreCase("sso_login_status_changed");
        if (sso_login_status_event) {
            // getBooleanExtra returns a primitive that is boxed here, so a missing extra reads as
            // false. That counts as logged off and finishes the activity.
            Boolean is_logged_in = intent.getBooleanExtra("is_logged_in", false);

            if (is_logged_in == null) {
                Log.e(TAG, "getFrameTVBroadcastMessage:sso_login_status_event : No is_logged_in sso_login_status_event");
                return;
            }

            Log.d(TAG, "getFrameTVBroadcastMessage:sso_login_status_event : sso_login_status_event, is_logged_in - " + is_logged_in);

            // A login (true) is only logged. The return below still keeps this event from reaching
            // the superclass.
            if (!is_logged_in) {
                Log.d(TAG, "getFrameTVBroadcastMessage : SSO Logged Off : Finishing Subscription Activity");
                finish();
            }

            return;
        }

        super.getFrameTVBroadcastMessage(eventName, status, contentId, intent);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.fab_remote:
                // Cancels any pending delayed show, so the posted Runnable does not try to open
                // the remote again after the user has opened it by hand.
                cancelShowRemoteAfterDelay();
                setFabVisibility(false);
                showRemote(getClass().getSimpleName());
                break;
        }
    }

    /**
     * Makes the floating button visible again each time the activity returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        setFabVisibility(true);

        // A subscribed user whose renewal date formats to an empty string has data the screen
        // cannot show in full. Examples are a missing date or one that does not parse, since
        // getSubscriptionRenewalDate returns "" in both cases. A refresh is requested here.
        if (mDataMgr.isSubscriptionDataAvailable() && isSubscribed()) {
            String renewal_date = getSubscriptionRenewalDate();
            if (renewal_date == null || renewal_date.isEmpty()) {
                Log.d(TAG, "Renewal date is null. Refresh");
                refreshSubscriptionData();
            }
        }
    }

    /**
     * Redraws the main membership view from the data manager. It does nothing until subscription
     * data is available. Callers such as the broadcast receivers and the command callback use it
     * to leave the checkout message and return to the details.
     */
    public void showSubscriptionDetails() {

        if (!mDataMgr.isSubscriptionDataAvailable()) {
            return;
        }

        Log.d(TAG, "showSubscriptionDetails");

        // Closes the remote and cancels any pending delayed show, so the remote does not reappear
        // over the details that were just restored.
        if (showingRemoteFragment) {
            hideRemote(false);
        }

        cancelShowRemoteAfterDelay();

        mCheckoutLayout.setVisibility(View.GONE);
        mSubsDetailsLayout.setVisibility(View.VISIBLE);

        mSubsTitle.setText(getSubscriptionTitle());
        mSubsDesc.setText(getSubscriptionDescription());

        mSubsButton.setVisibility(View.VISIBLE);

        // The branch order matches getSubscriptionTitle and getSubscriptionDescription: subscribed
        // first, then free trial, then renewal. The title, description and button label therefore
        // always describe the same state.
        if (isSubscribed()) {

            // A subscribed but cancelled membership gets a disabled button faded to 25% opacity.
            // Its label then matches no action in mSubsButtonListener.
            if (isCancelled()) {
                mSubsButton.setText(getStringFromId(R.string.COM_TV_SID_PAYMENT_UNSBSSCRIBED));
                mSubsButton.setEnabled(false);
                mSubsButton.setAlpha(0.25f);
            } else {
                mSubsButton.setText(getStringFromId(R.string.COM_TV_SID_FRAMETV_CACEL_MY_MEMBRSHIP));
                mSubsButton.setEnabled(true);
                mSubsButton.setAlpha(1.0f);
            }

            // The description is hidden here. Because it is hidden, the title is centred in its
            // parent so it does not sit above an empty gap.
            mSubsDesc.setVisibility(View.INVISIBLE);
            addOrRemoveProperty(mSubsTitle, RelativeLayout.CENTER_IN_PARENT, true);

        } else if (isFreeTrialAvailable()) {

            // The free-trial state is the only one that shows the description, so the centring
            // rule is removed from the title.
            mSubsButton.setText(getStringFromId(R.string.COM_TV_SID_FRAMETV_START_YOUR_FREE_TRIAL_UPPER));
            mSubsDesc.setVisibility(View.VISIBLE);
            addOrRemoveProperty(mSubsTitle, RelativeLayout.CENTER_IN_PARENT, false);

        } else {
            mSubsButton.setText(getStringFromId(R.string.MAPP_SID_FRAMETV_RENEW_MY_MEMBERSHIP));
            mSubsDesc.setVisibility(View.INVISIBLE);
            addOrRemoveProperty(mSubsTitle, RelativeLayout.CENTER_IN_PARENT, true);
        }

        // Refreshes the three feature lines for the same state after the header and button are
        // set.
        setSubscriptionFeatures();
    }

    /**
     * Swaps the details and button for a message telling the user to finish the step on the TV.
     * After 2000 ms it opens the remote on this screen.
     */
    public void showCheckoutonTV(int what_msg) {

        mSubsDetailsLayout.setVisibility(View.GONE);
        mSubsButton.setVisibility(View.GONE);
        mCheckoutLayout.setVisibility(View.VISIBLE);

        TextView msg = (TextView) findViewById(R.id.subs_checkout_message);

        // A code other than the three known ones leaves the message view's current text unchanged.
        if (what_msg == SHOW_CHECKOUT_MSG_SUBSCRIBE) {
            String subscribe_msg = getStringFromId(R.string.MAPP_SID_FRAMETV_COMPLETE_THE_MEMBERSHIP_PROCESS_ON_THE_FRAME);
            msg.setText(subscribe_msg);
        } else if (what_msg == SHOW_CHECKOUT_MSG_UNSUBSCRIBE) {
            String unsubsribe_msg = getStringFromId(R.string.MAPP_SID_FRAMETV_COMPLETE_THE_CANCELLATION_PROCESS_ON_THE_FRAME);
            msg.setText(unsubsribe_msg);
        } else if (what_msg == SHOW_CHECKOUT_MSG_LOGIN) {
            String login_msg = getStringFromId(R.string.MAPP_SID_FRAMETV_COMPLETE_THE_LOGIN_PROCESS_ON_THE_FRAME);
            msg.setText(login_msg);
        }

        int delay = 2000;

        showRemoteAfterDelay(delay);
    }

    /**
     * Posts the shared Runnable on a Handler created on the calling thread. Calls here come from
     * onCreate or from runOnUiThread. Each call adds a further pending post rather than replacing
     * an earlier one.
     */
    private void showRemoteAfterDelay(int delay) {
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                public void run() {

                    // Opens the remote only if its layout exists and is not already shown, so a
                    // late post does nothing once the user has opened the remote.
                    if (mRemoteFragmentLayout != null && !mRemoteFragmentLayout.isShown()) {
                        setFabVisibility(false);
                        showRemote(null);
                    }
                }
            };
        }

        if (mHandler == null)
            mHandler = new Handler();

        mHandler.postDelayed(mRunnable, delay);

    }

    /**
     * Does nothing if no delayed show was ever scheduled, since both fields stay null until the
     * first showRemoteAfterDelay call.
     */
    private void cancelShowRemoteAfterDelay() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Tells the user that a checkout is already running on the TV. The only button closes the
     * dialog.
     */
    private void showCheckoutInProgressAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getStringFromId(R.string.MAPP_SID_FRAMETV_CHECKOUT_IS_IN_PROGRESS_AGAIN_LATER));
        String positive = getStringFromId(R.string.COM_SID_OK);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The message view is looked up after show(), because the dialog builds its content views
        // only once it is shown. The text is then centred.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Asks for confirmation before cancelling. Only the positive button sends the unsubscribe
     * command; the negative button just closes the dialog.
     */
    private void showUnsubscribeAlertDialog() {
        final String unsubscribe = getStringFromId(R.string.MAPP_SID_FRAMETV_CANCELLATION);
        final String confirm = getStringFromId(R.string.MAPP_SID_FRAMETV_CANCEL_YOUR_MEMBERSHIP);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(unsubscribe);
        builder.setMessage(confirm);
        String positive = getStringFromId(R.string.COM_MIS_BUTTON_CONTINUE_P);
        String negative = getStringFromId(R.string.COM_SID_CANCEL);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendSubscriptionCommandToTV(false);
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Binds the views, reads the shared data manager, and starts the flow chosen by the launch
     * type extra. The view lookups must stay before the launch dispatch, because
     * showSubscriptionDetails and showCheckoutonTV use those fields at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frametv_subscription_activity_layout);

        // The remote layout is stored in fields declared outside this file, which
        // showRemoteAfterDelay and the remote-button handler use later.
        mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
        mRemote = (RelativeLayout) mRemoteFragmentLayout.findViewById(R.id.rc_remote_layout);

        mDataMgr = FrameTVDataManager.getInstance();

        mFABRemote.setVisibility(View.VISIBLE);

        findViewById(R.id.subs_activity_hdr_back).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // This button leaves the screen by returning a result to the caller; the header back
        // button simply finishes.
        findViewById(R.id.subs_activity_back_to_eden).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                sendResultToFrameTVActivity(true);
            }
        });

        mCheckoutLayout = (LinearLayout) findViewById(R.id.frametv_subscripton_checkout_layout);
        mSubsTitle = (TextView) findViewById(R.id.subs_title);
        mSubsDesc = (TextView) findViewById(R.id.subs_description);
        mSubsButton = (Button) findViewById(R.id.btn_subscribe);
        mSubsButton.setOnClickListener(mSubsButtonListener);

        mSubsDetailsLayout = (RelativeLayout) findViewById(R.id.store_membership_layout);
        mSubsFeaturesLayout = (RelativeLayout) findViewById(R.id.subs_features_list);

        // The extra defaults to -1. Any value other than 10, 20 or 30 starts no flow, and the
        // layout keeps its initial state until a broadcast or callback redraws it.
        int launchType = getIntent().getIntExtra("Subscription_Launch_Type", -1);

        // Type 10 shows the details. Type 20 sends a subscribe command at once, so the checkout
        // message appears when the TV replies.
        if (launchType == 10) {
            Log.d(TAG, "onCreate:Launch Type : SUBSCRIPTION_DETAILS");
            showSubscriptionDetails();
        } else if (launchType == 20) {
            Log.d(TAG, "onCreate:Launch Type : SUBSCRIPTION_CHECKOUT");
            sendSubscriptionCommandToTV(true);
        } else if(launchType == 30) {
            Log.d(TAG, "onCreate.Launc Type : SUBSCRIPTION_SSO_LOGIN");
            showCheckoutonTV(SHOW_CHECKOUT_MSG_LOGIN);

            // Sends an unsubscribe command right away for the login launch. Unlike
            // sendSubscriptionCommandToTV(false), this skips the check that the user is
            // subscribed. The reply is handled by subsUnsubsCommandCallback.
            sendDummyUnsubscribeCmdToTV();
        }

        /** for subscription checkout completed */
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSubsFinishedBroadcastReceiver,
                new IntentFilter("frame_tv_broadcast_event"));

        /** for update ui event */
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUpdateUIBroadcastReceiver,
                new IntentFilter("update_subscription_ui"));
    }

    /**
     * Unregisters both receivers through the same application-context LocalBroadcastManager that
     * onCreate registered them with.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUpdateUIBroadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSubsFinishedBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Returns result code 100 to the calling activity, carrying the flag under "eden request key"
     * and this class's simple name as the origin, then finishes. The only caller passes true.
     */
    private void sendResultToFrameTVActivity(boolean backToEden) {
        Log.d("FrameSubscriptionActivity", "sendResultToFrameTVActivity : 100");
        Intent intent = new Intent();
        intent.putExtra("eden request key", backToEden);
        intent.putExtra("OriginActivity", getClass().getSimpleName());
        setResult(100, intent);
        finish();
    }

    /**
     * Static, so other classes can ask about the membership without an activity instance. It reads
     * the singleton on each call and returns false when the manager or the user record is null.
     */
    public static boolean isSubscribed() {
        boolean subscribed = false;

        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
        if (dataMgr == null) {
            Log.e(TAG, "isSubscribed - data manager null");
            return subscribed;
        }

        FrameSubscriptionUser userSubsDetails = dataMgr.getFrameSubscriptionUser();

        if (userSubsDetails == null) {
            Log.e(TAG, "isSubscribed : userSubsDetails null");
            return subscribed;
        }

        subscribed = userSubsDetails.isSubscribed();

        return subscribed;
    }

    public static boolean isFreeTrialAvailable() {
        boolean freeTrailAvailable = false;

        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
        if (dataMgr == null) {
            Log.e(TAG, "isFreeTrialAvailable - data manager null");
            return freeTrailAvailable;
        }

        FrameSubscriptionUser userSubsDetails = dataMgr.getFrameSubscriptionUser();
        if (userSubsDetails == null) {
            Log.e(TAG, "isFreeTrialAvailable : userSubsDetails null");
            return freeTrailAvailable;
        }

        freeTrailAvailable = userSubsDetails.isFreeTrialAvailable();

        return freeTrailAvailable;
    }

    public static boolean isCancelled() {
        boolean cancelled = false;

        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
        if (dataMgr == null) {
            Log.e(TAG, "isCancelled - data manager null");
            return cancelled;
        }

        FrameSubscriptionUser userSubsDetails = dataMgr.getFrameSubscriptionUser();
        if (userSubsDetails == null) {
            Log.e(TAG, "isCancelled : userSubsDetails null");
            return cancelled;
        }

        cancelled = userSubsDetails.isCancelled();

        return cancelled;
    }

    /**
     * Returns "" whenever resolving the string throws, so a failed lookup gives an empty label
     * instead of an exception.
     */
    private static String getStringFromId(int id) {
        String s = "";

        try {
            s = getActivity().getApplicationContext().getResources().getString(id);
        } catch (Exception ne) {
        }

        return s;
    }

    /**
     * Example: a user who is not subscribed but has a free trial available gets the "build your
     * personal art collection" title.
     */
    public static String getSubscriptionTitle() {
        String title = "";

        if (isSubscribed()) {
            title = getStringFromId(R.string.COM_TV_SID_FRAMETV_ART_STORE_MEMBERSHIP);
        } else if (isFreeTrialAvailable()) {
            title = getStringFromId(R.string.MAPP_SID_FRAMETV_BUILD_YOUR_PERSONAL_ART_COLLECTION);
        } else {
            title = getStringFromId(R.string.COM_TV_SID_FRAMETV_ENJOY_MORE_ARTWORKS_RENEW);
        }


        return title;
    }

    /**
     * True only for a subscribed user whose subscription id equals, ignoring case, the id of the
     * first free-trial plan found by getFreeTrialSubscriptionEntry. Any null along the way gives
     * false.
     */
    public static boolean isUnderFreeTrial() {
        boolean underFreeTrial = false;

        if (isSubscribed()) {

            FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
            if (dataMgr == null) {
                Log.e(TAG, "isUnderFreeTrial - data manager null");
                return false;
            }

            FrameSubscriptionUser userSubscription = dataMgr.getFrameSubscriptionUser();
            if (userSubscription == null) {
                Log.e(TAG, "isUnderFreeTrial : userSubsDetails null");
                return false;
            }

            FrameSubscription free_trial_subscription = getFreeTrialSubscriptionEntry();

            if (free_trial_subscription == null) {
                Log.e(TAG, "isUnderFreeTrial : free_trial_subscription entry null");
                return false;
            }

            final String free_trial_subs_id = free_trial_subscription.getId();

            if (userSubscription.getId().equalsIgnoreCase(free_trial_subs_id)) {
                underFreeTrial = true;
            }
        }

        return underFreeTrial;
    }

    /**
     * Non-empty only in the free-trial-offer state, the same state in which
     * showSubscriptionDetails makes the description visible.
     */
    public static String getSubscriptionDescription() {
        String desc = "";

        if (!isSubscribed() && isFreeTrialAvailable()) {
            desc = getStringFromId(R.string.MAPP_SID_FRAMETV_GET_ONGOING_ACCESS_TO_HUNDREDS_OF_ART_PIECES_WITH_THE_ART_STORE_MEMBERSHIP);
        }

        return desc;
    }

    /**
     * A subscribed user's price comes from their own subscription record. Otherwise the price
     * comes from the plan that would be bought: the free-trial plan if one is offered, else the
     * regular plan. This mirrors the plan choice in sendSubscriptionCommandToTV.
     */
    public static String getSubscriptionPrice() {

        String price = "";

        if (isSubscribed()) {
            FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
            if (dataMgr == null) {
                Log.e(TAG, "getSubscriptionPrice - data manager null");
                return price;
            }

            FrameSubscriptionUser userSubscription = dataMgr.getFrameSubscriptionUser();
            if (userSubscription == null) {
                Log.e(TAG, "getSubscriptionPrice : userSubscription is null");
                return price;
            }

            final String currency = userSubscription.getDisplay_currency();
            final String sub_price = userSubscription.getDisplay_price();

            // Plain concatenation with no separator: a display currency of "$" and a display price
            // of "4.99" give "$4.99".
            price = (currency + sub_price);

        } else {
            FrameSubscription subs;
            if (isFreeTrialAvailable()) {
                subs = getFreeTrialSubscriptionEntry();
            } else {
                subs = getRegularSubscriptionEntry();
            }

            if (subs == null) {
                Log.e(TAG, "getSubscriptionPrice : subs null");
                return price;
            }

            final String currency = subs.getDisplay_currency();
            final String sub_price = subs.getDisplay_price();

            price = (currency + sub_price);
        }

        return price;
    }

    /**
     * Returns the trial length of the first free-trial plan. It is called only from the free-trial
     * branch of setSubscriptionFeatures.
     */
    public static String getFreeTrialDuration() {

        FrameSubscription freeTrialSub = getFreeTrialSubscriptionEntry();
        final String freeTrialDuration = freeTrialSub.getFreeTrialDuration();
        return freeTrialDuration;
    }

    /**
     * Returns the first plan in list order whose free trial duration is not "0". Example: for
     * plans [A with "0", B with "30", C with "7"] it returns B.
     */
    private static FrameSubscription getFreeTrialSubscriptionEntry() {

        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
        if (dataMgr == null) {
            Log.e(TAG, "getFreeTrialSubscriptionEntry - data manager null");
            return null;
        }

        List<FrameSubscription> subs_list = dataMgr.getFrameSubscriptions();
        if (subs_list == null) {
            Log.e(TAG, "getFreeTrialSubscriptionEntry : subs_list is null");
            return null;
        }

        for (FrameSubscription subscription : subs_list) {

            final String free_trial_duration = subscription.getFreeTrialDuration();

            if (free_trial_duration.equalsIgnoreCase("0")) {
                continue;
            }

            return subscription;
        }

        Log.e(TAG, "getFreeTrialSubscriptionEntry - not found");
        return null;
    }

    /**
     * The counterpart of getFreeTrialSubscriptionEntry: returns the first plan whose free trial
     * duration is "0". For the list [A with "0", B with "30"] it returns A. Together the two
     * lookups split the list into regular and trial plans.
     */
    private static FrameSubscription getRegularSubscriptionEntry() {

        FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
        if (dataMgr == null) {
            Log.e(TAG, "getRegularSubscriptionEntry - data manager null");
            return null;
        }

        List<FrameSubscription> subs_list = dataMgr.getFrameSubscriptions();
        if (subs_list == null) {
            Log.e(TAG, "getRegularSubscriptionEntry : subs_list is null");
            return null;
        }

        for (FrameSubscription subscription : subs_list) {

            final String free_trial_duration = subscription.getFreeTrialDuration();

            if (!free_trial_duration.equalsIgnoreCase("0")) {
                continue;
            }

            return subscription;
        }

        Log.e(TAG, "getRegularSubscriptionEntry :  not found");
        return null;
    }

    /**
     * Gives a subscribed user's renewal date as a localized date string. It returns "" when the
     * user is not subscribed, when the data is missing, or when the date cannot be parsed;
     * onResume treats that "" as a reason to refresh.
     */
    public static String getSubscriptionRenewalDate() {

        String result = "";

        if (isSubscribed()) {

            FrameTVDataManager dataMgr = FrameTVDataManager.getInstance();
            if (dataMgr == null) {
                Log.e(TAG, "getSubscriptionRenewalDate - data manager null");
                return result;
            }

            FrameSubscriptionUser userSubscription = dataMgr.getFrameSubscriptionUser();
            if (userSubscription == null) {
                Log.e(TAG, "getSubscriptionRenewalDate - userSubscription is null");
                return result;
            }

            String renewal_date = userSubscription.getRenewalDate();
            if (renewal_date == null || renewal_date.isEmpty()) {
                Log.e(TAG, "getSubscriptionRenewalDate : renewal_date null");
                return result;
            }

            try {
                // Keeps only the text before the first dot, which drops any fractional-seconds
                // suffix before the fixed pattern below is applied. A value made only of dots
                // makes nextToken throw, and that is caught like a parse failure.
                StringTokenizer tokens = new StringTokenizer(renewal_date, ".");

                renewal_date = tokens.nextToken();

                Log.e(TAG, "Trimmed Renewal Date : " + renewal_date);

                // Parses with a fixed pattern and the US locale so the device language does not
                // affect parsing. The result is then formatted in the device's default locale and
                // date style.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
                Date date = sdf.parse(renewal_date);
                result = DateFormat.getDateInstance().format(date);
            } catch (Exception e) {
                Log.e(TAG, "getSubscriptionRenewalDate : Invalid renewal Date - " + renewal_date);
                return result;
            }

        }

        return result;
    }

    /**
     * Sends an unsubscribe command with a fresh random request id, without checking the current
     * membership state.
     */
    private void sendDummyUnsubscribeCmdToTV() {

        String uuid = Utils.getRandomUUID();
        unsubscribe(uuid, subsUnsubsCommandCallback);
    }

    /**
     * Sends one command with a fresh random request id; the reply arrives in
     * subsUnsubsCommandCallback. Subscribing is refused if the user is already subscribed, if no
     * matching plan exists, or if the plan id is null or empty. Unsubscribing is refused if the
     * user is not subscribed.
     */
    private void sendSubscriptionCommandToTV(boolean toSubscribe) {

        String uuid;

        if (toSubscribe) {

            if (isSubscribed()) {
                Log.e(TAG, "sendSubscriptionCommandToTV : Already subscribed");
                return;
            }

            FrameSubscription subscription;

            // Prefers the free-trial plan whenever a trial is available, so the user is never sent
            // to the paid plan while a trial is offered.
            if (isFreeTrialAvailable()) {
                subscription = getFreeTrialSubscriptionEntry();
            } else {
                subscription = getRegularSubscriptionEntry();
            }

            if (subscription == null) {
                Log.e(TAG, "sendSubscriptionCommandToTV : subscripiton null");
                return;
            }

            String subscription_id = subscription.getId();

            if (subscription_id == null || subscription_id.isEmpty()) {
                Log.e(TAG, "sendSubscriptionCommandToTV : subscription_id null");
                return;
            }

            Log.d(TAG, "sendSubscriptionCommandToTV : sending subscribe command");

            uuid = Utils.getRandomUUID();

            subscribe(uuid, subscription_id, subsUnsubsCommandCallback);

        } else {

            if (!isSubscribed()) {
                Log.e(TAG, "sendSubscriptionCommandToTV : Already unsubscribed");
                return;
            }

            Log.d(TAG, "sendSubscriptionCommandToTV : sending unsubscribe command");

            uuid = Utils.getRandomUUID();
            unsubscribe(uuid, subsUnsubsCommandCallback);
        }
    }

    /**
     * Fills the three feature lines for the current state. Because the same TextViews are reused
     * on every redraw, each branch sets all three texts.
     */
    public void setSubscriptionFeatures() {

        final TextView feature_1_text_view = (TextView) mSubsFeaturesLayout.findViewById(R.id.subs_feature_1_text);
        final TextView feature_2_text_view = (TextView) mSubsFeaturesLayout.findViewById(R.id.subs_feature_2_text);
        final TextView feature_3_text_view = (TextView) mSubsFeaturesLayout.findViewById(R.id.subs_feature_3_text);

        String feature_1_text;
        String feature_3_text;

        // The price is computed once and shared by whichever branch uses it.
        final String price = getSubscriptionPrice();

        if (isSubscribed()) {

            String renewal_date = getSubscriptionRenewalDate();

            // An empty renewal date shows the "processing your membership" text in place of the
            // renewal line.
            if (renewal_date != null && !renewal_date.isEmpty()) {
                feature_1_text = String.format(getStringFromId(R.string.MAPP_SID_FRAMETV_MIX_MEMBERSHIP_WILL_RENEW_ON), renewal_date);
            } else {
                feature_1_text = getStringFromId(R.string.MAPP_SID_FRAMETV_PROCESSING_YOUR_MEMBERSHIP);
            }

            feature_1_text_view.setText(feature_1_text);
            // The first line is bold only in the subscribed state; the non-subscribed branch sets
            // it back to normal.
            feature_1_text_view.setTypeface(feature_1_text_view.getTypeface(), Typeface.BOLD);

            final String feature_2_text = getStringFromId(R.string.MAPP_SID_FRAMETV_ACCESS_TO_HUNDRED_OF_ART_PIECES);
            feature_2_text_view.setText(feature_2_text);

            feature_3_text = String.format(getStringFromId(R.string.COM_TV_SID_FRAMETV_MIX_JST_MONTH), price);
            feature_3_text_view.setText(feature_3_text);
        } else {

            if (isFreeTrialAvailable()) {
                final String feature_1_text_str = getStringFromId(R.string.COM_TV_SID_FRAMETV_CREATE_COLLECTION_PERSONAL_STYLE);

                feature_1_text_view.setText(feature_1_text_str);

                final String feature_2_text = getStringFromId(R.string.MAPP_SID_FRAMETV_CHANGE_THE_ARTWORK_DISPLAYED_ON_THE_FRAME_WHENEVER);
                feature_2_text_view.setText(feature_2_text);

                // Uses getString directly, not getStringFromId, and fills the format with the
                // trial duration first and the price second, in that order.
                feature_3_text = String.format(getString(R.string.MAPP_SID_FRAMETV_GET_MIX_DAYS_FREE_WITH_NO_COMMITMENT_PAY_JUST_MONTH_THEREAFTER), getFreeTrialDuration(), price);
                feature_3_text_view.setText(feature_3_text);
            } else {
                feature_1_text = String.format(getStringFromId(R.string.COM_TV_SID_FRAMETV_MIX_MEMBERSHIP_MONTH_AFTER), price);
                feature_1_text_view.setText(feature_1_text);

                final String feature_2_text = getStringFromId(R.string.COM_TV_SID_FRAMETV_GET_ONGOING_ACCESS_HUMBRES_ART_KR_MOBILE);
                feature_2_text_view.setText(feature_2_text);

                final String feature_3_text_str = getStringFromId(R.string.MAPP_SID_FRAMETV_BUILD_YOUR_PERSONAL_ART_COLLECTION);
                feature_3_text_view.setText(feature_3_text_str);
            }

            // Resets the style of the first line in case an earlier subscribed redraw made it
            // bold.
            feature_1_text_view.setTypeface(feature_1_text_view.getTypeface(), Typeface.NORMAL);
        }
    }

    /**
     * Adds or removes a single RelativeLayout rule on the view's existing layout params, so the
     * view's parent must be a RelativeLayout. For example, flag true with CENTER_IN_PARENT centres
     * the view.
     */
    private void addOrRemoveProperty(View view, int property, boolean flag) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (flag) {
            layoutParams.addRule(property);
        } else {
            layoutParams.removeRule(property);
        }
        // Assigns the changed params back to the view so it lays itself out again with the new
        // rule.
        view.setLayoutParams(layoutParams);
    }
}
