/*
 * Drives a custom plate keyboard by acting as the KeyboardView's listener and editing the
 * EditText's text directly at the cursor. The constructor shows the view at once, on the province
 * keys unless the field already holds text. Each key press looks up the pressed code's label on
 * the keyboard now shown and inserts it. Inserting while the province keys are up switches to the
 * letter and digit keys, and deleting down to an empty field switches back.
 */
package com.torberel.sc.avacar.util;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.torberel.sc.avacar.R;

/**
 * Plate-number keyboard on a given KeyboardView: the province keyboard while the plate is empty,
 * then letters and digits; at most 7 characters. Key codes are those of the plate keyboard XML
 * files: 333333 and 789789 switch the two keyboards, -5 deletes, -3 finishes.
 */
public class KeyboardHelper implements KeyboardView.OnKeyboardActionListener {

    private static final int MAX_LENGTH = 7;
    private final EditText editText;
    private final KeyboardView keyboardView;
    private final Keyboard provinceKeyboard;
    private final Keyboard charKeyboard;

    public KeyboardHelper(Context context, EditText editText, KeyboardView keyboardView) {
        this.editText = editText;
        this.keyboardView = keyboardView;
        provinceKeyboard = new Keyboard(context, R.xml.province_short);
        charKeyboard = new Keyboard(context, R.xml.symbols_abc_123);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setKeyboard(editText.length() == 0 ? provinceKeyboard : charKeyboard);
        keyboardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable editable = editText.getText();
        // getSelectionStart returns -1 when the field has no cursor; clamping sends such input to
        // the front.
        int start = Math.max(editText.getSelectionStart(), 0);
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (start > 0) {
                editable.delete(start - 1, start);
            }
            if (editable.length() == 0) {
                keyboardView.setKeyboard(provinceKeyboard);
            }
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            keyboardView.setVisibility(View.GONE);
        } else if (primaryCode == 333333) {
            keyboardView.setKeyboard(charKeyboard);
        } else if (primaryCode == 789789) {
            keyboardView.setKeyboard(provinceKeyboard);
        } else if (editable.length() < MAX_LENGTH) {
            CharSequence label = labelOf(primaryCode);
            // A code with no key on the current keyboard has no label and inserts nothing.
            if (label != null) {
                editable.insert(start, label);
                if (keyboardView.getKeyboard() == provinceKeyboard) {
                    keyboardView.setKeyboard(charKeyboard);
                }
            }
        }
    }

    private CharSequence labelOf(int code) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key.label;
            }
        }
        return null;
    }

    /**
     * The remaining callbacks are required by the listener interface and do nothing, so text keys
     * and swipes have no effect.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
