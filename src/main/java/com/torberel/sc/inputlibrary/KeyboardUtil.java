/*
 * Shows an in-layout keyboard panel in place of the system soft keyboard and writes its key
 * presses into the EditText it is attached to. attachKeyboard is the entry point. It stores the
 * requested type in a static field and hides the system IME. If the IME was showing, it waits 400
 * ms; then it makes the panel visible, builds the Keyboard for that type and can queue a scroll.
 * keyboardActionListener edits the target's Editable, switches layouts by calling attachKeyboard
 * again and reports done or next through EditTextKeyActionHolder. The static Keyboard fields let
 * VehicleKeyBoardView tell which layout it is drawing.
 */
package com.torberel.sc.inputlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.torberel.sc.avacar.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class KeyboardUtil
{
    /**
     * The field that keys write into. suppressSystemKeyboard and showKeyboardFor set it, and
     * closeKeyboard sets it back to null.
     */
    private EditText        targetEditText;
    /**
     * The inflated panel that holds both keyboard views. showKeyboardFor and closeKeyboard toggle
     * its visibility.
     */
    private View            keyboardPanel;
    /**
     * Refers to the same view as keyboardPanel, assigned in inflateInto; hideKeyboardView hides it
     * through this reference.
     */
    private View            panelLayout;
    /**
     * While this is null, bindKeyboardView looks up keyboard views through the activity.
     */
    private View            containerView;
    /**
     * The host layout passed to the constructor. Its next global layout pass starts the delayed
     * scroll.
     */
    private View            anchorView;
    /**
     * Whichever of the two keyboard views bindKeyboardView last looked up. Every
     * createKeyboardForType call binds it again.
     */
    private VehicleKeyBoardView   keyboardView;
    EditTextKeyActionHolder editActionListener;
    private Activity        activity;
    private ScrollView      scrollView;
    
    private Handler         scrollHandler;
    private Handler         delayHandler;
    private int             screenWidth;
    
    private KeyboardUtil    self;
    
    /**
     * When keyboardType is 9, primaryCode indexes this array, so province key code 0 inserts the
     * first entry.
     */
    private String[]        provinceNames;
    /**
     * When keyboardType is 10, primaryCode indexes this array: codes 0 to 9 give the digits, code
     * 10 gives "Q" and code 35 gives "M".
     */
    private String[]        alphaNumericChars;
    
    /**
     * These fields are static so that VehicleKeyBoardView can compare the active keyboard against
     * them by reference. Types 1 to 5 and 8 all store their keyboard in mainKeyboard, and each
     * build replaces the old instance.
     */
    public static Keyboard  mainKeyboard;
    public static Keyboard  alphaKeyboard;
    public static Keyboard  symbolKeyboard;
    public static Keyboard  provinceKeyboard;
    public static Keyboard  abc123Keyboard;
    /**
     * Static, so all KeyboardUtil instances share it; attachKeyboard writes it and the key
     * listener reads it.
     */
    public static int       keyboardType = 1; // 1：主输入有确定 2：主输入是完成 3：主输入是. 4：主输入是x 5：主输入是下一项
                                             // 6：abc输入法 7：标点输入法 8：数字输入框,没有下一项 9：中文简称 10：字母+数字键
                                             
    public static Keyboard  currentKeyboard;
    /**
     * True while alphaKeyboard shows upper-case letters. toggleCase flips it, and every layout
     * switch in onKey clears it.
     */
    public boolean          shifted      = false;
    public boolean          visible      = false;
    
    private Context         context;
    /**
     * Called with 1 when the panel opens and with 2 when it closes.
     */
    VisibilityListener      visibilityListener;
    /**
     * The y position the ScrollView scrolls to. A negative value passed to attachKeyboard means no
     * scroll is queued.
     */
    private int             scrollOffset = 0;
    
    /**
     * The context must be an Activity because it is cast to one. The panel is inflated and added
     * to layout here but stays hidden until attachKeyboard runs.
     */
    public KeyboardUtil(Context context, ViewGroup layout, ScrollView scrollView)
    {
        this.context = context;
        activity = (Activity)this.context;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        inflateInto(layout);
        initScrollHandler(layout, scrollView);
        self = this;
        provinceNames = new String[] { "京", "津", "渝", "沪", "冀", "晋", "辽", "吉", "黑", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "琼", "川", "贵", "云", "陕", "甘", "青", "蒙", "桂", "宁", "新", "藏", "使", "领", "警", "学", "港", "澳" };
        alphaNumericChars = new String[] { "0","1","2","3","4","5","6","7","8","9","Q","W","E","R","T","Y","U","I","O","P","A","S","D","F","G","H","J","K","L","Z","X","C","V","B","N","M" };
    }
    
    /**
     * inflateInto calls this with the newly inflated panel before adding the panel to the host
     * layout.
     */
    public void configureLayout(LinearLayout layout)
    {
    }
    
    private void inflateInto(ViewGroup layout)
    {
        keyboardPanel = LayoutInflater.from(context).inflate(R.layout.avacar_vehicle_input, null);
        keyboardPanel.setVisibility(View.GONE);
        keyboardPanel.setBackgroundColor(activity.getResources().getColor(R.color.product_list_bac));
        // The cast requires the root view of the panel layout to be a LinearLayout.
        configureLayout((LinearLayout)keyboardPanel);
        panelLayout = keyboardPanel;
        // A LinearLayout host gets the panel appended at the end, and a RelativeLayout host gets
        // it pinned to the bottom. Any other ViewGroup type does not get the panel added.
        if (layout instanceof LinearLayout)
        {
            layout.addView(keyboardPanel);
        }
        else if (layout instanceof RelativeLayout)
        {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(keyboardPanel, params);
        }
        if (keyboardPanel != null && keyboardPanel.getVisibility() == View.VISIBLE)
        {
            Log.d("KeyboardUtil", "visible");
        }
    }
    
    /**
     * 隐藏系统软键盘，并禁止获取焦点时弹出系统软键盘
     * 
     * @param editText 目标输入框
     * @return 是否隐藏了系统软键盘
     */
    public boolean suppressSystemKeyboard(EditText editText)
    {
        // Records the field as the target even when no panel is shown, which is how the third
        // branch of EditTextTouchListener keeps the current target.
        this.targetEditText = editText;
        boolean flag = false;
        InputMethodManager imm = (InputMethodManager)context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        
        if (imm.isActive())
        {
            // flag becomes true only when the IME was active and hideSoftInputFromWindow reports
            // that it hid something. attachKeyboard uses this to wait before showing the panel.
            flag = imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏系统软键盘
        }
        String methodName = null;
        // Chooses the EditText method that stops focus from opening the IME. Below API 14 no
        // method is chosen, and the field gets TYPE_NULL input instead.
        if (Build.VERSION.SDK_INT >= 16)
            methodName = "setShowSoftInputOnFocus"; // 4.1 API 16
        else if (Build.VERSION.SDK_INT >= 14)
            methodName = "setSoftInputShownOnFocus"; // 4.0 API 14
            
        if (methodName == null)
            editText.setInputType(InputType.TYPE_NULL);
        else
        {
            try
            {
                // The method is found by reflection. If it is missing, the field falls back to
                // TYPE_NULL; any other failure only prints the stack trace and leaves the field
                // unchanged.
                Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            }
            catch (NoSuchMethodException e)
            {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
        return flag;
    }
    
    public void hideSystemKeyboard()
    {
        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Uses the panel's window token, so a target field is not needed.
        inputMethodManager.hideSoftInputFromWindow(keyboardPanel.getWindowToken(), 0);
    }
    
    public void dismissKeyboard()
    {
        // Hides the system IME first and then the custom panel.
        hideSystemKeyboard();
        closeKeyboard();
    }
    
    /**
     * The handler does the delayed scroll. A message scrolls only if its what still matches the
     * current target's id, so a scroll queued for a field that has lost the keyboard is dropped.
     */
    @SuppressLint("HandlerLeak")
    private void initScrollHandler(View layout, ScrollView scrollView)
    {
        this.scrollView = scrollView;
        this.anchorView = layout;
        scrollHandler = new Handler()
        {
            
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (targetEditText != null && msg.what == targetEditText.getId() && KeyboardUtil.this.scrollView != null)
                {
                    KeyboardUtil.this.scrollView.smoothScrollTo(0, scrollOffset);
                }
            }
            
        };
        
    }
    
    /**
     * 在view布局之后滚动到未显示部分
     * 
     * @param editText
     */
    private void scrollWhenLaidOut(final EditText editText, int scrollOffset)
    {
        // The value stored here is the one the handler reads when the delayed message arrives.
        this.scrollOffset = scrollOffset;
        // Waits for the next layout pass after the panel becomes visible, then posts the scroll
        // 500 ms later. The listener removes itself, so it fires once per attach.
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
        {
            
            @Override
            public void onGlobalLayout()
            {
                Message msg = new Message();
                msg.what = editText.getId();
                scrollHandler.sendMessageDelayed(msg, 500);
                anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
    
    /**
     * Switches alphaKeyboard between cases in place by changing each letter key's label and first
     * code. ASCII upper and lower case differ by 32, so 'a' (97) becomes 'A' (65). Keys without
     * labels and non-letter keys stay the same. alphaKeyboard must already be built by type 6, and
     * callers set it on the view again so it redraws.
     */
    private void toggleCase()
    {
        List<Key> keylist = alphaKeyboard.getKeys();
        if (shifted)
        {// 大写切换小写
            shifted = false;
            for (Key key : keylist)
            {
                if (key.label != null && isLetter(key.label.toString()))
                {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                }
            }
        }
        else
        {// 小写切换大写
            shifted = true;
            for (Key key : keylist)
            {
                if (key.label != null && isLetter(key.label.toString()))
                {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
        
    }
    

    /**
     * 绘制虚拟键盘
     */
    public void showKeyboardView()
    {
        if (keyboardView != null)
        {
            // Hides the old view first because types 1–5 and 8 use keyboard_view while the other
            // types use keyboard_view_abc_sym; without this, both views could stay visible.
            keyboardView.setVisibility(View.GONE);
        }
        createKeyboardForType();
        visible = true;
        keyboardView.setVisibility(View.VISIBLE);
    }
    
    /**
     * One listener is shared by both keyboard views, and every callback works on targetEditText.
     */
    private KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener()
    {
        @Override
        public void swipeUp()
        {
        }
        
        @Override
        public void swipeRight()
        {
        }
        
        @Override
        public void swipeLeft()
        {
        }
        
        @Override
        public void swipeDown()
        {
        }
        
        /**
         * 在光标处插入文本
         */
        @Override
        public void onText(CharSequence text)
        {
            if (targetEditText != null)
            {
                Editable editable = targetEditText.getText();
                int start = targetEditText.getSelectionStart();
                int end = targetEditText.getSelectionEnd();
                // Rebuilds the whole text with the new string at the selection start, then places
                // the cursor one past start. For example, "AB" with the cursor at 1 and text "X"
                // becomes "AXB" with the cursor at 2.
                String lastString = editable.subSequence(0, start) + text.toString() + editable.subSequence(start, editable.length());
                
                targetEditText.setText(lastString);
                Selection.setSelection(targetEditText.getText(), start + 1);
            }
        }
        
        @Override
        public void onRelease(int primaryCode)
        {
            // Turns the preview popup back on after the -1 key is released, except on the type 8
            // layout.
            if (keyboardType != 8)
            {
                if (primaryCode == -1)
                {// 锁定键
                    keyboardView.setPreviewEnabled(true);
                }
            }
        }
        
        @Override
        public void onPress(int primaryCode)
        {
            // On the fixed layouts (1–5, 8, 9, 10) the preview is always off. On types 6 and 7 it
            // is off for shift, delete, layout-switch and space keys, so the popup appears only
            // for character keys.
            if (keyboardType == 8 || keyboardType == 1 || keyboardType == 3 || keyboardType == 2 || keyboardType == 5 || keyboardType == 4 || keyboardType == 9
                    || keyboardType == 10)
            {
                keyboardView.setPreviewEnabled(false);
            }
            else if (primaryCode == -1 || primaryCode == -5 || primaryCode == 123123 || primaryCode == 456456 || primaryCode == 789789 || primaryCode == 32)
            {
                keyboardView.setPreviewEnabled(false);
            }
            else
            {
                keyboardView.setPreviewEnabled(true);
            }
        }
        
        @Override
        public void onKey(int primaryCode, int[] keyCodes)
        {
            // Reads the target before checking the key code, so a field must be attached whenever
            // a key fires.
            Editable editable = targetEditText.getText();
            int start = targetEditText.getSelectionStart();
            // The -3 key closes the panel and passes -3 to the action listener as its rightType.
            if (primaryCode == -3)
            {
                closeKeyboard();
                if (editActionListener != null)
                {
                    editActionListener.onKeyAction(primaryCode, targetEditText);
                }
            }
            else if (primaryCode == Keyboard.KEYCODE_DELETE)
            {
                if (editable != null && editable.length() > 0)
                {
                    if (start > 0)
                    {
                        editable.delete(start - 1, start);
                    }
                }
                if (editable.length() == 0 && shifted)
                {
                    toggleCase();
                    keyboardView.setKeyboard(alphaKeyboard);
                }
            }
            else if (primaryCode == Keyboard.KEYCODE_SHIFT)
            {
                // 键盘大小写的切换
                toggleCase();
                keyboardView.setKeyboard(alphaKeyboard);
            }
            else if (primaryCode == -4)
            {
                if (keyboardView.getRightType() == 4)
                {
                    closeKeyboard();
                    if (editActionListener != null)
                    {
                        editActionListener.onKeyAction(keyboardView.getRightType(), targetEditText);
                    }
                }
                else if (keyboardView.getRightType() == 5)
                {
                    if (editActionListener != null)
                    {
                        editActionListener.onKeyAction(keyboardView.getRightType(), targetEditText);
                    }
                }
            }
            else if (primaryCode == 123123)
            {// 字母键盘切换
                shifted = false;
                self.attachKeyboard(targetEditText, 1, -1);
            }
            else if (primaryCode == 456456)
            {// 标点键盘切换
                shifted = false;
                self.attachKeyboard(targetEditText, 6, -1);
            }
            else if (primaryCode == 333333)
            {// 中文简称键盘切换字母+数字键盘
                shifted = false;
                self.attachKeyboard(targetEditText, 10, -1);
            }
            else if (primaryCode == 789789)
            {// 字母+数字键盘切换中文简称键盘
                shifted = false;
                self.attachKeyboard(targetEditText, 9, -1);
            }
            else if (primaryCode == 741741)
            {// 切换到字母键盘
                self.attachKeyboard(targetEditText, 6, -1);
            }
            else if (primaryCode == 66)
            {// 标点键盘切换字母键盘
                self.attachKeyboard(targetEditText, 6, -1);
            }
            else
            {// 字母数字加入
                // 限制为最多7位
                if (editable.length() <= 6)
                {
                    if (keyboardType == 10)
                    {
                        editable.insert(start, alphaNumericChars[primaryCode]);
                    }
                    else if (keyboardType == 9)
                    {
                        editable.insert(start, provinceNames[primaryCode]);
                        // The insert just added text, so this always switches straight to the
                        // letter-and-digit layout after a province is entered.
                        if (editable.length() > 0)
                        {
                            shifted = false;
                            self.attachKeyboard(targetEditText, 10, -1);
                        }
                    }
                    else
                    {
                        // Other types insert the key code as a character, so code 49 inserts "1".
                        editable.insert(start, Character.toString((char)primaryCode));
                    }
                    
                }
            }
        }
    };
    
    /**
     * Each call creates a new Keyboard from XML for the current type and binds the matching view.
     * Type 6 clears shifted because the new keyboard does not carry toggleCase's edits. A type
     * outside 1–10 builds nothing and leaves the previous keyboard on the view.
     */
    private void createKeyboardForType()
    {
        if (keyboardType == 1)
        {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            mainKeyboard = new Keyboard(context, R.xml.symbols);
            applyKeyboard(mainKeyboard);
        }
        else if (keyboardType == 2)
        {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            mainKeyboard = new Keyboard(context, R.xml.symbols_finish);
            applyKeyboard(mainKeyboard);
        }
        else if (keyboardType == 3)
        {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            mainKeyboard = new Keyboard(context, R.xml.symbols_point);
            applyKeyboard(mainKeyboard);
        }
        else if (keyboardType == 4)
        {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            mainKeyboard = new Keyboard(context, R.xml.symbols_x);
            applyKeyboard(mainKeyboard);
        }
        else if (keyboardType == 5)
        {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            mainKeyboard = new Keyboard(context, R.xml.symbols_next);
            applyKeyboard(mainKeyboard);
        }
        else if (keyboardType == 6)
        {
            bindKeyboardView(R.id.keyboard_view_abc_sym);
            keyboardView.setPreviewEnabled(true);
            alphaKeyboard = new Keyboard(context, R.xml.symbols_abc);
            shifted = false;
            applyKeyboard(alphaKeyboard);
        }
        else if (keyboardType == 7)
        {
            bindKeyboardView(R.id.keyboard_view_abc_sym);
            keyboardView.setPreviewEnabled(true);
            symbolKeyboard = new Keyboard(context, R.xml.symbols_symbol);
            applyKeyboard(symbolKeyboard);
        }
        else if (keyboardType == 8)
        {// 数字
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            mainKeyboard = new Keyboard(context, R.xml.symbols_num_abc);
            applyKeyboard(mainKeyboard);
        }
        else if (keyboardType == 9)
        {// 省份简称
            bindKeyboardView(R.id.keyboard_view_abc_sym);
            keyboardView.setPreviewEnabled(false);
            provinceKeyboard = new Keyboard(context, R.xml.province_short);
            applyKeyboard(provinceKeyboard);
        }
        else if (keyboardType == 10)
        {// 字母+数字
            bindKeyboardView(R.id.keyboard_view_abc_sym);
            keyboardView.setPreviewEnabled(false);
            abc123Keyboard = new Keyboard(context, R.xml.symbols_abc_123);
            applyKeyboard(abc123Keyboard);
        }
        
    }
    
    private void applyKeyboard(Keyboard keyboard) {
        // Keeps currentKeyboard in step with the view so that onDraw in VehicleKeyBoardView
        // decorates the same layout.
        currentKeyboard = keyboard;
        keyboardView.setKeyboard(keyboard);
    } 
    
    public void closeKeyboard() {
        // Does nothing if the panel is already hidden. The listener is told before the target is
        // cleared, so it still receives the field.
        if (isKeyboardVisible()) {
            if (keyboardPanel != null) {
                keyboardPanel.setVisibility(View.GONE);
            }
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(2, targetEditText);

            }
            visible = false;
            hideKeyboardView();
            targetEditText = null;

        }
    }

    public void attachKeyboard(EditText editText, int keyboardtype, int scrollOffset) {
        // Skips the call when the same field already shows the same type. editText must not be
        // null because equals is called on it.
        if (!editText.equals(targetEditText) || !isKeyboardVisible() || KeyboardUtil.keyboardType != keyboardtype) {
            KeyboardUtil.keyboardType = keyboardtype;
            this.scrollOffset = scrollOffset;

            if (keyboardPanel != null && keyboardPanel.getVisibility() == View.VISIBLE) {
                Log.d("KeyboardUtil", "visible");
            }
            boolean hasSysIme = suppressSystemKeyboard(editText);
            if (hasSysIme) {
                delayHandler = new Handler();
                Runnable run = new Runnable() {

                    @Override
                    public void run() {
                        showKeyboardFor(editText);
                    }

                };
                // Waits 400 ms when the system IME was just hidden so that it is gone before the
                // panel appears.
                delayHandler.postDelayed(run, 400);
            } else {
                showKeyboardFor(editText);
            }
        }
    }

    private void showKeyboardFor(EditText editText) {
        // Sets the target before showing the panel, because the key listener and the scroll
        // handler both read it.
        this.targetEditText = editText;
        if (keyboardPanel != null) {
            keyboardPanel.setVisibility(View.VISIBLE);
        }
        showKeyboardView();
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(1, editText);
        }
        // A negative offset, such as the -1 used by layout switches, leaves the scroll position
        // unchanged.
        if (scrollOffset >= 0) {
            scrollWhenLaidOut(editText, scrollOffset);
        }
    }
    

    private void hideKeyboardView()
    {
        visible = false;
        if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE)
        {
            // The keyboard view becomes INVISIBLE while the panel that contains it becomes GONE.
            keyboardView.setVisibility(View.INVISIBLE);
        }
        if (panelLayout != null)
        {
            panelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The view found must be a VehicleKeyBoardView. Returning true for ACTION_MOVE consumes move
     * events, so the KeyboardView never receives them.
     */
    private void bindKeyboardView(int viewId){
        activity=(Activity) context;
        if(containerView!=null){
            keyboardView = (VehicleKeyBoardView) containerView.findViewById(viewId);
        }else{
            keyboardView = (VehicleKeyBoardView) activity.findViewById(viewId);
        }
        keyboardView.setEnabled(true);
        keyboardView.setOnKeyboardActionListener(keyboardActionListener);
        keyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_MOVE){
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * rightType is -3 for the close key, or 4 or 5 from the right-hand key on the main layout.
     */
    public interface EditTextKeyActionHolder
    {
        public void onKeyAction(int rightType, EditText text);
    }
    
    public static Keyboard getCurrentKeyboard()
    {
        return currentKeyboard;
    }
    
    /**
     * visibility is 1 when the panel opens and 2 when it closes.
     */
    public interface VisibilityListener
    {
        public void onVisibilityChanged(int visibility, EditText text);
    }
    
    private boolean isLetter(String letter)
    {
        String letters = "abcdefghijklmnopqrstuvwxyz";
        // Checks whether the lower-cased label appears in the alphabet string, so a single letter
        // passes and so does a run such as "de", while "12" fails.
        return letters.indexOf(letter.toLowerCase()) > -1;
    }
    
    public boolean isKeyboardVisible()
    {
        return visible;
    }
    
    public EditText getCurrentEditText()
    {
        return targetEditText;
    }
    
    public void setEditActionListener(EditTextKeyActionHolder listener)
    {
        this.editActionListener = listener;
    }
    
    public void setVisibilityListener(VisibilityListener listener)
    {
        this.visibilityListener = listener;
    }
}
