package com.example.timepikerlibrary;

import com.torberel.sc.avacar.R;

/**
 * The picker's resources, under the names the picker code uses.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class LayoutIds {
        public static final int pickerview_options = R.layout.pickerview_options;
        public static final int pickerview_custom_options = R.layout.pickerview_custom_options;
    }

    public static final class ViewIds {
        public static final int btnSubmit = R.id.btnSubmit;
        public static final int btnCancel = R.id.btnCancel;
        public static final int tvTitle = R.id.tvTitle;
        public static final int rv_topbar = R.id.rv_topbar;
        public static final int optionspicker = R.id.optionspicker;
    }

    public static final class StringIds {
        public static final int pickerview_submit = R.string.pickerview_submit;
        public static final int pickerview_cancel = R.string.pickerview_cancel;
    }
}
