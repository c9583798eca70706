/*
 * Holds a sign-in result (ids, tokens, profile details and a session id) and carries it between
 * Android components as a Parcelable. writeToParcel writes the eight strings in one fixed order,
 * and CREATOR reads them back through the setters in that same order. Any added or moved field
 * must therefore change both methods in step.
 */
package com.ximalaya.ting.kid.domain.model.sso;

import android.os.Parcel;
import android.os.Parcelable;

public class SsoAuthInfo implements Parcelable {

    /**
     * Every field starts as an empty string, so a new instance holds no null until a setter is
     * given one or a parcel yields null.
     */
    private String openId = "";

    private String accessToken = "";

    private String refreshToken = "";

    private String nickname = "";

    private String avatarUrl = "";

    private String phone = "";

    private String email = "";

    private String sessionId = "";

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(openId);
        parcel.writeString(accessToken);
        parcel.writeString(refreshToken);
        parcel.writeString(nickname);
        parcel.writeString(avatarUrl);
        parcel.writeString(phone);
        parcel.writeString(email);
        parcel.writeString(sessionId);
    }

    /**
     * Android rebuilds instances through this public static field, which must keep the name
     * CREATOR.
     */
    public static final Parcelable.Creator<SsoAuthInfo> CREATOR = new Parcelable.Creator<SsoAuthInfo>() {
        @Override
        public SsoAuthInfo createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public SsoAuthInfo[] newArray(int size) {
            return createArray(size);
        }

        // Reads must follow writeToParcel's order exactly; swapping two reads would put, say, the
        // access token into the refresh token field without any error, since all values are
        // strings.
        public SsoAuthInfo fromParcel(Parcel parcel) {
            SsoAuthInfo ssoAuthInfo = new SsoAuthInfo();
            ssoAuthInfo.setOpenId(parcel.readString());
            ssoAuthInfo.setAccessToken(parcel.readString());
            ssoAuthInfo.setRefreshToken(parcel.readString());
            ssoAuthInfo.setNickname(parcel.readString());
            ssoAuthInfo.setAvatarUrl(parcel.readString());
            ssoAuthInfo.setPhone(parcel.readString());
            ssoAuthInfo.setEmail(parcel.readString());
            ssoAuthInfo.setSessionId(parcel.readString());
            return ssoAuthInfo;
        }

        // The array has length size and every entry is null.
        public SsoAuthInfo[] createArray(int size) {
            return new SsoAuthInfo[size];
        }
    };
}
