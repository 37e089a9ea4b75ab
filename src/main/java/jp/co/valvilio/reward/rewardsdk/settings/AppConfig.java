/*
 * Holds the SDK's fixed configuration as one singleton built when the class loads. The private
 * constructor fills a Properties table with string entries for hosts, ports, API paths, storage
 * key names, retry counts and Japanese UI text. Callers read these entries through getValue on the
 * shared instance. Only the constructor writes to the table, so every lookup sees the same values
 * for the life of the process.
 */
package jp.co.valvilio.reward.rewardsdk.settings;

import java.util.Properties;

public class AppConfig {

    /**
     * The instance is created when the class is initialized, so the rewardhost and rewardadapihost
     * system properties are read only once; setting them later does not change the stored hosts.
     */
    private static final AppConfig instance = new AppConfig();

    private final Properties properties = new Properties();

    /**
     * Every value is stored as a String, even counts such as rewardactiontrytimes, so callers must
     * parse numbers themselves.
     */
    private AppConfig() {

        // The two hosts are read from the system property of the same name when it is set.
        properties.put("rewardhost", System.getProperty("rewardhost", "https://portal.reward.sample.example"));
        // getEnvironment returns PRO, so this port entry and rewardadapiport are both stored as
        // empty strings; only LOCAL would give 8080 or 18080.
        properties.put(
                "rewardapiport",
                getEnvironment() == Environment.LOCAL ? "8080" : "");
        properties.put("rewardhome", "mission");
        properties.put("rewardhomehash", "mission#/");
        properties.put("rewardtable", "rakutenrewardsdk.db");
        properties.put("rewardui", "jp.co.valvilio.rewardsdk.rewardui");
        properties.put("rewardfeature", "jp.co.valvilio.rewardsdk.rewardfeature");
        properties.put("rewardfirstuser", "jp.co.valvilio.rewardsdk.rewardfirstuser");
        properties.put("rewardappcodecachekey",
                "jp.co.valvilio.rewardsdk.rewardappcodecache");

        // API paths carry no host and no leading slash; the host is kept separately under
        // rewardhost.
        properties.put("rewardaction", "mission/api/sdkmission/v1/actions");

        properties.put("rewardmemberinfo", "mission/api/sdkmember/v1/memberinfo");
        properties.put("rewardclaim", "mission#/api/sdkmission/v1/claim-point");
        properties.put("rewardmissions", "mission/api/sdkmission/v1/basicinfo");
        properties.put("rewardappinfo", "mission/api/sdkmission/v1/appinfo");
        properties.put("rewardpresentui", "mission/api/sdkreport/v1/presentui");
        properties.put("rewardmeasurelifetime",
                "mission/api/sdkreport/v1/measurelifetime");

        properties.put("rewardsignin", "mission/api/auth/v1/signin");
        properties.put("rewardsignout", "mission/api/auth/v1/signout");
        properties.put("rewardclienterror",
                "mission/api/sdklogs/v1/clienterror");

        properties.put("rewardsetting", "mission#/config");
        properties.put("rewardpointhistory", "mission#/pointhistory");
        properties.put("rewardads", "mission#/ads");

        properties.put("rewardclaimpoint", "claim-point");
        properties.put("rewardactioncode", "actionCode");
        properties.put("rewardactiontrytimes", "2");
        properties.put("rewardactionofflinecount", "5");
        properties.put("rewardloadingtitle", "サンプルリワード");
        // This value is not the key itself but the name under which FailedActionStore saves and
        // reads its generated AES key through ManifestUtils.
        properties.put("rewardactionaeskey",
                "jp.co.valvilio.rewardsdk.rewardactionkey");

        properties.put("rewarduimodaltitle", "おめでとうございます!ミッション達成です。");
        properties.put("rewarduimodalpoint", "ポイントがもらえます。");
        properties.put("rewarduiacquire", "ポイントを獲得する");
        properties.put("rewarduibannerachieved", "ミッション達成!");
        properties.put("rewarduibannermessage", "ポイントを獲得しよう");
        properties.put("rewarduitutorialwelcome", "サンプルリワードへようこそ");
        properties.put("rewarduitutorialrakutenpoint", "ポイントをもらおう！");
        properties.put("rewarduitutorialsignin", "今すぐログイン");
        properties.put("rewarduitutorialregister", "サンプル会員登録");
        properties.put("rewarduiconnectionerror", "接続に失敗しました。しばらく\n" +
                "待ってから、再度お試しください。");
        properties.put("rewarduiretrybutton", "再試行");
        properties.put("rewarduiservicenotavailabletitle", "サービスをご利用いただけません。");
        properties.put("rewarduihelplink", "ヘルプ");
        properties.put("rewarduiclose", "閉じる");

        properties.put("rewardsettingtitle", "設定");
        properties.put("rewardpointhistorytitle", "ポイント獲得履歴");
        properties.put("rewardloading", "ロード中...");

        properties.put("rewarduihelplinkdst",
                "http://toolbar.smp.faq.sample.example");

        properties.put("rewardlastsessiontime",
                "jp.co.valvilio.rewardsdk.rewardlastsessiontime");

        properties.put("rewardadsprotocol", "rakuten-reward-sdk-ads://");
        properties.put("rewardinternalsso", "static/rewardsdk/common/sso.json");
        properties.put("rewardichibaapp", "jp.co.valvilio.ichiba");

        properties.put("rgcookie", "pzd.sample.example");

        properties.put("rewarddialogtitle", "rewarddialogtitle");
        properties.put("rewarddialogmessage", "rewarddialogmessage");

        properties.put("rewardsslerrortitle", "エラー");
        properties.put("rewardsslerrormessage", "予期せぬ理由でエラーが発生しました。");

        properties.put("rewardsdkadid", "jp.co.valvilio.rewardsdk.rewardadid");
        properties.put("rewardsdksupportlegacy", "Android 4系以前の端末では本サービスをご利用いただけません");

        // Ad API
        properties.put("rewardadapihost", System.getProperty("rewardadapihost", "https://ad-api.reward.sample.example"));
        properties.put(
                "rewardadapiport",
                getEnvironment() == Environment.LOCAL ? "18080" : "");
        properties.put("rewardsdkadsdkinfo", "api/ad/sdk/info");
        properties.put("rewardsdkadsdkinfov2", "api/ad/sdk/layouts");
        properties.put("rewardsdkadsdkimpression", "api/ad/sdk/impressions");
        properties.put("rewardsdkadsdkclick", "api/ad/sdk/clicks");
        properties.put("rakutenurl", "https://sample.example");

        properties.put("rewardadsdkplatform", "android");
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Returns null for a null or empty key and for any key not put in the constructor, so callers
     * must check the result.
     */
    public String getValue(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }

        return properties.getProperty(key);
    }

    /**
     * Always returns PRO. The constructor calls this to choose the port values, so changing the
     * result here changes those entries for every caller.
     */
    public Environment getEnvironment() {
        return Environment.PRO;
    }
}
