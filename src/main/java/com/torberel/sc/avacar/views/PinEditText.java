/*
 * EditText that pins the caret to the end of its text and drops touch-downs arriving too soon
 * after the last one.
 */
package com.torberel.sc.avacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PinEditText extends android.support.v7.widget.AppCompatEditText {

    private long lastTouchTime = 0;

    public PinEditText(Context context) {
        super(context);
    }
    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PinEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any tap or selection move is overridden so the caret sits after the last character.
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                long currMillis = System.currentTimeMillis();
                if(currMillis - lastTouchTime < 500){
                    // The time is updated even on dropped taps, so downs at 0, 300 and 700 ms
                    // leave only the first through, while one at 1300 ms passes.
                    lastTouchTime = currMillis;
                    return true;
                }
                lastTouchTime = currMillis;
        }
        return super.onTouchEvent(event);
    }
}
