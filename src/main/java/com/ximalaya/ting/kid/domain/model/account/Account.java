/*
 * Serializable state of a user account: VIP fields, several flags, a packed profile bit mask, an
 * expiry string, nested basic info and cookie data. Most setters return this so calls can be
 * chained, and setBasicInfo also copies the user id out of the nested info. The boolean queries
 * are derived from raw fields: isVip and hasFirstMonthDiscount test for nonzero ints, and two
 * profile bits are read with masks.
 */
package com.ximalaya.ting.kid.domain.model.account;

import java.io.Serializable;
import java.util.List;

public class Account implements Serializable {

    /**
     * A fixed version id lets serialized accounts still be read after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -4447187526498528114L;

    private long id;
    private String phone;
    private int vipType;
    private boolean isOperator;
    /**
     * Kept as an int and returned raw by isOldUser, not converted to a boolean.
     */
    private int isOldUser;
    private boolean isAlbumSignCashBackUser;
    private boolean isPunch300Account;
    private boolean isUnicomFreeFlowAccount;
    private int vipRank;
    private BasicInfo basicInfo;
    /**
     * Bit mask: the value 2 is read by hasGained7DaysVip and the value 4 by hasSigned; no other
     * bits are read here.
     */
    private long profile;

    /**
     * Any nonzero value means true; see hasFirstMonthDiscount.
     */
    private int hasFirstMonthDiscount;

    private boolean hasScan;
    private boolean isPreviewModeEnabled;
    private String expiryTime;

    /**
     * May be null, in which case both cookie getters return null.
     */
    private YouZanUserInfo youZanUserInfo;

    public boolean isUnicomFreeFlowAccount() {
        return isUnicomFreeFlowAccount;
    }

    public Account setUnicomFreeFlowAccount(boolean unicomFreeFlowAccount) {
        isUnicomFreeFlowAccount = unicomFreeFlowAccount;
        return this;
    }

    public int getVipRank() {
        return vipRank;
    }

    public Account setVipRank(int vipRank) {
        this.vipRank = vipRank;
        return this;
    }

    public boolean hasGained7DaysVip() {
        // Tests only the bit with value 2. For example, profile 6 (binary 110) gives true and
        // profile 5 (binary 101) gives false.
        return (profile & 2L) != 0;
    }

    public boolean hasSigned() {
        // Tests only the bit with value 4. For example, profile 6 gives true and profile 2 gives
        // false.
        return (profile & 4L) != 0;
    }

    public boolean isVip() {
        // Any nonzero vipType counts as VIP, including negative values; 0 is the only non-VIP
        // value.
        return vipType != 0;
    }

    public boolean isPreviewModeEnabled() {
        return isPreviewModeEnabled;
    }

    public Account setPreviewModeEnabled(boolean previewModeEnabled) {
        isPreviewModeEnabled = previewModeEnabled;
        return this;
    }

    /**
     * Replaces the whole mask, so both flags derived from it can change at once.
     */
    public Account setProfile(long profile) {
        this.profile = profile;
        return this;
    }

    public boolean isOperator() {
        return isOperator;
    }

    public boolean isPunch300Account() {
        return isPunch300Account;
    }

    public Account setPunch300Account(boolean punch300Account) {
        isPunch300Account = punch300Account;
        return this;
    }

    public boolean isAlbumSignCashBackUser() {
        return isAlbumSignCashBackUser;
    }

    public Account setAlbumSignCashBackUser(boolean albumSignCashBackUser) {
        isAlbumSignCashBackUser = albumSignCashBackUser;
        return this;
    }

    public Account setOperator(boolean operator) {
        isOperator = operator;
        return this;
    }

    public int getVipType() {
        return vipType;
    }

    public Account setVipType(int vipType) {
        this.vipType = vipType;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public Account setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public long getId() {
        return id;
    }

    /**
     * Plain setter without chaining; setBasicInfo also writes this field.
     */
    public void setId(long id) {
        this.id = id;
    }

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public Account setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
        // Keeps id in step with basicInfo.uid. A null argument clears basicInfo but leaves the
        // previous id in place.
        if (null != basicInfo) {
            setId(basicInfo.uid);
        }
        return this;
    }

    public void setExpiryTime(String time) {
        this.expiryTime = time;
    }

    public void setHasFirstMonthDiscount(int hasFirstMonthDiscount) {
        this.hasFirstMonthDiscount = hasFirstMonthDiscount;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public boolean hasFirstMonthDiscount() {
        // Any nonzero count gives true; only 0 gives false.
        return hasFirstMonthDiscount != 0;
    }

    public boolean hasScan() {
        return hasScan;
    }

    public void setHasScan(boolean hasScan) {
        this.hasScan = hasScan;
    }

    /**
     * Returns the raw int, unlike the boolean is-getters.
     */
    public int isOldUser() {
        return isOldUser;
    }

    public void setIsOldUser(int isOldUser) {
        this.isOldUser = isOldUser;
    }

    public String getYzCookieKey() {
        // Null-safe: returns null when no cookie info has been set.
        if (youZanUserInfo != null) {
            return youZanUserInfo.cookieKey;
        }
        return null;
    }

    public String getYzCookieValue() {
        // Follows the same null rule as getYzCookieKey.
        if (youZanUserInfo != null) {
            return youZanUserInfo.cookieValue;
        }
        return null;
    }

    public void setYouZanUserInfo(YouZanUserInfo youZanUserInfo) {
        this.youZanUserInfo = youZanUserInfo;
    }

    public YouZanUserInfo getYouZanUserInfo() {
        return youZanUserInfo;
    }

    @Override
    public String toString() {
        // Prints only id and basicInfo; other fields such as phone are left out.
        return "Account{" +
                "id=" + id +
                ", basicInfo=" + basicInfo +
                '}';
    }

    /**
     * Plain holder for a third-party open id and a cookie key/value pair, which the two cookie
     * getters read.
     */
    public static class YouZanUserInfo implements Serializable {
        public String thirdPartyOpenId;
        public String cookieKey;
        public String cookieValue;
    }

    public static class ThirdPartyUserInfo implements Serializable {
        private static final long serialVersionUID = -1754083961064778341L;

        /**
         * Each numeric id is a distinct power of two: 1, 2 and 4.
         */
        public static final int THIRDPARTY_ID_SINA = 1;
        public static final int THIRDPARTY_ID_QQ = 2;
        public static final int THIRDPARTY_ID_WEIXIN = 4;

        /**
         * String identifiers that match the numeric ids above by name.
         */
        public static final String _3RD_SINA = "tSina";
        public static final String _3RD_QQ = "qzone";
        public static final String _3RD_WEIXIN = "weixin";

        public int thirdpartyId;
        public String thirdpartyName;
        public String thirdpartyNickname;

    }

    public static class BasicInfo implements Serializable {

        private static final long serialVersionUID = -8294480634148402241L;

        /**
         * setBasicInfo copies this value into Account.id.
         */
        public long uid;
        public String token;
        public String thirdpartyName;
        public String thirdpartyIdentity;
        public String email;
        public String mPhone;
        public boolean verified;
        public boolean isFirst;
        public boolean forceBindMPhone;
        public boolean bindMPhone;
        public boolean gotoBindMPhone;
        public boolean setPwd;
        public String nickname;
        public String gender;
        public String smallLogo;
        public String largeLogo;
        public String avatarUrl;
        /**
         * Each entry is a ThirdPartyUserInfo.
         */
        public List<Account.ThirdPartyUserInfo> bindStatus;
        public String checkKey;
        public long zoneId;
        public String country;
        public String province;
        public String city;
    }


}
