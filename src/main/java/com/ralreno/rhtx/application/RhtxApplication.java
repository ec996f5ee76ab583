/*
 * Configures the app by writing static fields in AppSettings, ApiConfig, ApiConstants and related
 * classes around the start-up of the base MyApplication. onCreate sets feature flags and build
 * info, then initServerUrls fills in the server endpoints, then super.onCreate runs. After that,
 * initSdkSettings applies more flags and may start the voice payment foreground service. Several
 * fields are written in more than one place, and the last write wins. For example,
 * isPhoneSupported is set to false in onCreate and ends up true after initSdkSettings.
 */
package com.ralreno.rhtx.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.ralreno.analytics.AnalyticsConfig;
import com.ralreno.core.util.AppSettings;
import com.ralreno.oncon.activity.UserGuideActivity;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.service.TTSForPayForegroundService;
import com.ralreno.yixinshouyin.AppBuildConfig;
import com.umeng.socialize.UMShareAPI;
import com.yhao.floatwindow.d;

import unnamed.ApiConfig;
import unnamed.ApiConstants;
import unnamed.ContactApi;
import unnamed.LocationHelper;

/**
 * 自定义Application
 *
 * 继承 MyApplication，配置和定制相关参数
 *
 */
public class RhtxApplication extends MyApplication {

