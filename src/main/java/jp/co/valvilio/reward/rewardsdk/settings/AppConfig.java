package jp.co.valvilio.reward.rewardsdk.settings;

import java.util.Properties;

/**
 * Process-wide singleton holding fixed SDK settings as string values. It is filled once, when the
 * class loads, and never changed afterwards.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    private final Properties properties2 = new Properties();

    private AppConfig() {

        // The two hosts are read from the system property of the same name when it is set.
        properties2.put("rewardhost", System.getProperty("rewardhost", "https://portal.reward.sample.example"));
        // getEnvironment always returns PRO here, so the port stays empty; only LOCAL would get
        // 8080.
        properties2.put(
                "rewardapiport",
                getEnvironment() == Environment.LOCAL ? "8080" : "");
        properties2.put("rewardhome", "mission");
        properties2.put("rewardhomehash", "mission#/");
        properties2.put("rewardtable", "rakutenrewardsdk.db");
        properties2.put("rewardui", "jp.co.valvilio.rewardsdk.rewardui");
        properties2.put("rewardfeature", "jp.co.valvilio.rewardsdk.rewardfeature");
        properties2.put("rewardfirstuser", "jp.co.valvilio.rewardsdk.rewardfirstuser");
        properties2.put("rewardappcodecachekey",
                "jp.co.valvilio.rewardsdk.rewardappcodecache");

        properties2.put("rewardaction", "mission/api/sdkmission/v1/actions");

        properties2.put("rewardmemberinfo", "mission/api/sdkmember/v1/memberinfo");
        properties2.put("rewardclaim", "mission#/api/sdkmission/v1/claim-point");
        properties2.put("rewardmissions", "mission/api/sdkmission/v1/basicinfo");
        properties2.put("rewardappinfo", "mission/api/sdkmission/v1/appinfo");
        properties2.put("rewardpresentui", "mission/api/sdkreport/v1/presentui");
        properties2.put("rewardmeasurelifetime",
                "mission/api/sdkreport/v1/measurelifetime");

        properties2.put("rewardsignin", "mission/api/auth/v1/signin");
        properties2.put("rewardsignout", "mission/api/auth/v1/signout");
        properties2.put("rewardclienterror",
                "mission/api/sdklogs/v1/clienterror");

        properties2.put("rewardsetting", "mission#/config");
        properties2.put("rewardpointhistory", "mission#/pointhistory");
        properties2.put("rewardads", "mission#/ads");

        properties2.put("rewardclaimpoint", "claim-point");
        properties2.put("rewardactioncode", "actionCode");
        // Numeric settings are stored as strings, so readers must parse them.
        properties2.put("rewardactiontrytimes", "2");
        properties2.put("rewardactionofflinecount", "5");
        properties2.put("rewardloadingtitle", "サンプルリワード");
        // This is not the key itself but the name under which FailedActionStore saves its
        // generated Base64 key. Changing it points to a different stored key, so entries signed
        // under the old one would no longer verify.
        properties2.put("rewardactionaeskey",
                "jp.co.valvilio.rewardsdk.rewardactionkey");

        // User-facing Japanese UI text follows. It is returned to callers unchanged.
        properties2.put("rewarduimodaltitle", "おめでとうございます!ミッション達成です。");
        properties2.put("rewarduimodalpoint", "ポイントがもらえます。");
        properties2.put("rewarduiacquire", "ポイントを獲得する");
        properties2.put("rewarduibannerachieved", "ミッション達成!");
        properties2.put("rewarduibannermessage", "ポイントを獲得しよう");
        properties2.put("rewarduitutorialwelcome", "サンプルリワードへようこそ");
        properties2.put("rewarduitutorialrakutenpoint", "ポイントをもらおう！");
        properties2.put("rewarduitutorialsignin", "今すぐログイン");
        properties2.put("rewarduitutorialregister", "サンプル会員登録");
        // The message has an embedded line break after the first clause.
        properties2.put("rewarduiconnectionerror", "接続に失敗しました。しばらく\n" +
                "待ってから、再度お試しください。");
        properties2.put("rewarduiretrybutton", "再試行");
        properties2.put("rewarduiservicenotavailabletitle", "サービスをご利用いただけません。");
        properties2.put("rewarduihelplink", "ヘルプ");
        properties2.put("rewarduiclose", "閉じる");

        properties2.put("rewardsettingtitle", "設定");
        properties2.put("rewardpointhistorytitle", "ポイント獲得履歴");
        properties2.put("rewardloading", "ロード中...");

        properties2.put("rewarduihelplinkdst",
                "http://toolbar.smp.faq.sample.example");

        properties2.put("rewardlastsessiontime",
                "jp.co.valvilio.rewardsdk.rewardlastsessiontime");

        properties2.put("rewardadsprotocol", "rakuten-reward-sdk-ads://");
        properties2.put("rewardinternalsso", "static/rewardsdk/common/sso.json");
        properties2.put("rewardichibaapp", "jp.co.valvilio.ichiba");

        properties2.put("rgcookie", "pzd.sample.example");

        properties2.put("rewarddialogtitle", "rewarddialogtitle");
        properties2.put("rewarddialogmessage", "rewarddialogmessage");

        properties2.put("rewardsslerrortitle", "エラー");
        properties2.put("rewardsslerrormessage", "予期せぬ理由でエラーが発生しました。");

        properties2.put("rewardsdkadid", "jp.co.valvilio.rewardsdk.rewardadid");
        properties2.put("rewardsdksupportlegacy", "Android 4系以前の端末では本サービスをご利用いただけません");

        // Ad API
        properties2.put("rewardadapihost", System.getProperty("rewardadapihost", "https://ad-api.reward.sample.example"));
        // As with the main API port, only LOCAL gets a port (18080); PRO leaves it empty.
        properties2.put(
                "rewardadapiport",
                getEnvironment() == Environment.LOCAL ? "18080" : "");
        properties2.put("rewardsdkadsdkinfo", "api/ad/sdk/info");
        properties2.put("rewardsdkadsdkinfov2", "api/ad/sdk/layouts");
        properties2.put("rewardsdkadsdkimpression", "api/ad/sdk/impressions");
        properties2.put("rewardsdkadsdkclick", "api/ad/sdk/clicks");
        properties2.put("rakutenurl", "https://sample.example");

        properties2.put("rewardadsdkplatform", "android");
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Returns null for a null or empty key, and also for an unknown key.
     */
    public String getValue(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }

        return properties2.getProperty(key);
    }

    /**
     * Fixed to PRO, so the LOCAL-only port values above are never used.
     */
    public Environment getEnvironment() {
        return Environment.PRO;
    }
}
