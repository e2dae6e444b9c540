package com.torberel.sc.inputlibrary;

import com.torberel.sc.avacar.R;

/**
 * The plate keyboard's resources, under the names the keyboard code uses.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class LayoutIds {
        public static final int avacar_vehicle_input = R.layout.avacar_vehicle_input;
    }

    public static final class ViewIds {
        public static final int keyboard_view = R.id.keyboard_view;
        public static final int keyboard_view_abc_sym = R.id.keyboard_view_abc_sym;
    }

    public static final class ColorIds {
        public static final int color_3c3c3c = R.color.color_3c3c3c;
        public static final int product_list_bac = R.color.product_list_bac;
    }

    public static final class KeyIds {
        public static final int btn_keyboard_key2 = R.drawable.btn_keyboard_key2;
        public static final int btn_keyboard_key_123 = R.drawable.btn_keyboard_key_123;
        public static final int btn_keyboard_key_change = R.drawable.btn_keyboard_key_change;
        public static final int btn_keyboard_key_delete = R.drawable.btn_keyboard_key_delete;
        public static final int btn_keyboard_key_num_delete = R.drawable.btn_keyboard_key_num_delete;
        public static final int btn_keyboard_key_pull = R.drawable.btn_keyboard_key_pull;
        public static final int btn_keyboard_key_shift = R.drawable.btn_keyboard_key_shift;
        public static final int btn_keyboard_key_space = R.drawable.btn_keyboard_key_space;
    }

    public static final class XmlIds {
        public static final int province_short = R.xml.province_short;
        public static final int symbols = R.xml.symbols;
        public static final int symbols_abc = R.xml.symbols_abc;
        public static final int symbols_abc_123 = R.xml.symbols_abc_123;
        public static final int symbols_finish = R.xml.symbols_finish;
        public static final int symbols_next = R.xml.symbols_next;
        public static final int symbols_num_abc = R.xml.symbols_num_abc;
        public static final int symbols_point = R.xml.symbols_point;
        public static final int symbols_symbol = R.xml.symbols_symbol;
        public static final int symbols_x = R.xml.symbols_x;
    }
}
