/* Stand-in for MobTech SecVerify's UiSettings: the auth page uses the login button and its look (see SecVerify). */
package com.mob.secverify.datatype;

public class UiSettings {
    public String loginBtnText = "一键登录";
    public int loginBtnImgId;
    public int backgroundImgId;

    public static class Builder {
        private final UiSettings settings = new UiSettings();

        /**
         * Most setters here ignore their argument; in SecVerify they style or place parts of the
         * auth page.
         */
        public Builder setDialogMaskBackgroundClickClose(boolean b) { return this; }
        public Builder setLogoHidden(boolean b) { return this; }
        public Builder setNavCloseImgHidden(boolean b) { return this; }
        public Builder setDialogTheme(boolean b) { return this; }
        public Builder setDialogAlignBottom(boolean b) { return this; }
        public Builder setLoginBtnTextId(String text) { settings.loginBtnText = text; return this; }
        public Builder setLoginBtnOffsetY(int v) { return this; }
        public Builder setLoginBtnHeight(int v) { return this; }
        public Builder setLoginBtnWidth(int v) { return this; }
        public Builder setLoginBtnImgId(int id) { settings.loginBtnImgId = id; return this; }
        public Builder setNumberSizeId(int v) { return this; }
        public Builder setNumberColorId(int v) { return this; }
        public Builder setNumberOffsetY(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setSloganTextSize(int v) { return this; }
        public Builder setSloganTextColor(int v) { return this; }
        public Builder setSwitchAccHidden(boolean b) { return this; }
        public Builder setDialogWidth(int v) { return this; }
        public Builder setDialogHeight(int v) { return this; }
        public Builder setAgreementBaseTextColorId(int v) { return this; }
        public Builder setAgreementColorId(int v) { return this; }
        public Builder setCusAgreementNameId1(String name) { return this; }
        public Builder setCusAgreementUrl1(String url) { return this; }
        public Builder setAgreementGravityLeft(boolean b) { return this; }
        public Builder setCheckboxImgId(int v) { return this; }
        public Builder setBackgroundImgId(int id) { settings.backgroundImgId = id; return this; }
        public Builder setAgreementTextSize(int v) { return this; }
        public Builder setAgreementOffsetY(int v) { return this; }
        public Builder setCheckboxDefaultState(boolean b) { return this; }
        public Builder setFinishActivityTransitionAnim(int in, int out) { return this; }
        public Builder setTranslateAnim(boolean b) { return this; }

        public UiSettings build() {
            return settings;
        }
    }
}