    /**
     * SDK 相关配置，在 MyApplication 初始化之后调用
     */
    private void initSdkSettings() {
        // Runs after super.onCreate, so these values replace any that were set earlier for the
        // same fields. debugMode is a different field from isDebug, which onCreate sets to false.
        AppSettings.debugMode = true;
        // 新版通讯录
        AppSettings.useNewContacts = true;
        AppSettings.showTeamTab = true;
        AppSettings.showMeetingTab = true;

        AppSettings.showCloudDisk = true;

        AppSettings.allowLogin = true;

        // Overwrites the false set in onCreate, so the final value is true.
        AppSettings.isPhoneSupported = true;

        AppSettings.enableTeamsHub = true;

        // 直播入口
        AppSettings.liveEnabled = true;

        // 接口版本
        ApiConfig.dataVersion = "3.0";
        // Every API version field in this group is set to the same string.
        ApiConfig.cacheVersion = "3.0";
        ApiConfig.requestVersion = "3.0";
        ApiConfig.interfaceVersion = "3.0";
        ApiConstants.businessApiVersion = "3.0";
        ApiConstants.taskApiVersion = "3.0";
        // 通讯录api版本
        ContactApi.apiVersion   = "2.0";

        // 友盟分享初始化
        UMShareAPI.get(this);

        // 新手指引
        UserGuideActivity.guideStepIds = new int[] {};

        AppSettings.syncVersion = 0;
        AppSettings.enableTtsPay = true;

        // This is a different field from enableFloatWindowFlag, which is the one onCreate checks
        // before calling d.g.
        AppSettings.enableFloatWindow = true;
        // 开启了语音付款播报时启动前台服务
        if (getSharedPreferences("TTSForPay", Activity.MODE_PRIVATE).getBoolean("TTSForPaySetting", false)) {
            // The service starts only when the stored TTSForPaySetting preference is true; a
            // missing preference counts as false.
            Intent intent = new Intent(this, TTSForPayForegroundService.class);
            // From API 26 on, a service meant to run in the foreground has to be started with
            // startForegroundService. Older versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // When this throws, nothing is retried, the service does not run and start-up
                    // goes on.
                    startForegroundService(intent);
                } catch (IllegalStateException e) {
                    // 后台启动时系统可能不允许启动前台服务
                }
            } else {
                startService(intent);
            }
        }
    }

    /**
     * 设置服务器地址
     */
    private void initServerUrls() {

        // ===============团队===============
        AppSettings.teamEnabled = true;
        // ===============见面===============
        AppSettings.isMeetingEnabled = true;
        // 团队创建URL
        AppSettings.teamBuildUrlTemplate = "http://contacts.corp.example/group/pages/createTeam/createTeam.html";

        // 未加入团队时的入口页（我是管理员、我是员工、邀请码）
        AppSettings.noEnterAdminUrl = "http://contacts.corp.example/group/pages/noEnter/admin.html";
        AppSettings.noEnterEmployeeUrl = "http://contacts.corp.example/group/pages/noEnter/employee.html";
        AppSettings.inviteCodeUrl = "http://contacts.corp.example/group/pages/inviteCode/inviteCode.html";
        // 默认企业(9999)的用户也显示企业切换，可在企业列表中申请注册企业
        AppSettings.specialEnterCodeAllowed = false;

        // 团队邀请地址模板
        AppSettings.inviteMemberUrlTemplate = "http://contacts.corp.example/group/pages/inviteMember/inviteJoinWay.html?enterCode=${enter_code}";
        // The ${name} placeholders are stored as literal text in this template.
        AppSettings.findChatUrlTemplate = "http://export.corp.example/app/Chat/pages/findChat.html?id=${onconId}&type=${type}";
        // 见面的帮助地址
        AppSettings.meetingHelpUrl = "http://www.vendor.example/meetingHelp/pages/index.html";
        // 直播服务器地址
        AppSettings.liveBroadcastUrl = "http://download.corp.example/livebroadcast/demo/index.html";
        // API 网关配置
        ApiConstants.gatewayUrlTemplate = "https://jk.corp.example/im-service/gateway/${NAME}/${VERSION}?client_id=${client_id}&flow_id=${flow_id}&access_token=${access_token}&ts=${ts}&sign=${sign}";
        // The token endpoint uses the same host and path prefix as the gateway template above.
        ApiConstants.tokenUrlTemplate = "https://jk.corp.example/im-service/token2?client_id=${client_id}&grant_type=${grant_type}&client_secret=${client_secret}&signature_code=${signature_code}&ts=${ts}&sign=${sign}";
        // FastDFS 文件上传服务
        FastdfsHttp.UPLOAD_URL = "https://jk.corp.example/im-service/gatewayfile/fileproxy_upload/${VERSION}?client_id=${client_id}&flow_id=${flow_id}&id=${id}&version=${version}&type=${type}&action=${action}&biztype=${biztype}&appId=${appId}&onconUUID=${onconUUID}&fileNameOrId=${fileNameOrId}&ts=${ts}&access_token=${access_token}&sign=${sign}";
        // The primary and backup SIP hosts hold the same value, so falling back reaches the same
        // host.
        ApiConstants.cloudSipHost = "cloudsip.corp.example";
        ApiConstants.cloudSipHostBackup = "cloudsip.corp.example";
        AppSettings.appStoreUrl = "http://appstore.corp.example/apppage/pages/index.html";
        AnalyticsConfig.uploadUrl = "http://log.corp.example:9128/logan/upload.json";

        // 设备管理地址
        AppSettings.deviceManageUrl = "http://203.0.113.10:10002/code/#/deviceManage?mobile=${mobileno}&coCode=${enter_code}";

        /**
         * 协议版本统一管理
         */
        ApiConstants.apiVersion = "4.0";
        // Both network endpoints reuse the gateway template, so these lines must stay after
        // gatewayUrlTemplate is assigned.
        NetInterface.common_https = ApiConstants.gatewayUrlTemplate;
        NetInterface.report_https = ApiConstants.gatewayUrlTemplate;

        // 是否为生产环境
        AppSettings.isProduction = true;
        AppSettings.enableCertPinning = true;


        // 个人钱包 URL
        if (AppSettings.isProduction) {
            // isProduction is set to true just above, so with the values shown this branch is the
            // one taken.
            AppSettings.walletUrl = "https://pay.corp.example/weexApp/personalWallet/index.js"; // 生产环境
            AppSettings.payApiUrl = "https://payapi.corp.example/pay/hczj/fun/v1.0?issecurity=true&access_token=ACCESS_TOKEN_PLACEHOLDER";
        } else {
            AppSettings.walletUrl = "https://testpay.corp.example/weexApp/personalWallet/index.js"; // 测试环境
            AppSettings.payApiUrl = "https://testpayapi.corp.example/pay/hczj/fun/v1.0?issecurity=true&access_token=ACCESS_TOKEN_PLACEHOLDER";
        }
    }

    /**
     * The order matters: flags first, then initServerUrls, then super.onCreate, so all these
     * static values are already set when the base start-up runs.
     */
    @Override
    public void onCreate() {

        // 调试模式
        AppSettings.isDebug = false;
        // 测试服务器标志
        AppSettings.isTestServer = false;
        // 日志开关
        AppSettings.logEnabled = false;
        // 版本是否发布
        AppSettings.isReleaseBuild = true;
        // 地图类型
        LocationHelper.mapType = "MAP_TYPE_GAODE";
        // 默认地图
        LocationHelper.defaultMapType = "MAP_TYPE_GAODE";
        // 主题皮肤
        AppSettings.themeId = 0;

        // These are separate from AppSettings.enableAnalytics, which is set to true further down.
        AnalyticsConfig.enabled = false;
        AnalyticsConfig.uploadEnabled = false;
        // 打包时间
        AnalyticsConfig.buildDate = AppBuildConfig.BUILD_TIME;
        // 发布版本号
        AppSettings.sdkVersion = "2.0";

        // 协议版本号
        AppSettings.protocolVersion = "2.0";
        AppSettings.showBanner = true;
        // 是否内测版
        AppSettings.isBetaChannel = false;
        // 是否启用主题切换
        AppSettings.enableSkinSwitch = true;
        // 是否启用搜索
        AppSettings.enableSearch = true;
        // 版本名称
        AppSettings.versionName = AppBuildConfig.VERSION_NAME;
        // 当前版本标识
        AppSettings.versionCode = Integer.toString(AppBuildConfig.REVISION);
        // 构建时间
        AppSettings.buildTime = AppBuildConfig.BUILD_TIME;
        // 是否演示版本
        AppSettings.isDemo = false;

        // 启用消息推送
        AppSettings.enableMsgPush = true;
        // 启用位置分享
        AppSettings.enableLocationSharing = false;
        // 启用语音消息
        AppSettings.enableVoice = true;
        // 启用自动登录
        AppSettings.enableAutoLogin = true;
        // initSdkSettings later overwrites this with true.
        AppSettings.isPhoneSupported = false;
        AppSettings.enableAnalytics = true;
        AppSettings.loginMode = 1;

        AppSettings.enableOfflineMode = false;


        // 启用深色模式
        AppSettings.enableDarkMode = true;
        // 启用二维码扫描
        AppSettings.enableQrScan = true;
        // 启用截屏功能
        AppSettings.enableScreenshot = true;
        // 启用文件分享
        AppSettings.enableFileShare = true;
        // 启用红包功能
        AppSettings.enableRedPacket = true;
        // 启用群组通话
        AppSettings.enableGroupCall = false;

        AppSettings.videoCallEnabled = true;

        AppSettings.enableFloatWindowFlag = false;
        // 启用贴纸
        AppSettings.enableStickers = true;
        // 启用人脸识别
        AppSettings.enableFaceDetect = true;
        // 启用美颜
        AppSettings.enableBeauty = true;
        // 启用会议室
        AppSettings.enableMeetingRoom = true;
        // 启用位置服务
        AppSettings.enableLocation = true;
        // 启用日历
        AppSettings.enableCalendar = true;

        // Copies the current value; a later reassignment of defaultFlag does not change
        // fallbackFlag.
        AppSettings.fallbackFlag = AppSettings.defaultFlag;

        AppSettings.enableCompanyDirectory = true;

        AppSettings.isPhoneSupportedAlt = true;
        AppSettings.isTabletSupported = true;
        AppSettings.maxUploadCount = 12;
        /**
         * 应用更新与后台
         */
        AppSettings.updateEnabled = true;    // 启用自动更新
        AppSettings.enableBackgroundSync = false;    // 启用后台数据同步
        AppSettings.enableWidget = false;            // 启用桌面小部件

        // Runs before super.onCreate so the endpoints are in place during base start-up.
        initServerUrls(); // 服务器地址配置

        // 调用框架初始化
        super.onCreate();
        // Assigned only after the base start-up returns, so instance is still null while
        // super.onCreate runs.
        instance = this;
        // 初始化 SDK 相关设置
        initSdkSettings();

        // enableFloatWindowFlag is set to false earlier in onCreate, and initSdkSettings does not
        // touch it, so with these values d.g is skipped.
        if (AppSettings.enableFloatWindowFlag) {
            d.g(this);
        }
    }

    /**
     * Holds this application object once onCreate has gone past super.onCreate.
     */
    private static RhtxApplication instance;

}
