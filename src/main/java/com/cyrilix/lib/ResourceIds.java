/*
 * Republishes generated R identifiers for one layout, one drawable and three view ids as static
 * constants, grouped by resource kind in nested holder classes.
 */
package com.cyrilix.lib;

public final class ResourceIds {
    public final static class LayoutIds{
        public static final int rateLayoutId = R.layout.rate_lib_layout;
    }

    public final static class IconIds{
        public static final int rateIconId = R.drawable.icon;
    }

    public final static class RateButtonIds{
        public static final int laterButtonId = R.id.rateLaterBtn;
        public static final int neverButtonId = R.id.rateNeverBtn;
        public static final int okButtonId = R.id.rateOkBtn;
    }
}
