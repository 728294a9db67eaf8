/*
 * Collects a four-digit PIN in four single-character fields and sends it through the DMRProvider
 * of the device passed to newInstance. Text watchers move focus forward as each field fills, and a
 * key listener steps back on delete. The Done or Enter action joins the fields and sends the code.
 * Pairing results come back through the PinParingListener callbacks, which update a message line,
 * lock the inputs or close the dialog. A 60-second timer, started when the view is built, closes
 * the dialog if no code is pending. onDismiss cancels pairing on the provider unless donePressed
 * is set.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.connection.IConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.PinParingListener;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.util.RunUtil;

public class PinDialog extends DialogFragment implements PinParingListener {
    private static final String TAG = PinDialog.class.getSimpleName();

    /**
     * Static and not stored in the arguments, so it is shared by all instances. A fragment
     * recreated in a new process sees null here; onResume then shows the time-out toast and
     * closes.
     */
    static Device deviceToConnect;

    private Activity mActivity;

    /**
     * True from the moment a full PIN is sent until a pairing callback or cancelPinpairing resets
     * it. While it is true, the timeout does nothing and dismissal leaves pairing running on the
     * provider.
     */
    private boolean donePressed = false;

    /**
     * focusedView is the field that last took focus; hideKeyboard uses its window token, so it
     * must be set by initializeView before any hide.
     */
    private EditText mInput1, mInput2, mInput3, mInput4, focusedView;
    private View view;
    private Button okButton;
    private InputsTextWatcher mInputWatcher1, mInputWatcher2, mInputWatcher3, mInputWatcher4;

    private TextView messageTextView;

    Handler handler;
    private int PIN_PAIRING_TIME_OUT = 60000;    // milliseconds

    // Times out the PIN pairing dialog when no action is taken
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {

            // Skips when a code is pending, or when the dialog or view is already gone.
            if (!donePressed && getDialog() != null && getView() != null) {
                cancelPinpairing();
                Toast.makeText(mActivity, ResourceUtils.getString(R.string.PIN_PAIRING_TIME_OUT), Toast.LENGTH_SHORT).show();
            }

        }
    };

    public PinDialog() {
    }

    /**
     * A second call retargets every existing PinDialog too, because the device lives in the static
     * field.
     */
    public static PinDialog newInstance(Device device) {
        deviceToConnect = device;
        PinDialog fragment = new PinDialog();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pin_activity, container, false);
        // initializeView starts the timer, so the 60 seconds count from each creation of the view.
        initializeView();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus to first input field.
        if (deviceToConnect != null) {
            mInput1.setFocusable(true);
            mInput1.setFocusableInTouchMode(true);
            mInput1.requestFocus();

            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, which
            // hideKeyboard does on every close path.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            // With no target device, shows the same time-out text and closes at once.
            Toast.makeText(mActivity, ResourceUtils.getString(R.string.PIN_PAIRING_TIME_OUT), Toast.LENGTH_SHORT).show();
            cancelPinpairing();
        }
    }

    protected void initializeView() {
        //Informational Toast will be displayed if time out happened
        handler = new Handler();
        handler.postDelayed(timeoutRunnable, PIN_PAIRING_TIME_OUT);

        messageTextView = (TextView) view.findViewById(R.id.pairing_pin_invalid_pins);

        mInput1 = (EditText) view.findViewById(R.id.pairing_pin_dialog_p1_input);
        mInput2 = (EditText) view.findViewById(R.id.pairing_pin_dialog_p2_input);
        mInput3 = (EditText) view.findViewById(R.id.pairing_pin_dialog_p3_input);
        mInput4 = (EditText) view.findViewById(R.id.pairing_pin_dialog_p4_input);

        // Made visible only after the maximum-tries failure, when the inputs are disabled;
        // pressing it closes the dialog.
        okButton = (Button) view.findViewById(R.id.btn_ok_error);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPinpairing();
            }
        });

        mInputWatcher1 = new InputsTextWatcher(mInput1);
        mInputWatcher2 = new InputsTextWatcher(mInput2);
        mInputWatcher3 = new InputsTextWatcher(mInput3);
        mInputWatcher4 = new InputsTextWatcher(mInput4);

        mInput1.addTextChangedListener(mInputWatcher1);
        mInput2.addTextChangedListener(mInputWatcher2);
        mInput3.addTextChangedListener(mInputWatcher3);
        mInput4.addTextChangedListener(mInputWatcher4);


        mInput1.setOnEditorActionListener(editorActionListener);
        mInput2.setOnEditorActionListener(editorActionListener);
        mInput3.setOnEditorActionListener(editorActionListener);
        mInput4.setOnEditorActionListener(editorActionListener);

        // Only fields 2 to 4 get the delete handling, since field 1 has no previous field to
        // return to.
        mInput2.setOnKeyListener(keyListener);
        mInput3.setOnKeyListener(keyListener);
        mInput4.setOnKeyListener(keyListener);

        mInput1.setOnFocusChangeListener(focusChangeListener);
        mInput2.setOnFocusChangeListener(focusChangeListener);
        mInput3.setOnFocusChangeListener(focusChangeListener);
        mInput4.setOnFocusChangeListener(focusChangeListener);


        // Keeps an existing value when the view is rebuilt; on the first build, focus tracking
        // starts at field 1.
        if (focusedView == null)
            focusedView = mInput1;

        Button cancelButton = (Button) view.findViewById(R.id.pairing_pin_dialog_title_prev_btn);
        // The layout may omit this button, so its listener is attached only when it exists.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "close dialog");
                    cancelPinpairing();
                }
            });
        }
    }

    @Override
    public void onConnectionEvent(Device device, IConnectionManager.ConnectionEvent connectionEvent) {
        Log.i(TAG, "event is " + connectionEvent.toString());

        switch (connectionEvent) {
            case ON_PAIRING_SUCCESS:
                hideKeyboard(mActivity);
                // donePressed is still true here, so onDismiss does not cancel the pairing that
                // just succeeded. The state-loss variant avoids the exception a plain dismiss
                // throws after the activity has saved its state.
                dismissAllowingStateLoss();
                break;
            case ON_PAIRING_CANCELLED:
                // Resetting donePressed in these failure cases re-enables the timeout and the
                // cancel in onDismiss.
                donePressed = false;
                break;

            case ON_PAIRING_OTHER_DEVICE:
                donePressed = false;
                setMessageText(mActivity.getResources().getString(R.string.MAPP_SID_OTHER_DEVICE_TRYING_TO_CONNECT));
                break;

            case ON_PAIRING_FAIL_MAX_TRY:
                donePressed = false;
                hideKeyboard(mActivity);
                setMessageText(mActivity.getResources().getString(R.string.MAPP_SID_ENTERED_INCORRECT_PIN_CHECK_PIN_AGAIN));
                okButton.setVisibility(View.VISIBLE);
                // After the maximum number of tries, no more digits can be entered; the only way
                // out is okButton or the cancel button.
                mInput1.setEnabled(false);
                mInput2.setEnabled(false);
                mInput3.setEnabled(false);
                mInput4.setEnabled(false);

                break;

            case ON_PAIRING_TIMEOUT:
                donePressed = false;
                setMessageText(mActivity.getResources().getString(R.string.COM_MAPP_SID_PIN_ENTRY_TIME_LIMIT_EXPIRED));
                break;

            case ON_PAIRING_INCORRECT_PIN:
                donePressed = false;
                setMessageText(mActivity.getResources().getString(R.string.MAPP_SID_MIX_ENTERED_INCORRECT_PIN));
                break;

            case ON_PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS:
                // Reset before dismiss so that onDismiss calls cancelPinPairing on the provider.
                donePressed = false;
                hideKeyboard(mActivity);
                dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    public void onIncorrectPin(int tryCount) {
        Log.d(TAG, "onIncorrectPin");
        Log.d(TAG, "Try count : " + tryCount);
        donePressed = false;
        String msg = mActivity.getResources().getString(R.string.MAPP_SID_MIX_ENTERED_INCORRECT_PIN);
        int new_line_position = msg.indexOf("\n");
        StringBuilder stringBuilder = new StringBuilder(msg);

        // Inserts the count one character before the first newline. For example, with "Wrong
        // PIN.\nTry again" and tryCount 2, the newline is at 10, the insert goes at 9, and the
        // result is "Wrong PIN (2/5).\nTry again". The resource must contain a newline at index 1
        // or later, or the insert throws.
        stringBuilder.insert(new_line_position - 1, " (" + tryCount + "/5)");
        setMessageText(stringBuilder.toString());

    }

    /**
     * Empties all four fields, restores their unfilled background and returns focus to field 1.
     * The host must be a MainActivity for the cast.
     */
    private void clearAllInput() {
        mInput4.setText("");
        mInput4.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
        mInput3.setText("");
        mInput3.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
        mInput2.setText("");
        mInput2.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
        mInput1.setText("");
        mInput1.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));

        mInput1.requestFocus();
        focusedView = mInput1;
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isConsumed = false;
            // Remove Input Key.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                TextView currentInputFiled = (TextView) v;
                // Delete on an empty field moves focus back. The previous field's focus listener
                // then erases its digit, so the user can retype it.
                if (isEmptyText(currentInputFiled.getText())) {
                    switch (v.getId()) {
                        case R.id.pairing_pin_dialog_p2_input:
                            // Move focus to the previous input.
                            mInput1.requestFocus();
                            isConsumed = true;
                            break;

                        case R.id.pairing_pin_dialog_p3_input:
                            mInput2.requestFocus();
                            isConsumed = true;
                            break;

                        case R.id.pairing_pin_dialog_p4_input:
                            mInput3.requestFocus();
                            isConsumed = true;
                            break;

                        default:
                            break;
                    }
                } else {
                    // Current has value + remove key = empty to current input value.
                    if (v.getId() == R.id.pairing_pin_dialog_p4_input) {
                        mInput4.setText("");
                        mInput4.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
                        isConsumed = true;
                    }
                }
            }
            return isConsumed;
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isConsumed = false;
            // Accepts the IME Done action or a hardware Enter key from any of the four fields.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                String pinCodeString = getText(mInput1) + getText(mInput2) + getText(mInput3) + getText(mInput4);

                // A combined length under four means at least one field is still empty, so nothing
                // is sent.
                if (pinCodeString.length() < 4) {
                    setMessageText("Enter all fields");
                } else {
                    // Marks the code as pending, which stops the timeout from closing the dialog
                    // and stops onDismiss from cancelling pairing.
                    donePressed = true;

                    // The code is already captured in pinCodeString, so the fields can be cleared
                    // for a retry before it is sent.
                    clearAllInput();
                    // Without a DMRProvider nothing is sent, yet donePressed stays true.
                    if (deviceToConnect.hasProvider(DMRProvider.class)) {
                        DMRProvider provider = deviceToConnect.getProvider(DMRProvider.class);
                        provider.sendPinCode(pinCodeString);
                    }
                }

                // Consumed even when incomplete, so the default Done handling does not run.
                isConsumed = true;
            }
            return isConsumed;
        }

        private String getText(EditText editText) {
            String strGet = "";
            if (editText.getText() != null) {
                strGet = editText.getText().toString();
            }
            return strGet;
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText field = (EditText) v;
            // Focusing a filled field empties it and restores the unfilled background, so any
            // digit can be replaced by tapping its field. focusedView is updated only in this
            // case.
            if (hasFocus && !isEmptyText(field.getText())) {
                focusedView = field;
                // Empty the input field.
                focusedView.setText("");
                focusedView.setBackground(((MainActivity) mActivity).getResources().getDrawable(R.drawable.remote_button));
            }
        }
    };

    private boolean isEmptyText(CharSequence EditText) {
        if (EditText.length() == 0) {
            return true;
        }

        return false;
    }

    private void setMessageText(final CharSequence s) {
        RunUtil.runOnUI(new Runnable() {
            @Override
            public void run() {
                messageTextView.setText(s);
            }
        });
    }

    /**
     * One watcher per field. When a real character is typed, it marks that field filled and moves
     * focus to the next one.
     */
    private final class InputsTextWatcher implements TextWatcher {
        private final View mInputView;

        private InputsTextWatcher(View inputView) {
            mInputView = inputView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // NOP
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // NOP
        }

        @Override
        public void afterTextChanged(Editable s) {
            MainActivity mainActivity = (MainActivity) mActivity;

            switch (mInputView.getId()) {
                case R.id.pairing_pin_dialog_p1_input:
                    // A "." is erased rather than accepted. The erase re-enters this method with
                    // empty text, which then does nothing.
                    if (!isEmptyText(mInput1.getText()) && !isDotInputted(mInput1)) {
                        mInput1.setBackground(mainActivity.getResources().getDrawable(R.drawable.remote_button_on));
                        mInput2.requestFocus();
                        focusedView = mInput2;
                    }
                    break;

                case R.id.pairing_pin_dialog_p2_input:
                    if (!isEmptyText(mInput2.getText()) && !isDotInputted(mInput2)) {
                        mInput2.setBackground(mainActivity.getResources().getDrawable(R.drawable.remote_button_on));
                        mInput3.requestFocus();
                        focusedView = mInput3;
                    }
                    break;

                case R.id.pairing_pin_dialog_p3_input:
                    if (!isEmptyText(mInput3.getText()) && !isDotInputted(mInput3)) {
                        mInput3.setBackground(mainActivity.getResources().getDrawable(R.drawable.remote_button_on));
                        mInput4.requestFocus();
                        focusedView = mInput4;
                    }
                    break;

                case R.id.pairing_pin_dialog_p4_input:
                    // The last field only changes its background; sending still needs Done or
                    // Enter.
                    if (!isEmptyText(mInput4.getText()) && !isDotInputted(mInput4)) {
                        mInput4.setBackground(mainActivity.getResources().getDrawable(R.drawable.remote_button_on));
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Has a side effect: a lone "." is cleared from the field before true is returned.
         */
        private boolean isDotInputted(EditText mInput) {
            if (mInput.getText().toString().equals(".")) {
                mInput.setText("");
                return true;
            }

            return false;
        }
    }

    public void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any field's window token is the dialog's window, so whichever field focusedView
            // holds is enough to close the keyboard.
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        hideKeyboard(mActivity);

        // Removes the pending timeout so it cannot fire after the dialog has closed.
        if (handler != null)
            handler.removeCallbacks(timeoutRunnable);

        // Cancels only when no code is pending. After a successful pairing donePressed is still
        // true, so nothing is cancelled.
        if (!donePressed && deviceToConnect != null && deviceToConnect.hasProvider(DMRProvider.class)) {
            DMRProvider provider = deviceToConnect.getProvider(DMRProvider.class);
            provider.cancelPinPairing();
        }
    }

    /**
     * Resets donePressed first, so the onDismiss that follows tells the provider to cancel
     * pairing.
     */
    void cancelPinpairing() {
        donePressed = false;
        hideKeyboard(mActivity);
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }
}
