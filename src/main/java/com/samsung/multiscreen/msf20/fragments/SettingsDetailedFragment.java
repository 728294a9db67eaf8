/*
 * Shows the text of a raw resource chosen by a position number. Position 3 loads R.raw.tos,
 * position 4 loads R.raw.osl, and any other position loads nothing. newInstance stores the
 * position in both the arguments and a static field. onCreateView reads the argument and falls
 * back to the static value when it is missing.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SettingsDetailedFragment extends Fragment {
    private TextView settingsDetailedFragmentTextView;
    /**
     * Static fallback; an instance created by newInstance reads its position from its arguments.
     */
    private static int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_detailed_fragment, container, false);
        settingsDetailedFragmentTextView = (TextView) v.findViewById(R.id.settings_detailed_fragment_text_view);

        Bundle args = getArguments();
        // Without arguments, or without the key, the static value is used; e.g. an instance built
        // with the no-arg constructor after newInstance(4) still shows osl.
        readTextFile(args != null ? args.getInt("position", position) : position);
        return v;
    }

    private void readTextFile(int position) {
        StringBuffer buf = new StringBuffer();
        InputStream is = null;

        // Any other position leaves is null, so nothing is read and the text view keeps its layout
        // text.
        switch(position) {
            case 3: is = getResources().openRawResource(R.raw.tos);
                break;
            case 4: is = getResources().openRawResource(R.raw.osl);
                break;
            default: break;
        }

        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                String str;
                while ((str = reader.readLine()) != null) {
                    // Every line, the last one included, gets a "\n" because readLine drops line
                    // endings.
                    buf.append(str + "\n");
                }
            } catch (IOException e) {
                // On a read error the trace is printed and the text read up to that point is still
                // shown.
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) { is.close(); }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            settingsDetailedFragmentTextView.setText(buf.toString());
        }
    }

    public static SettingsDetailedFragment newInstance(int pos) {
        SettingsDetailedFragment frag = new SettingsDetailedFragment();
        position = pos;
        Bundle args = new Bundle();
        args.putInt("position", pos);
        frag.setArguments(args);
        return frag;
    }
}
