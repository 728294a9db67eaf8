package com.samsung.multiscreen.msf20.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.RCEditText;
import com.samsung.smartview.service.common.AppCache;

/**
 * The phone's keyboard for a text field that is open on the TV. BaseActivity opens it when the TV
 * shows its keyboard and drives it through ITextInput while it is open: the TV's text is mirrored
 * into the field, and the text typed here is sent to the TV when the user is done (as it is typed, where
 * the TV keeps its field in step).
 */
public class TextInputActivity extends BaseActivity {

    private static final String TAG = TextInputActivity.class.getSimpleName();

    /** What the TV's description says when its keyboard follows the phone's as the user types. */
    private static final String IME_SYNCED_SUPPORT = "ImeSyncedSupport";

    private RCEditText mEditText;

    private boolean mPassword;

    /**
     * What BaseActivity calls on the open text input screen.
     */
    public interface ITextInput {
        /**
         * The TV shows its keyboard for a field of the given type.
         */
        void showInputKeyPad(RemoteControl.InputType inputType);

        /**
         * The TV's field changed; data carries the TV's text (its AppCache), or null.
         */
        void textInputSync(Object data, RemoteControl.InputType inputType);

        /**
         * The TV hid its keyboard.
         */
        void hideRcKeypad();
    }

    private final ITextInput mTextInput = new ITextInput() {
        @Override
        public void showInputKeyPad(RemoteControl.InputType inputType) {
            setInputType(inputType == RemoteControl.InputType.Password);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }

        @Override
        public void textInputSync(Object data, RemoteControl.InputType inputType) {
            // A password is never mirrored back from the TV.
            if (data instanceof AppCache && inputType != RemoteControl.InputType.Password) {
                String text = ((AppCache) data).getCachedKeyBoardParams().getKeyString();
                if (text != null && !text.equals(mEditText.getText().toString())) {
                    mEditText.setText(text);
                    mEditText.setSelection(text.length());
                }
            }
        }

        @Override
        public void hideRcKeypad() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        mEditText = (RCEditText) findViewById(R.id.rc_edit_text);
        setInputType("password".equals(getIntent().getStringExtra(INPUT_TYPE)));
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendText(view.getText().toString());
                    finish();
                    return true;
                }
                return false;
            }
        });
        // A TV that keeps its field in step with the phone's gets the text as it is typed; a password only
        // when done.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (!mPassword && DMRProvider.getInstance().isSyncSupported(IME_SYNCED_SUPPORT)) {
                    sendText(text.toString());
                }
            }
        });
        // Back closes this keyboard and leaves the TV's field as it is.
        mEditText.setOnBackPressedListener(new RCEditText.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                finish();
                return true;
            }
        });
        textInput = mTextInput;
    }

    private void setInputType(boolean password) {
        mPassword = password;
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_NORMAL));
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * The text goes to the TV's field whole; the TV then ends its input.
     */
    private void sendText(String text) {
        Device device = deviceManager.getConnectedDevice();
        if (device != null && device.hasProvider(RemoteProvider.class)) {
            Log.d(TAG, "sendText length " + text.length());
            device.getProvider(RemoteProvider.class).sendData(text);
        }
    }

    @Override
    protected void onDestroy() {
        if (textInput == mTextInput) {
            textInput = null;
        }
        mTextInputActivity.set(false);
        super.onDestroy();
    }
}
