/*
 * Classifies the running distribution channel by comparing the static Launcher.mChannel with fixed
 * channel strings, and for some checks also Launcher.mAppId or Launcher.launchBundle. Most checks
 * are direct reads. One flag is stored in preferences: setXieLvCloudShow writes it and
 * isXieLvChannel reads it back. Several checks build on others: isDefaultThirdLogin, isMiguLogin
 * and isPhoneAutoLogin, plus isCloseAuthentication, which also reads the current login account.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.YTSRuntime;
import com.lordalia.stvgamesdk.plugin.bean.LoginResult;
import com.lordalia.stvgamesdk.plugin.business.UserLoginEvent;
import com.lordalia.stvgamesdk.plugin.constant.ApiConstant;
import com.lordalia.stvgamesdk.plugin.module.login.presenter.LoginMainPresenter;

import java.util.Arrays;

/**
 * <pre>
 *     @Description: 各种渠道的判断封装
 * </pre>
 */
public class ChannelUtils {

    /**
     * Every entry of cloudBySelfShowExitChannels also appears here, so isCloudBySelfShowExit being
     * true implies isCloudBySelf is true.
     */
    private static final String[] cloudBySelfChannels = {
            "migu_shouyou",
            "migu_xiaoy",
            "hibei",
            "TXxianfeng_xiaoy",
            "TXxianfeng_xiaoy-2",
            "migu_pay",
            "xiaomiyun",
            "test_cloud_self",
            "migu_pay_fensheng"
    };

    private static final String[] cloudBySelfShowExitChannels = {
            "migu_xiaoy",
            "TXxianfeng_xiaoy",
            "TXxianfeng_xiaoy-2",
            "migu_pay",
            "migu_pay_fensheng"
    };

    /**
     * Matches the ApiConstant channel, "migu_shouyou", "migu_pay" or "migu_pay_fensheng"; the
     * literal-first equals calls give false for a null channel.
     */
    public static boolean isMiguLogin() {
        String channel = Launcher.mChannel;
        return ApiConstant.CHANNEL_MIGU_XIAOY.equals(channel) ||
                "migu_shouyou".equals(channel)
                || "migu_pay".equals(Launcher.mChannel)
                || isMiguPayFenSheng();
    }


    /**
     * Unlike its neighbours, this tests the channel passed in, not Launcher.mChannel.
     */
    public static boolean isMiguShouYou(String channel) {
        return "migu_shouyou".equals(channel);
    }

    public static boolean isMiguPayFenSheng() {
        return "migu_pay_fensheng".equals(Launcher.mChannel);
    }

    public static boolean isMiguLoginPhone() {
        return "migu_phone".equals(Launcher.mChannel);
    }


    /**
     * "migu_pay" counts here too, so it also makes isDefaultThirdLogin true.
     */
    public static boolean isMiGuXiaoYChannel() {
        return "migu_xiaoy".equals(Launcher.mChannel) || "migu_pay".equals(Launcher.mChannel);
    }

    public static boolean isDefaultThirdLogin() {
        return isXiaoMiChannel() || isMiGuXiaoYChannel();
    }

    public static boolean isTXxianfengXiaoy() {
        return "TXxianfeng_xiaoy".equals(Launcher.mChannel);
    }

    /**
     * An exact, case-sensitive match through List.contains; a null channel matches no entry.
     */
    public static boolean isCloudBySelf() {
        return Arrays.asList(cloudBySelfChannels).contains(Launcher.mChannel);
    }
    public static boolean isCloudBySelfShowExit() {
        return Arrays.asList(cloudBySelfShowExitChannels).contains(Launcher.mChannel);
    }

    public static boolean isLehaihai() {
        return "lehaihai".equals(Launcher.mChannel);
    }

    public static boolean isXiaomiThird() {
        // Requires both conditions: the app id must be in the list and the channel must match; the
        // channel comparison ignores case, so "XIAOMI_TV" qualifies.
        if (Arrays.asList(UserLoginEvent.xiaomiLoginGame).contains(Launcher.mAppId)) {
            return Launcher.mChannel.equalsIgnoreCase("xiaomi")
                    || Launcher.mChannel.equalsIgnoreCase("xiaomi_tv");
        }
        return false;
    }

    public static boolean isXiaoMiChannel() {
        return Launcher.mChannel.equalsIgnoreCase("xiaomi")
                || Launcher.mChannel.equalsIgnoreCase("xiaomi_tv");
    }

    public static boolean isKukai() {
        // Only true when no launch bundle is set; a non-null bundle makes this false even on the
        // matching channel.
        return ApiConstant.CHANNEL_KUKAI.equals(Launcher.mChannel) && Launcher.launchBundle == null;
    }

    public static boolean isXieLv() {
        return "xielv".equals(Launcher.mChannel) && Launcher.launchBundle == null;
    }

    public static boolean isChangchengK() {
        return "changchengK".equals(Launcher.mChannel);
    }

    /**
     * 是否为携旅渠道且未开启云游戏显示
     *
     * @return true 携旅渠道且未开启 false 其他情况
     */
    public static boolean isXieLvChannel() {
        // Unlike isXieLv, this ignores the launch bundle but turns false once the stored cloud
        // flag is true.
        return "xielv".equals(Launcher.mChannel) && !isXieLvCloudShow();
    }

    private static boolean isXieLvCloudShow() {
        // Defaults to false if the flag was never saved, so "xielv" counts as this channel until
        // setXieLvCloudShow(true) is called.
        return PreferenceUitl.getInstance(Launcher.activity).getBoolean("xielv_cloud_is_show", false);
    }

    public static void setXieLvCloudShow(boolean isShow) {
        PreferenceUitl.getInstance(Launcher.activity).saveBoolean("xielv_cloud_is_show", isShow);
    }

    /**
     * Any channel other than the two gated ones gives true. For "xielv" with no launch bundle, a
     * cached login type of 2 gives true and any other value gives false.
     */
    public static boolean isPhoneAutoLogin() {
        if (!isKukai() && !isXieLv()) {
            return true;
        }

        if (LoginMainPresenter.getLoginTypeCache() == 2) {
            return Launcher.mChannel.equalsIgnoreCase(ApiConstant.CHANNEL_KUKAI) || Launcher.mChannel.equalsIgnoreCase("xielv");
        }

        return false;
    }


    /**
     * 咪咕渠道下登录类型为 5 时不走防沉迷
     *
     * @return 是否关闭防沉迷
     */
    public static boolean isCloseAuthentication() {
        LoginResult loginResult = YTSRuntime.getInstance().getCurrentLoginAccount();
        // A missing account, another login type or a channel outside isMiguLogin leaves the check
        // on.
        if (null != loginResult && loginResult.getLoginType() == 5 && ChannelUtils.isMiguLogin()) {
            return true;
        }
        return false;
    }

    /**
     * @return true:moguyun 渠道 false:其他渠道
     */
    public static boolean isMoGuYun() {
        return "moguyun".equals(Launcher.mChannel);
    }

    /**
     * Returns true for every channel.
     */
    public static boolean isNotPrivacySyncChannel() {

        //目前没有需要处理的
        return true;
    }
}
