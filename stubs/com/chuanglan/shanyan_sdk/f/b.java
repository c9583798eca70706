/*
 * Stand-in for the carrier one-key SDK's auth-page settings (Chuanglan shanyan's ShanYanUIConfig,
 * obfuscated f.b) and its builder (ShanYanUIConfig.Builder, obfuscated b.a_2, whose a() is build()).
 * The builder takes every setter the app calls under its obfuscated name; the stand-in page
 * (view.ShanYanOneKeyActivity) stacks its views, so the offsets, widths, heights and slogan settings
 * are taken and not used.
 */
package com.chuanglan.shanyan_sdk.f;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.a_2.ShanYanCustomInterface;

public final class b {
    public boolean fullScreen;
    public int navColor = Color.WHITE;
    public String navText = "";
    public Drawable background;
    public Drawable logo;
    public boolean logoHidden;
    public int numberColor = Color.BLACK;
    public int numberSize = 18;
    public boolean numberBold;
    public String loginText = "本机号码一键登录";
    public int loginTextColor = Color.WHITE;
    public int loginTextSize = 16;
    public Drawable loginBackground;
    public final String[] privacyNames = new String[3];
    public final String[] privacyUrls = new String[3];
    public int privacyBaseColor = Color.GRAY;
    public int privacyLinkColor = Color.BLUE;
    public int privacyTextSize = 12;
    public boolean privacyChecked;
    public String privacyPrefix = "";
    public final String[] privacySeparators = {"", "", "", ""};
    public Drawable uncheckedImage;
    public Drawable checkedImage;
    public View customView;
    public boolean customViewFinishes;
    public ShanYanCustomInterface customViewListener;
    public String privacyToast = "请勾选协议";

    /**
     * Besides the offsets, sizes and slogan settings, this builder also drops the check-box
     * margins, the horizontal-centre flag and the toast-hidden flag, which the SDK's own setters
     * apply; so the page here always shows the privacy toast when login is tapped with the box
     * unticked.
     */
    public static final class a_2 {
        private final b c = new b();

        /** setFullScreen */
        public a_2 a(boolean fullScreen) { c.fullScreen = fullScreen; return this; }
        /** setNavColor */
        public a_2 a(int color) { c.navColor = color; return this; }
        /** setNavText */
        public a_2 a(String text) { c.navText = text; return this; }
        /** setAuthBGImgPath */
        public a_2 a(Drawable background) { c.background = background; return this; }
        /** setLogoImgPath */
        public a_2 b(Drawable logo) { c.logo = logo; return this; }
        /** setLogoWidth */
        public a_2 b(int width) { return this; }
        /** setLogoHeight */
        public a_2 c(int height) { return this; }
        /** setLogoOffsetY */
        public a_2 d(int offsetY) { return this; }
        /** setLogoHidden */
        public a_2 b(boolean hidden) { c.logoHidden = hidden; return this; }
        /** setNumberColor */
        public a_2 e(int color) { c.numberColor = color; return this; }
        /** setNumFieldOffsetY */
        public a_2 f(int offsetY) { return this; }
        /** setNumberSize */
        public a_2 g(int size) { c.numberSize = size; return this; }
        /** setNumberBold */
        public a_2 d(boolean bold) { c.numberBold = bold; return this; }
        /** setLogBtnText */
        public a_2 b(String text) { c.loginText = text; return this; }
        /** setLogBtnTextColor */
        public a_2 j(int color) { c.loginTextColor = color; return this; }
        /** setLogBtnImgPath */
        public a_2 c(Drawable background) { c.loginBackground = background; return this; }
        /** setLogBtnOffsetY */
        public a_2 i(int offsetY) { return this; }
        /** setLogBtnTextSize */
        public a_2 h(int size) { c.loginTextSize = size; return this; }
        /** setLogBtnWidth */
        public a_2 k(int width) { return this; }
        /** setLogBtnHeight */
        public a_2 l(int height) { return this; }
        /** setAppPrivacyOne */
        public a_2 a(String name, String url) { return privacy(0, name, url); }
        /** setAppPrivacyTwo */
        public a_2 b(String name, String url) { return privacy(1, name, url); }
        /** setAppPrivacyThree */
        public a_2 c(String name, String url) { return privacy(2, name, url); }
        /** setAppPrivacyColor */
        public a_2 a(int baseColor, int linkColor) { c.privacyBaseColor = baseColor; c.privacyLinkColor = linkColor; return this; }
        /** setPrivacyOffsetBottomY */
        public a_2 n(int offsetY) { return this; }
        /** setPrivacyState: whether the privacy box starts ticked */
        public a_2 e(boolean checked) { c.privacyChecked = checked; return this; }
        /** setSloganTextColor */
        public a_2 q(int color) { return this; }
        /** setSloganHidden */
        public a_2 g(boolean hidden) { return this; }
        /** setSloganTextSize */
        public a_2 p(int size) { return this; }
        /** setSloganOffsetY */
        public a_2 o(int offsetY) { return this; }
        /** setShanYanSloganHidden */
        public a_2 f(boolean hidden) { return this; }
        /** setPrivacyText(prefix, and1, and2, and3, suffix) */
        public a_2 a(String prefix, String and1, String and2, String and3, String suffix) {
            c.privacyPrefix = prefix;
            c.privacySeparators[0] = and1;
            c.privacySeparators[1] = and2;
            c.privacySeparators[2] = and3;
            c.privacySeparators[3] = suffix;
            return this;
        }
        /** setCheckBoxMargin */
        public a_2 a(int left, int top, int right, int bottom) { return this; }
        /** setPrivacyTextSize */
        public a_2 m(int size) { c.privacyTextSize = size; return this; }
        /** setPrivacyGravityHorizontalCenter */
        public a_2 c(boolean center) { return this; }
        /** setUncheckedImgPath */
        public a_2 d(Drawable image) { c.uncheckedImage = image; return this; }
        /** setCheckedImgPath */
        public a_2 e(Drawable image) { c.checkedImage = image; return this; }
        /** addCustomView(view, finishes the page on a tap, margins, listener) */
        public a_2 a(View view, boolean finishes, int left, int top, int right, int bottom, ShanYanCustomInterface listener) {
            // Only one custom view is held, so a second call replaces the first, where the SDK's
            // addCustomView adds every view it is given; the four margins are dropped too.
            c.customView = view;
            c.customViewFinishes = finishes;
            c.customViewListener = listener;
            return this;
        }
        /** setPrivacyCustomToastHidden */
        public a_2 h(boolean hidden) { return this; }
        /** setPrivacyCustomToastText: shown when the login button is tapped with the box unticked */
        public a_2 c(String text) { c.privacyToast = text; return this; }
        /** build */
        public b a() { return c; }

        private a_2 privacy(int index, String name, String url) {
            c.privacyNames[index] = name;
            c.privacyUrls[index] = url;
            return this;
        }
    }
}
