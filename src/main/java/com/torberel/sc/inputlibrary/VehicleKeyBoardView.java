/*
 * A KeyboardView that draws extra backgrounds, icons and labels on function keys after the
 * standard key drawing. It picks the decoration set by comparing KeyboardUtil's static current
 * keyboard with the static layout fields. While drawing mainKeyboard it also scans key codes to
 * set rightType, which KeyboardUtil reads when the -4 key is pressed. All drawing uses each key's
 * own x, y, width and height, so the decorations follow the XML layout.
 */
package com.torberel.sc.inputlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.torberel.sc.avacar.R;

public class VehicleKeyBoardView extends KeyboardView {

    // 键盘view
    private Context context;
    /**
     * onDraw refreshes this on every pass, and drawKeyLabel reads it.
     */
    private static Keyboard currentKeyboard;
    private float    density;
    /**
     * Stays 1 until a main layout containing one of the recognised right-hand keys has been drawn.
     */
    private int      rightType      = 1;
    private int      screenHeight;
 
    /**
     * The constructors that take an AttributeSet let the view be inflated from XML, which
     * KeyboardUtil relies on.
     */
    public VehicleKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        density = this.context.getResources().getDisplayMetrics().density;
    }

    public VehicleKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        density = this.context.getResources().getDisplayMetrics().density;
    }

    /**
     * onDraw 完成键盘中 功能图片绘制
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Draws the standard keys first so the decorations appear on top of them.
        super.onDraw(canvas);
        // KeyboardUtil.applyKeyboard must have run before the first draw, or this value is null.
        currentKeyboard = KeyboardUtil.getCurrentKeyboard();
        for (Key key : currentKeyboard.getKeys()) {
            // The branches are compared by reference. When currentKeyboard matches none of the
            // static fields, no extra drawing happens.
            if (currentKeyboard.equals(KeyboardUtil.mainKeyboard)) {
                updateRightType(key);
                drawKeyDecoration(key, canvas);
                continue;
            }
            if (currentKeyboard.equals(KeyboardUtil.alphaKeyboard)) {
                // 画字母键盘各种原型前景
                drawAbcKeys(key, canvas);
                continue;
            }
            if (currentKeyboard.equals(KeyboardUtil.symbolKeyboard)) {
             // 画符号键盘
                drawSymbolKeys(key, canvas);
                continue;
            }
            if (currentKeyboard.equals(KeyboardUtil.provinceKeyboard)) {
                // 画省份简称键盘
                drawProvinceKeys(key, canvas);
                continue;
            }
            if (currentKeyboard.equals(KeyboardUtil.abc123Keyboard)) {
                // 画字母+数字键盘
                drawNumericKeys(key, canvas);
                continue;
            }
            
        }
    }

    /**
     * 主键盘每个键修饰设置
     * @param key:当前处理按键
     * @param canvas:画布
     */
    private void drawKeyDecoration(Key key, Canvas canvas) {
        // On main layouts the delete key gets its icon. A -3 key without a label gets the pull
        // background, and drawKeyLabel then draws its own icon. The right-hand keys get the key2
        // background and their label.
        if (key.codes[0] == -5) {
            drawIconResource(R.drawable.btn_keyboard_key_num_delete, canvas, key);
        }
        if (key.codes[0] == -3 && key.label == null) {
            drawIconResource(R.drawable.btn_keyboard_key_pull, canvas, key);
            drawKeyLabel(canvas, key);
        }

        if (key.codes[0] == 0 || key.codes[0] == 741741 || key.codes[0] == 88 || (key.codes[0] == -4 && key.label != null) || key.codes[0] == 46) {
            drawIconResource(R.drawable.btn_keyboard_key2, canvas, key);
            drawKeyLabel(canvas, key);
        }

    }
    /**
    * 字母主键盘每个键修饰设置
    * @param key:当前处理按键
    * @param canvas:画布
    */
   private void drawAbcKeys(Key key, Canvas canvas) {
       // The letter layout decorates delete, shift, the two layout-switch codes and space; space
       // gets only a background.
       if (key.codes[0] == -5) {
           drawIconResource(R.drawable.btn_keyboard_key_delete, canvas, key);
           drawKeyLabel(canvas, key);
       }
       if (key.codes[0] == -1) {
           drawIconResource(R.drawable.btn_keyboard_key_shift, canvas, key);
           drawKeyLabel(canvas, key);
       }
       if (key.codes[0] == 123123 || key.codes[0] == 789789) {
           drawIconResource(R.drawable.btn_keyboard_key_123, canvas, key);
           drawKeyLabel(canvas, key);
       }
       if (key.codes[0] == 32) {
           drawIconResource(R.drawable.btn_keyboard_key_space, canvas, key);
       }
   }
   /**
    * 显示符号主键盘键修饰
    * @param key:当前处理按键
    * @param canvas:画布
    */
   private void drawSymbolKeys(Key key, Canvas canvas) {
       // The symbol layout decorates its two switch keys and delete, and these keys must have
       // labels for drawKeyLabel.
       if (key.codes[0] == 123123 || key.codes[0] == 456456) {
           drawIconResource(R.drawable.btn_keyboard_key_change, canvas, key);
           drawKeyLabel(canvas, key);
       }
       if (key.codes[0] == -5) {
           drawIconResource(R.drawable.btn_keyboard_key_delete, canvas, key);
       }
   }
   /**
    * 中国省份简称主键盘键修饰
    * @param key:当前处理按键
    * @param canvas:画布
    */
  private void drawProvinceKeys(Key key, Canvas canvas) {
      // The province layout decorates delete, shift and the 333333 switch to letters and digits.
      if (key.codes[0] == -5) {
          drawIconResource(R.drawable.btn_keyboard_key_delete, canvas, key);
          drawKeyLabel(canvas, key);
      }
      if (key.codes[0] == -1) {
          drawIconResource(R.drawable.btn_keyboard_key_shift, canvas, key);
          drawKeyLabel(canvas, key);
      }
      if (key.codes[0] == 333333) {
          drawIconResource(R.drawable.btn_keyboard_key_change, canvas, key);
          drawKeyLabel(canvas, key);
      }

  }
  /**
   * 字母+数字键盘键修饰
   * @param key:当前处理按键
   * @param canvas:画布
   */
 private void drawNumericKeys(Key key, Canvas canvas) {
     // The letter-and-digit layout decorates delete, shift and the 789789 switch back to
     // provinces.
     if (key.codes[0] == -5) {
         drawIconResource(R.drawable.btn_keyboard_key_delete, canvas, key);
         drawKeyLabel(canvas, key);
     }
     if (key.codes[0] == -1) {
         drawIconResource(R.drawable.btn_keyboard_key_shift, canvas, key);
         drawKeyLabel(canvas, key);
     }
     if (key.codes[0] == 789789) {
         drawIconResource(R.drawable.btn_keyboard_key_change, canvas, key);
         drawKeyLabel(canvas, key);
     }
 }

    /**
     * 图片绘制
     * @param resId：图片id
     * @param canvas：画布
     * @param key：当前处理按键
     */
    private void drawIconResource(int resId, Canvas canvas, Key key) {
        // Loads the drawable on every call. It copies the key's pressed state so the background
        // reacts to touches, except for code 0, which keeps the default state.
        Drawable icon = context.getResources().getDrawable(resId);
        int[] drawableState = key.getCurrentDrawableState();
        if (key.codes[0] != 0) {
            icon.setState(drawableState);
        }
        icon.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
        icon.draw(canvas);
    }

    /**
     * 控制右边键盘功能
     * @param key：根据具体按键，确定右边应该是什么类型输入法，确定，下一项，还是其它
     */
    private void updateRightType(Key key) {
        // onDraw calls this for each key, so the last matching key wins, and keys not listed leave
        // the value unchanged. For example, a -4 key labelled "下一项" gives 5.
        if (key.codes[0] == 0) {
            rightType = 1;
        } else if (key.codes[0] == 88) {
            rightType = 2;
        } else if (key.codes[0] == 46) {
            rightType = 3;
        } else if (key.codes[0] == -4 && "完成".equals(key.label)) {
            rightType = 4;
        } else if (key.codes[0] == -4 && "下一项".equals(key.label)) {
            rightType = 5;
        }
    }

    public int getRightType() {
        return rightType;
    }

    /**
     * 绘制当前按键的标识
     * @param canvas：画布
     * @param key：当前处理按键
     */
    private void drawKeyLabel(Canvas canvas, Key key) {
        Rect bounds = new Rect();
        Paint paint = new Paint();
        DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();
        // Scales a 20 px base by the smaller of width/480 and height/800. On a 1080×1920 screen
        // that is min(2.25, 2.4) = 2.25, giving 45 px. Key code 46 keeps the Paint default size.
        int textSize=Math.round(20*Math.min(displayMetrics.widthPixels/480f, displayMetrics.heightPixels/800f));
        paint.setTextAlign(Align.CENTER);
        if(key.codes[0]!=46)
        {
         paint.setTextSize(textSize);
        }
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        String labelString ;
        if (currentKeyboard.equals(KeyboardUtil.mainKeyboard)) {
            if (key.label != null) {
                paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                labelString = key.label.toString();
                // The baseline sits half the text height below the key's centre, which centres the
                // text vertically.
                canvas.drawText(labelString, (key.x + key.width / 2), (key.y + key.height / 2) + bounds.height() / 2, paint);
            } else {
                if (key.codes[0] == -3) {
                        // Places the icon in the middle tenth of the width (9/20 to 11/20) and
                        // from 3/8 to 5/8 of the height. For a key 200 px wide, that is x+90 to
                        // x+110. key.icon must be set for this code.
                        key.icon.setBounds(key.x + key.width * 9 / 20, key.y + key.height * 3 / 8, key.x + key.width * 11 / 20, key.y + key.height * 5 / 8);
                        key.icon.draw(canvas);
                }
                if (key.codes[0] == -5) {
                    // The delete icon covers 40–60% of the width and 32.8–67.2% of the height.
                    key.icon.setBounds(key.x + (int) (key.width * 0.400), key.y + (int) (key.height * 0.328), key.x + (int) (key.width * 0.600), key.y + (int) (key.height * 0.672));
                    key.icon.draw(canvas);
                }
            }
        } else if (currentKeyboard.equals(KeyboardUtil.alphaKeyboard)) {
            if (key.label != null) {
                paint.setColor(context.getResources().getColor(R.color.color_3c3c3c));
                paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                labelString = key.label.toString();
                canvas.drawText(labelString, (key.x + key.width / 2), (key.y + key.height / 2) + bounds.height() / 2, paint);
            }
        } else if (currentKeyboard.equals(KeyboardUtil.symbolKeyboard)) {
            paint.setColor(context.getResources().getColor(R.color.color_3c3c3c));
            // This branch does not check for a null label, so it relies on drawSymbolKeys calling
            // it only for labelled switch keys.
            paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
            labelString = key.label.toString();
            canvas.drawText(labelString, (key.x + key.width / 2), (key.y + key.height / 2) + bounds.height() / 2, paint);
        } else if (currentKeyboard.equals(KeyboardUtil.provinceKeyboard)) {
            if (key.label != null) {
                paint.setColor(context.getResources().getColor(R.color.color_3c3c3c));
                paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                labelString = key.label.toString();
                canvas.drawText(labelString, (key.x + key.width / 2), (key.y + key.height / 2) + bounds.height() / 2, paint);
            }
        } else if (currentKeyboard.equals(KeyboardUtil.abc123Keyboard)) {
            if (key.label != null) {
                paint.setColor(context.getResources().getColor(R.color.color_3c3c3c));
                paint.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);
                labelString = key.label.toString();
                canvas.drawText(labelString, (key.x + key.width / 2), (key.y + key.height / 2) + bounds.height() / 2, paint);
            }
        }
    }
}
