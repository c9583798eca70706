/*
 * Stand-in for the carrier one-key SDK's auth page (Chuanglan shanyan's ShanYanOneKeyActivity), shown
 * by a_2.openLoginAuth with the app's settings (f.b): the logo, the masked number, the login button,
 * the privacy box with the privacy text and its links (each opens CTCCPrivacyProtocolActivity), and
 * the app's custom view. The login button needs the box ticked (else the settings' toast) and then
 * asks the carrier for the token; back cancels (1011).
 */
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.a_2;
import com.chuanglan.shanyan_sdk.f.b;

public class ShanYanOneKeyActivity extends Activity {
    private boolean checked;
    private ImageView checkBox;
    private Button loginButton;

    /** The SDK's view ids, from the app's merged resources. */
    static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b config = a_2.a().uiConfig();
        if (config == null) {
            finish();
            return;
        }
        checked = config.privacyChecked;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setBackground(config.background);

        TextView nav = new TextView(this);
        nav.setId(id(this, "shanyan_view_navigationbar_back"));
        nav.setText("<  " + config.navText);
        nav.setBackgroundColor(config.navColor);
        nav.setOnClickListener(v -> onBackPressed());
        page.addView(nav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!config.logoHidden && config.logo != null) {
            ImageView logo = new ImageView(this);
            logo.setImageDrawable(config.logo);
            page.addView(logo);
        }
        TextView number = new TextView(this);
        number.setId(id(this, "shanyan_view_tv_per_code"));
        number.setText(a_2.a().maskedNumber());
        number.setTextColor(config.numberColor);
        number.setTextSize(config.numberSize);
        number.setTypeface(null, config.numberBold ? Typeface.BOLD : Typeface.NORMAL);
        page.addView(number);

        loginButton = new Button(this);
        loginButton.setId(id(this, "shanyan_view_bt_one_key_login"));
        loginButton.setText(config.loginText);
        loginButton.setTextColor(config.loginTextColor);
        loginButton.setTextSize(config.loginTextSize);
        if (config.loginBackground != null) {
            loginButton.setBackground(config.loginBackground);
        }
        loginButton.setOnClickListener(v -> onLogin(config));
        page.addView(loginButton);

        LinearLayout privacy = new LinearLayout(this);
        // With no checked or unchecked image set, the box shows nothing and takes no space, though
        // it still toggles on a tap; the SDK's page draws a default box instead.
        checkBox = new ImageView(this);
        checkBox.setId(id(this, "shanyan_view_privacy_checkbox"));
        checkBox.setOnClickListener(v -> {
            checked = !checked;
            showCheck(config);
            a_2.a().onAction(2, checked ? 1 : 0, checked ? "选中协议" : "未选中协议");
        });
        showCheck(config);
        privacy.addView(checkBox);
        TextView privacyText = new TextView(this);
        privacyText.setId(id(this, "shanyan_view_privacy_text"));
        privacyText.setTextSize(config.privacyTextSize);
        privacyText.setText(privacyText(config));
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.addView(privacyText);
        page.addView(privacy);

        if (config.customView != null) {
            if (config.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) config.customView.getParent()).removeView(config.customView);
            }
            if (config.customViewListener != null || config.customViewFinishes) {
                config.customView.setOnClickListener(v -> {
                    if (config.customViewListener != null) {
                        config.customViewListener.onClick(this, v);
                    }
                    if (config.customViewFinishes) {
                        finish();
                    }
                });
            }
            page.addView(config.customView);
        }
        setContentView(page);
        a_2.a().onPageShown(this);
    }

    private void showCheck(b config) {
        checkBox.setImageDrawable(checked ? config.checkedImage : config.uncheckedImage);
        checkBox.setContentDescription(checked ? "checked" : "unchecked");
    }

    private void onLogin(b config) {
        a_2.a().onAction(3, checked ? 1 : 0, "一键登录");
        if (!checked) {
            Toast.makeText(this, config.privacyToast, Toast.LENGTH_SHORT).show();
            return;
        }
        a_2.a().requestToken();
    }

    /** prefix, then each named document as a link, with the settings' separators. */
    private CharSequence privacyText(b config) {
        SpannableStringBuilder text = new SpannableStringBuilder(config.privacyPrefix);
        text.setSpan(new ForegroundColorSpan(config.privacyBaseColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the app's own three documents are linked here; the SDK's page also links the
        // carrier's service terms in the privacy text.
        for (int i = 0; i < 3; i++) {
            text.append(config.privacySeparators[i]);
            if (config.privacyNames[i] == null) {
                continue;
            }
            String name = config.privacyNames[i];
            String url = config.privacyUrls[i];
            int start = text.length();
            text.append("《").append(name).append("》");
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(ShanYanOneKeyActivity.this, CTCCPrivacyProtocolActivity.class)
                            .putExtra(CTCCPrivacyProtocolActivity.EXTRA_URL, url)
                            .putExtra(CTCCPrivacyProtocolActivity.EXTRA_TITLE, name));
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(config.privacyLinkColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text.append(config.privacySeparators[3]);
    }

    @Override
    public void onBackPressed() {
        a_2.a().onCancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        a_2.a().onPageGone(this);
    }
}
