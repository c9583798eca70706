package com.ximalaya.ting.android.xmpointtrace;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820586;

        private string() {
        }
    }
}
