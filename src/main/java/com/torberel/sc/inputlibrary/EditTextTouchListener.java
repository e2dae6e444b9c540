/*
 * Sends a finger-up on an EditText to a shared KeyboardUtil. When no field holds the keyboard, or
 * a different field holds it, the custom keyboard is attached to this one; when this field already
 * holds it, only the system keyboard is suppressed again. The listener returns false, so the
 * EditText still handles the touch itself.
 */
package com.torberel.sc.inputlibrary;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;

public class EditTextTouchListener implements OnTouchListener
{
    
    private KeyboardUtil keyboardUtil;
    private int          keyboardType;
    private int          scrollOffset;
    
    public EditTextTouchListener(KeyboardUtil util, int type, int scroll)
    {
        this.keyboardUtil = util;
        this.keyboardType = type;
        this.scrollOffset = scroll;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Acting only on ACTION_UP gives one attach per tap rather than one per down or move
        // event.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (keyboardUtil != null && keyboardUtil.getCurrentEditText() != null && v != keyboardUtil.getCurrentEditText())
            {
                if (keyboardUtil != null)
                {
                    // The cast means this listener may only be set on EditText views.
                    keyboardUtil.attachKeyboard((EditText)v, keyboardType, scrollOffset);
                }
            }
            else if (keyboardUtil != null && keyboardUtil.getCurrentEditText() == null)
            {
                keyboardUtil.attachKeyboard((EditText)v, keyboardType, scrollOffset);
            }
            else if (keyboardUtil != null)
            {
            	keyboardUtil.suppressSystemKeyboard((EditText)v);
            }
        }
        // Returning false lets the EditText keep its own focus and cursor handling for the touch.
        return false;
    }
    
}
