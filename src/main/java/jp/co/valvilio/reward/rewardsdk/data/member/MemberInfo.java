package jp.co.valvilio.reward.rewardsdk.data.member;

/**
 * The SSO parameters of the sign-in flow (the "rewardinternalsso" file): where the login page and
 * the login error page are, the script that fills and posts the login form (two %s: id and
 * password), and whether the SDK may sign in on the user's behalf.
 */
public class MemberInfo {

    private final String loginPageUrl;
    private final String loginErrorUrl;
    private final String loginScript;
    private final boolean internalSsoEnabled;

    public MemberInfo(String loginPageUrl, String loginErrorUrl, String loginScript,
                      boolean internalSsoEnabled) {
        this.loginPageUrl = loginPageUrl;
        this.loginErrorUrl = loginErrorUrl;
        this.loginScript = loginScript;
        this.internalSsoEnabled = internalSsoEnabled;
    }

    public String getLoginPageUrl() {
        return loginPageUrl;
    }

    public String getLoginErrorUrl() {
        return loginErrorUrl;
    }

    public String getLoginScript() {
        return loginScript;
    }

    public boolean isInternalSsoEnabled() {
        return internalSsoEnabled;
    }
}
