/*
 * Eight-box PIN entry: a hidden-cursor EditText takes the typing, and after every change a
 * TextWatcher uppercases the text, stores it in content, reports to an optional
 * InputCompleteListener whether eight or more characters are present, and copies each character
 * into its own box. Nothing here shortens the text, so characters past the eighth are kept in
 * content but not shown.
 */
package com.torberel.sc.avacar.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.sc.avacar.R;

public class PinTextView extends RelativeLayout{

    private TextView[] pinViews;
    private EditText inputEditText;
    private String content;
    private InputCompleteListener inputCompleteListener;

    /**
     * Must equal the number of box ids bound in the constructor.
     */
    private static int pinLength = 8;

    public PinTextView(Context context) {
        this(context, null);
    }
    public PinTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PinTextView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_pin_code, this);
        pinViews = new TextView[pinLength];
        pinViews[0] = (TextView) findViewById(R.id.pin_1);
        pinViews[1] = (TextView) findViewById(R.id.pin_2);
        pinViews[2] = (TextView) findViewById(R.id.pin_3);
        pinViews[3] = (TextView) findViewById(R.id.pin_4);
        pinViews[4] = (TextView) findViewById(R.id.pin_5);
        pinViews[5] = (TextView) findViewById(R.id.pin_6);
        pinViews[6] = (TextView) findViewById(R.id.pin_7);
        pinViews[7] = (TextView) findViewById(R.id.pin_8);
        inputEditText = (EditText) findViewById(R.id.et_inputPin);
        inputEditText.setCursorVisible(false);
        addTextWatcher();
    }

    private void addTextWatcher() {
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 1、获取TextView中的内容
                // 2、判断长度是否已满
                // 4、在循环中，为每个小TextView填空
                content = inputEditText.getText().toString().toUpperCase();
                // Called on every change, not just on crossing the limit: typing the seventh,
                // eighth and ninth characters gives incomplete, complete, complete.
                if(content.length() >= pinLength) {
                    if (inputCompleteListener != null)
                        inputCompleteListener.onInputComplete();
                } else {
                    if (inputCompleteListener != null)
                        inputCompleteListener.onInputIncomplete();
                }

                // Example: with "ab3" the first three boxes show A, B and 3 and the other five are
                // blanked.
                for (int i = 0; i < pinLength; i++) {
                    if (i < content.length()) {
                        pinViews[i].setText(String.valueOf(content.charAt(i)) );
                    } else {
                        pinViews[i].setText("");
                    }
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    /**
     * 外部获取 PinTextView 的 EditText 输入的内容 供外部判断和读取
     */
    public String getEditContent(){
        // Null until the first edit; otherwise the uppercased text, which may be longer than
        // eight.
        return content;
    }


    /**
     * Receives the result of the length check after each edit; set it with
     * setInputCompleteListener.
     */
    public interface InputCompleteListener {
        void onInputComplete();
        void onInputIncomplete();

    }
}
