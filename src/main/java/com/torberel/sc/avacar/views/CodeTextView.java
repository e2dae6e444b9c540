/*
 * A four-box code entry: one hidden-cursor EditText receives the typing, and a TextWatcher copies
 * each character into its own TextView box after every change. Input longer than codeLength is cut
 * back and written into the EditText, which fires the watcher again with the shortened text, so
 * the boxes are filled on that second pass. The latest text is kept in content for getEditContent,
 * and clearText empties it through the same watcher.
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

public class CodeTextView extends RelativeLayout{
     
    private TextView[] codeViews;
    private EditText inputEditText;
    private String content;

    /**
     * Shared by all instances and must equal the number of box ids bound in the constructor;
     * getMAX exposes it.
     */
    private static int codeLength = 4;
    public static int getMAX() { return codeLength; }
 
    public CodeTextView(Context context) {
        this(context, null);
    }
 
    public CodeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    public CodeTextView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_graphic_code, this);
        this.codeViews = new TextView[codeLength];
        this.codeViews[0] = (TextView) this.findViewById(R.id.code_1);
        this.codeViews[1] = (TextView) this.findViewById(R.id.code_2);
        this.codeViews[2] = (TextView) this.findViewById(R.id.code_3);
        this.codeViews[3] = (TextView) this.findViewById(R.id.code_4);
        this.inputEditText = (EditText) this.findViewById(R.id.et_inputPin);
        this.inputEditText.setCursorVisible(false);
        this.addTextWatcher();
    }
 
    private void addTextWatcher() {
        this.inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 1、获取TextView中的内容
                // 2、判断长度是否超出最大位数
                // 4、在循环中，为每个小TextView填空
                content = CodeTextView.this.inputEditText.getText().toString();
                // Typing a fifth character into "1234" gives "12345"; it is cut to "1234" and
                // setText reruns this method, which then takes the else branch.
                if (content.length() > codeLength) {
                    content = content.substring(0, codeLength);
                    CodeTextView.this.inputEditText.setText(content);
                } else {
                    for (int i = 0; i < codeLength; i++) {
                        if (i < content.length()) {
                            CodeTextView.this.codeViews[i].setText(String
                                    .valueOf(content.charAt(i)));
                        } else {
 
                            // Boxes past the current length are blanked so deletions show.
                            CodeTextView.this.codeViews[i].setText("");
                        }
                    }
                }
            }
        });
    }
 
    /**
     * 外部获取 CodeTextView 的 EditText 输入的内容 供外部判断和读取
     */
    public String getEditContent() {
        // Null until the first text change, since content is set only by the watcher.
        return content;
    }
 
    public void clearText() {
        inputEditText.setText("");
    }
}
