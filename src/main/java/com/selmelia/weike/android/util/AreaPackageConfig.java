/*
 * Answers per-build feature, branding and URL questions for the Android client, keyed on an area
 * variant read from the string resource areaType and cached as an AreaTypeEnum on first use. Most
 * methods are static switches over getCurrentEnum(), so a variant not named in a switch gets that
 * switch's default branch. Module visibility checks instead look up the user's module list through
 * IndexCodeConstants and match a code string. Social-feature checks combine the variant with the
 * logged-in user's type and map type through isHideFunction. Drawable lookups build resource names
 * from a prefix plus the raw areaType string, and the policy and help URLs append per-variant page
 * paths to getStaticDomain().
 */
package com.selmelia.weike.android.util;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.common.IndexCodeConstants;
import com.selmelia.weike.android.entity.IndexFast;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.AreaTypeEnum;
import com.selmelia.weike.android.enums.UserType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App功能配置
 * 
 */
public class AreaPackageConfig
{
    /**
     * Each of these prefix constants is joined with the raw areaType string to form a drawable
     * resource name; for example, an areaType of "abc" makes the main background lookup search for
     * "welcome_abc".
     */
    private static final String MAIN_BG_PRE = "welcome_";// 登陆界面
    private static final String LOGIN_LOGO_PRE = "logo_login_";// logo
    private static final String LOGO_PRE = "icon_";
    private static final String NOTIFY_PRE = "notification_";// 通知
    private static final String EMAIL_LOGO_PRE = "logo_email_";// email logo
    private static final String ABOUT_PRE = "about_";// 关于 logo
    /**
     * Filled lazily by getCurrentEnum and never reset, so the areaType resource is converted to an
     * enum only once per process, and every switch in the class reads through this cached value.
     */
    private static AreaTypeEnum currentEnum;

    /**
     * Returns true only when moduleCode is non-empty and equals the code of some entry in the
     * module list that IndexCodeConstants builds for this context and user. An empty code or an
     * empty list yields false without further work. Example: with entries coded "txl" and "kcb",
     * hasModule(ctx, user, "kcb") is true and hasModule(ctx, user, "bjtz") is false.
     */
    public static boolean hasModule(Context context, LoginedUser user, String moduleCode)
    {
        if (Validators.isEmpty(moduleCode))
        {
            return false;
        }
        // The list is fetched again on every call and nothing is cached here, so each isShow*
        // wrapper below pays for one lookup.
        List<IndexFast> moduleList = IndexCodeConstants.getModuleList(context, user);
        if (Validators.isEmpty(moduleList))
        {
            return false;
        }
        // The scan is linear and stops at the first match, so duplicate codes in the list do not
        // change the result.
        boolean hasModule = false;
        for (IndexFast moduleFast : moduleList)
        {
            // equals is called on moduleCode, which the check above showed is non-empty, so an
            // entry whose code is null simply fails to match instead of throwing.
            if (moduleCode.equals(moduleFast.getCode()))
            {
                hasModule = true;
                break;
            }
        }
        return hasModule;
    }

    /**
     * 是否展示班级通知
     * 
     * @return
     */
    public static boolean isShowClassNotice(Context context, LoginedUser user)
    {
        // Like the other module wrappers below, this only fixes the code string passed to
        // hasModule; changing the string changes which module entry controls visibility.
        return hasModule(context, user, "bjtz");
    }

    /**
     * 是否展示学校通知
     * 
     * @return
     */
    public static boolean isShowSchoolNotice(Context context, LoginedUser user)
    {
        return hasModule(context, user, "xxtz");
    }

    /**
     * 是否展示单位通知
     * 
     * @return
     */
    public static boolean isShowUnitNotice(Context context, LoginedUser user)
    {
        return hasModule(context, user, "dwtz");
    }

    /**
     * 是否显示发成绩功能
     * 
     * @return
     */
    public static boolean isShowSendScore(Context context, LoginedUser user)
    {
        return hasModule(context, user, "fcj");
    }

    /**
     * 是否显示成绩单功能
     * 
     * @return
     */
    public static boolean isShowScore(Context context, LoginedUser user)
    {
        return hasModule(context, user, "cjd");
    }

    /**
     * 是否显示我的班级
     * 
     * @param user
     * @param context
     * @return
     */
    public static boolean isShowMyClass(Context context, LoginedUser user)
    {
        return hasModule(context, user, "wdbj");
    }

    /**
     * 是否显示我的孩子
     * 
     * @return
     */
    public static boolean isShowMyChild(Context context, LoginedUser user)
    {
        return hasModule(context, user, "wdhz");
    }

    /**
     * 是否展示通讯录
     * 
     * @param user
     * @param context
     * @return
     */
    public static boolean isShowContact(Context context, LoginedUser user)
    {
        return hasModule(context, user, "txl");
    }

    /**
     * 是否展示课程表
     * 
     * @param user
     * @param context
     * @return
     */
    public static boolean isShowTimetable(Context context, LoginedUser user)
    {
        return hasModule(context, user, "kcb");
    }

    /**
     * 是否展示毕业纪念册
     * 
     * @param user
     * @param context
     * @return
     */
    public static boolean isShowGraduateBook(Context context, LoginedUser user)
    {
        return hasModule(context, user, "bjjnc");
    }

    /**
     * 是否展示订阅预约
     * 
     * @param user
     * @param context
     * @return
     */
    public static boolean isShowOrder(Context context, LoginedUser user)
    {
        return hasModule(context, user, "ydyy");
    }

    /**
     * 判断是否需要根据空间类型隐藏功能 <br/>
     * 返回值为true时隐藏 请注意
     * 
     * @param user
     * @return
     */
    private static boolean isHideFunction(LoginedUser user)
    {
        // Hides a function only when all three conditions hold: the variant is not GUANKONG, the
        // user is a STUDENT, and the user's map type equals 101. For example, a student with map
        // type 100, or any teacher, is never hidden. The user must be non-null, and every caller
        // ensures this by testing for null first.
        return !isGuanKong() && user.getUserType() == UserType.STUDENT && user.getMapType() == 101;
    }

    /**
     * 是否能添加好友
     * 
     * @param user
     * @return
     */
    public static boolean canAddFriend(LoginedUser user)
    {
        // The null test comes first, so a null user short-circuits to true and never reaches
        // isHideFunction. The same guard is used by canComment, canChat, isShowPersonQrCode and
        // isShowClassRank.
        return user == null || !isHideFunction(user);
    }

    /**
     * 是否能评论
     * 
     * @param user
     * @return
     */
    public static boolean canComment(LoginedUser user)
    {
        return user == null || !isHideFunction(user);
    }

    /**
     * 单聊
     * 
     * @param user
     * @return
     */
    public static boolean canChat(LoginedUser user)
    {
        return user == null || !isHideFunction(user);
    }

    /**
     * 空间，分享
     * 
     * @param user
     * @return
     */
    public static boolean isShowCircle(LoginedUser user)
    {
        // The two gates run in order: the variant switch in defaultShowCircle can turn the feature
        // off for everyone, and only when it allows the feature is the per-user hiding rule
        // consulted.
        if (!defaultShowCircle())
        {
            return false;
        }
        return user == null || !isHideFunction(user);
    }

    /**
     * Returns false for JILIN, SHANXIOA, UCAN, YOUKEN and GUANKONG, and true for every other
     * variant, independent of any user.
     */
    public static boolean defaultShowCircle()
    {
        switch (getCurrentEnum())
        {
            case JILIN:
            case SHANXIOA:
            case UCAN:
            case YOUKEN:
            case GUANKONG:
                return false;
            default:
                return true;
        }
    }

    /**
     * 是否展示学习圈
     * 
     * @param user
     * @return
     */
    public static boolean isShowLearningCircle(LoginedUser user)
    {
        // Uses the same two-step gate as isShowCircle, but driven by defaultShowLearning, whose
        // off list is shorter. As a result UCAN and YOUKEN can show this feature while the circle
        // stays hidden.
        if (!defaultShowLearning())
        {
            return false;
        }
        return user == null || !isHideFunction(user);
    }

    public static boolean defaultShowLearning()
    {
        // Only JILIN, SHANXIOA and GUANKONG turn the feature off here.
        switch (getCurrentEnum())
        {
            case JILIN:
            case SHANXIOA:
            case GUANKONG:
                return false;
            default:
                return true;
        }
    }

    /**
     * 个人二维码
     * 
     * @param user
     * @return
     */
    public static boolean isShowPersonQrCode(LoginedUser user)
    {
        return user == null || !isHideFunction(user);
    }

    /**
     * 班级排名
     * 
     * @param user
     * @return
     */
    public static boolean isShowClassRank(LoginedUser user)
    {
        return user == null || !isHideFunction(user);
    }

    /**
     * The first call reads the areaType string and maps it through AreaTypeEnum.getAreaType; later
     * calls return the cached value, so a changed resource string is not seen until the process
     * restarts.
     */
    public static AreaTypeEnum getCurrentEnum()
    {
        if (currentEnum == null)
        {
            currentEnum = AreaTypeEnum.getAreaType(getAreaType());
        }
        return currentEnum;
    }

    /**
     * Reads the resource on every call, unlike getCurrentEnum. The drawable getters use this raw
     * string rather than the enum, so their results depend on the exact spelling of the resource
     * value.
     */
    public static String getAreaType()
    {
        return AppApplication.getApplication().getResources().getString(R.string.areaType);
    }

    /**
     * UCAN and YOUKEN share the region value "ucan"; all other variants get "000000".
     */
    public static String getDefaultRegion()
    {
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return "ucan";
            default:
                return "000000";
        }
    }

    /**
     * Besides its direct callers, this result feeds isHideFunction, which is why a GUANKONG build
     * never hides student functions.
     */
    public static boolean isGuanKong()
    {
        switch (getCurrentEnum())
        {
            case GUANKONG:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for both UCAN and YOUKEN, so code guarded by this check treats the two variants alike.
     */
    public static boolean isYouKen()
    {
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return true;
            default:
                return false;
        }
    }

    public static boolean isBinJiang()
    {
        // True only for the BINJIANG variant.
        switch (getCurrentEnum())
        {
            case BINJIANG:
                return true;
            default:
                return false;
        }
    }

    /**
     * 注册控制
     * 
     * @return
     */
    public static boolean registerControl()
    {
        switch (getCurrentEnum())
        {
            default:
                return true;
        }
    }

    /**
     * 设置允许可用的登录方式
     * 
     * @return
     */
    public static int getAllowLoginMode()
    {
        // Yields one of three integers: XIZANG gets 1; GUANKONG, WEIKE and CUSTOM get 2; any other
        // variant gets 0. Callers decide what each number permits.
        switch (getCurrentEnum())
        {
            case XIZANG:
                return 1;
            case GUANKONG:
            case WEIKE:
            case CUSTOM:
                return 2;
            default:// ucan youken
                return 0;
        }
    }

    /**
     * 移动专版
     * 
     * @return
     */
    public static boolean isCmcc()
    {
        // True only for the CHENGDE variant.
        switch (getCurrentEnum())
        {
            case CHENGDE:
                return true;
            default:
                return false;
        }
    }

    /**
     * 展示拟开通列表
     * 
     * @return
     */
    public static boolean isShowSchoolLaunch()
    {
        // This set overlaps the other switches but is not the same as any of them; for example,
        // QIANXI shows the list while FUJIAN does not.
        switch (getCurrentEnum())
        {
            case GUANKONG:
            case WEIKE:
            case CUSTOM:
            case XIZANG:
            case CHENGDE:
            case QIANXI:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否在login页显示找回密码
     * 
     * @return
     */
    public static boolean findPwdControl()
    {
        // Six variants get password recovery on the login page. XIZANG and FUJIAN also pass
        // modifyPwdControl, while QIANXI, TONGLIANG, YUNYANG and YULIN get recovery on the login
        // page but no password change in settings.
        switch (getCurrentEnum())
        {
            case XIZANG:
            case QIANXI:
            case FUJIAN:
            case TONGLIANG:
            case YUNYANG:
            case YULIN:
                return true;
            default:
                return false;
        }
    }

    /**
     * 是否在设置功能页显示个人修改密码
     * 
     * @return
     */
    public static boolean modifyPwdControl()
    {
        switch (getCurrentEnum())
        {
            case XIZANG:
            case FUJIAN:
                return true;
            default:
                return false;
        }
    }

    /**
     * 西藏版的登录页面，不需要检测密码是否为初始密码
     * 
     * @return
     */
    public static boolean weakenPwdControl()
    {
        // True only for XIZANG, so every other variant keeps the initial-password check.
        switch (getCurrentEnum())
        {
            case XIZANG:
                return true;
            default:
                return false;
        }
    }

    /**
     * 应用logo
     * 
     * @return
     */
    public static int getLogo(Context context)
    {
        // getIdentifier returns 0 when no drawable with the built name exists. A variant lacking
        // "icon_" plus its areaType therefore yields 0 rather than an error, and callers receive
        // that 0 unchanged. The same holds for every drawable getter in this class.
        return context.getResources().getIdentifier(LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 通知logo
     * 
     * @return
     */
    public static int getNotificationIcon(Context context)
    {
        // The name is resolved in the package of the supplied context, so the context passed in
        // decides which package is searched.
        return context.getResources().getIdentifier(NOTIFY_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 收藏功能
     * 
     * @return
     */
    public static boolean isShowCollection()
    {
        // Collection is off only for JILIN and GUANKONG.
        switch (getCurrentEnum())
        {
            case JILIN:
            case GUANKONG:
                return false;
            default:
                return true;
        }
    }

    /**
     * 是否展示积分管理
     * 
     * @return
     */
    public static boolean isShowIntegral()
    {
        // Integral management is hidden only for JILIN and YUNYANG.
        switch (getCurrentEnum())
        {
            case JILIN:
            case YUNYANG:
                return false;
            default:
                return true;
        }
    }

    /**
     * 是否展示网关地址输入页面
     * 
     * @return
     */
    public static boolean isShowGatewayActivity()
    {
        // The gateway page is skipped only for JILIN and SHANXIOA.
        switch (getCurrentEnum())
        {
            case JILIN:
            case SHANXIOA:
                return false;
            default:
                return true;
        }
    }

    /**
     * 是否允许修改手机
     * 
     * @return
     */
    public static boolean canChangePhone()
    {
        // Phone change is blocked for XIZANG, QIANXI, FUJIAN, TONGLIANG and YUNYANG and allowed
        // for every other variant.
        switch (getCurrentEnum())
        {
            case XIZANG:
            case QIANXI:
            case FUJIAN:
            case TONGLIANG:
            case YUNYANG:
                return false;
            default:
                return true;
        }
    }

    /**
     * APP简称
     */
    public static String getAppShortName()
    {
        // Variants without a case, such as GUANKONG, BINJIANG, LANZHOU, SONGPAN and DUAN, fall to
        // the default and share WEIKE's short name. XIZANG maps to an empty string, so any text
        // built from it loses the name part.
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return "优肯";
            case WEIKE:
                return "微课";
            case CHENGDE:
                return "承德";
            case JILIN:
                return "吉教";
            case SHANXIOA:
                return "教育OA";
            case CUSTOM:
                return "教育通";
            case XIZANG:
                return "";
            case QIANXI:
                return "迁西";
            case FUJIAN:
                return "校园";
            case TONGLIANG:
                return "铜教云";
            case YUNYANG:
                return "云阳";
            case XINGHUA:
                return "兴华";
            case YULIN:
                return "智慧";
            case CENXI:
                return "岑溪";
            default:
                return "微课";
        }
    }

    public static String getFriendPrefix()
    {
        // Uses the same case layout as getAppShortName, but JILIN, SHANXIOA, YUNYANG and YULIN
        // return an empty prefix here, and XIZANG returns a word instead of an empty string.
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return "优肯";
            case WEIKE:
                return "微课";
            case CHENGDE:
                return "承德";
            case JILIN:
                return "";
            case SHANXIOA:
                return "";
            case CUSTOM:
                return "教育通";
            case XIZANG:
                return "我的";
            case QIANXI:
                return "迁西";
            case FUJIAN:
                return "校园";
            case TONGLIANG:
                return "铜教云";
            case YUNYANG:
                return "";
            case XINGHUA:
                return "兴华";
            case YULIN:
                return "";
            case CENXI:
                return "岑溪";
            default:
                return "微课";
        }
    }

    public static String getAppShortNumber()
    {
        // Most labels are the short name from getAppShortName with 号 appended. SHANXIOA and XIZANG
        // use different wording, and TONGLIANG's label is not its short name plus the suffix.
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return "优肯号";
            case WEIKE:
                return "微课号";
            case CHENGDE:
                return "承德号";
            case JILIN:
                return "吉教号";
            case SHANXIOA:
                return "ID";
            case CUSTOM:
                return "教育通号";
            case XIZANG:
                return "帐号";
            case QIANXI:
                return "迁西号";
            case FUJIAN:
                return "校园号";
            case TONGLIANG:
                return "铜教号";
            case XINGHUA:
                return "兴华号";
            case YUNYANG:
                return "云阳号";
            case YULIN:
                return "智慧号";
            case CENXI:
                return "岑溪号";
            default:
                return "微课号";
        }
    }

    /**
     * 个推 p_version
     * 
     * @return
     */
    public static String getAppGetuiPversion()
    {
        // Most tags are the lower-case variant name. UCAN returns "activity", SHANXIOA keeps mixed
        // case, and variants without a case, such as WEIKE, get "1".
        switch (getCurrentEnum())
        {
            case XIZANG:
                return "xizang";
            case GUANKONG:
                return "guankong";
            case YOUKEN:
                return "youken";
            case UCAN:
                return "activity";
            case SHANXIOA:
                return "shanxiOA";
            case JILIN:
                return "jilin";
            case BINJIANG:
                return "binjiang";
            case CUSTOM:
                return "custom";
            case CHENGDE:
                return "chengde";
            case QIANXI:
                return "qianxi";
            case FUJIAN:
                return "fujian";
            case TONGLIANG:
                return "tongliang";
            case YUNYANG:
                return "yunyang";
            case YULIN:
                return "yulin";
            case XINGHUA:
                return "xinghua";
            case CENXI:
                return "cenxi";
            case LANZHOU:
                return "lanzhou";
            case SONGPAN:
                return "songpan";
            case DUAN:
                return "duan";
            default:
                return "1";
        }
    }

    /**
     * 是否支持小米推送
     * 
     * @return
     */
    public static boolean isSupportXiaomi()
    {
        // The same thirteen variants are listed here and in the two methods that follow. JILIN,
        // FUJIAN, TONGLIANG, CENXI, LANZHOU, SONGPAN and DUAN therefore get false from all three.
        // Editing one list leaves the other two unchanged.
        switch (getCurrentEnum())
        {
            case GUANKONG:
            case UCAN:
            case YOUKEN:
            case SHANXIOA:
            case BINJIANG:
            case XIZANG:
            case WEIKE:
            case CUSTOM:
            case CHENGDE:
            case QIANXI:
            case YUNYANG:
            case YULIN:
            case XINGHUA:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSupportHuawei()
    {
        // The case list is identical to the one in isSupportXiaomi above.
        switch (getCurrentEnum())
        {
            case GUANKONG:
            case UCAN:
            case YOUKEN:
            case SHANXIOA:
            case BINJIANG:
            case XIZANG:
            case WEIKE:
            case CUSTOM:
            case CHENGDE:
            case QIANXI:
            case YUNYANG:
            case YULIN:
            case XINGHUA:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSupportOppo()
    {
        // The case list is identical to the two methods above.
        switch (getCurrentEnum())
        {
            case GUANKONG:
            case UCAN:
            case YOUKEN:
            case SHANXIOA:
            case BINJIANG:
            case XIZANG:
            case WEIKE:
            case CUSTOM:
            case CHENGDE:
            case QIANXI:
            case YUNYANG:
            case YULIN:
            case XINGHUA:
                return true;
            default:
                return false;
        }
    }

    /**
     * 显示版权
     * 
     * @return
     */
    public static String getCopyRight()
    {
        // The current year is formatted with the pattern "yyyy". When Validators reports the
        // result empty, it is replaced by "" so that the comparison below always has a string to
        // work with.
        String curYear = DateUtils.date2String(new Date(), "yyyy");
        if (Validators.isEmpty(curYear))
        {
            curYear = "";
        }
        // When the enum gives no start year, the start takes the current year, so the range
        // collapses to a single year.
        String startYear = getCurrentEnum().getAppStartYear();
        if (Validators.isEmpty(startYear))
        {
            startYear = curYear;
        }
        // A range is built only when the years differ: start S and current Y give "S-Y", while
        // equal years stay a single "Y". The resulting text is then placed into the per-variant
        // template below.
        if (!startYear.equals(curYear))
        {
            startYear = startYear + "-" + curYear;
        }
        // UCAN/YOUKEN and the default branch share one template with different holder names.
        // XINGHUA returns a fixed line with no year and FUJIAN returns an empty string, so the
        // year computed above plays no part for those two variants.
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return "Copyright© " + startYear + " Contoso.All Rights Reserved.";
            case XINGHUA:
                return "示例中学版权所有";
            case FUJIAN:
                return "";
            default:
                return "Copyright© " + startYear + " Northwind.All Rights Reserved.";
        }
    }

    /**
     * 拨打电话
     * 
     * @return
     */
    public static String getCallPhone()
    {
        // UCAN and YOUKEN share one number, and every other variant gets the other.
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return "0000-00000000";
            default:
                return "400-000-0000";
        }
    }

    /**
     * 获取主页背景
     * 
     * @param context
     * @return
     */
    public static int getMainBackground(Context context)
    {
        // Looks up "welcome_" plus the areaType string; a missing drawable gives 0, as with
        // getLogo.
        return context.getResources().getIdentifier(MAIN_BG_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * 登陆LOGO
     * 
     * @param context
     * @return
     */
    public static int getLoginLogo(Context context)
    {
        // Looks up "logo_login_" plus the areaType string in the context's package.
        return context.getResources()
            .getIdentifier(LOGIN_LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    /**
     * email的LOGO
     * 
     * @param context
     * @return
     */
    public static int getEmailLogo(Context context)
    {
        // Looks up "logo_email_" plus the areaType string in the context's package.
        return context.getResources().getIdentifier(EMAIL_LOGO_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    public static int getAboutLogo(Context context)
    {
        // Looks up "about_" plus the areaType string; a missing drawable gives 0, as with the
        // other getters.
        return context.getResources().getIdentifier(ABOUT_PRE + getAreaType(), "drawable", context.getPackageName());
    }

    public static String getStaticDomain()
    {
        // The switch has only a default branch, so every variant gets the same domain. The help
        // and policy URL methods below all build on this value.
        switch (getCurrentEnum())
        {
            default:
                // 地址取自系统属性 weike.staticDomain，没有时取资源字符串 weike_static_domain
                return System.getProperty("weike.staticDomain",
                        AppApplication.getApplication().getString(R.string.weike_static_domain));
        }
    }

    /**
     * 升级接口特殊处理
     * 
     * @return
     */
    public static String getUpdateString()
    {
        // The default label shares a group with WEIKE even though it sits before the other cases.
        // Java matches case labels regardless of their position, so an unlisted variant returns
        // "weike_android" and each listed variant returns its own string.
        switch (getCurrentEnum())
        {
            case WEIKE:
            default:
                return "weike_android";
            case JILIN:
                return "jilin_android";
            case SHANXIOA:
                return "shanxiOA_android";
            case UCAN:
                return "ucan_android";
            case YOUKEN:
                return "youken_android";
            case GUANKONG:
                return "guankong_android";
            case BINJIANG:
                return "binjiang_android";
            case CUSTOM:
                return "custom_android";
            case CHENGDE:
                return "chengde_android";
            case XIZANG:
                return "xizang_android";
            case QIANXI:
                return "qianxi_android";
            case FUJIAN:
                return "fujian_android";
            case TONGLIANG:
                return "tongliang_android";
            case YUNYANG:
                return "yunyang_android";
            case YULIN:
                return "yulin_android";
            case XINGHUA:
                return "xinghua_android";
            case CENXI:
                return "cenxi_android";
            case LANZHOU:
                return "lanzhou_android";
            case SONGPAN:
                return "songpan_android";
            case DUAN:
                return "duan_android";
        }
    }

    /**
     * 常见问答
     * 
     * @return
     */
    public static String getQAUrl(String domain)
    {
        // Only the default branch uses the domain argument, producing domain plus
        // "/help.htm?mapType=-100&device=1". Every named variant ignores the argument and takes
        // its page from getStaticDomain(). Variants without a case here include WEIKE, GUANKONG
        // and BINJIANG.
        switch (getCurrentEnum())
        {
            case JILIN:
                return getStaticDomain() + "/weike/help/jilinFrequentQA.html";
            case SHANXIOA:
                return getStaticDomain() + "/weike/help/shanxiOAFrequentQA.html";
            case UCAN:
                return getStaticDomain() + "/weike/help/uCanFrequentQA.html";
            case YOUKEN:
                return getStaticDomain() + "/weike/help/youkenFrequentQA.html";
            case CUSTOM:
                return getStaticDomain() + "/weike/help/customFrequentQA.html";
            case XIZANG:
                return getStaticDomain() + "/weike/help/xizangFrequentQA.html";
            case CHENGDE:
                return getStaticDomain() + "/weike/help/chengdeFrequentQA.html";
            case QIANXI:
                return getStaticDomain() + "/weike/help/qianxiFrequentQA.html";
            case FUJIAN:
                return getStaticDomain() + "/weike/help/fujianFrequentQA.html";
            case TONGLIANG:
                return getStaticDomain() + "/weike/help/tongliangFrequentQA.html";
            case YUNYANG:
                return getStaticDomain() + "/weike/help/yunyangFrequentQA.html";
            case YULIN:
                return getStaticDomain() + "/weike/help/yulinFrequentQA.html";
            case XINGHUA:
                return getStaticDomain() + "/weike/help/xinghuaFrequentQA.html";
            case CENXI:
                return getStaticDomain() + "/weike/help/cenxiFrequentQA.html";
            case LANZHOU:
                return getStaticDomain() + "/weike/help/lanzhouFrequentQA.html";
            case SONGPAN:
                return getStaticDomain() + "/weike/help/songpanFrequentQA.html";
            case DUAN:
                return getStaticDomain() + "/weike/help/duanFrequentQA.html";
            default:
                return domain + "/help.htm?mapType=-100&device=1";
        }
    }

    /**
     * 用户服务协议/服务协议与隐私指引
     *
     * @return
     */
    public static String getProtocolUrl()
    {
        // Each URL is getStaticDomain() + "/weike/" + a variant prefix + "Protocol.html", and
        // unlisted variants get "protocol.html". For example, with static domain D, CHENGDE yields
        // D + "/weike/chengdeProtocol.html". Unlike getQAUrl, BINJIANG has its own page here.
        switch (getCurrentEnum())
        {
            case JILIN:
                return getStaticDomain() + "/weike/jilinProtocol.html";
            case SHANXIOA:
                return getStaticDomain() + "/weike/shanxiOAProtocol.html";
            case UCAN:
                return getStaticDomain() + "/weike/ucanProtocol.html";
            case YOUKEN:
                return getStaticDomain() + "/weike/youkenProtocol.html";
            case BINJIANG:
                return getStaticDomain() + "/weike/binjiangProtocol.html";
            case CUSTOM:
                return getStaticDomain() + "/weike/customProtocol.html";
            case XIZANG:
                return getStaticDomain() + "/weike/xizangProtocol.html";
            case CHENGDE:
                return getStaticDomain() + "/weike/chengdeProtocol.html";
            case QIANXI:
                return getStaticDomain() + "/weike/qianxiProtocol.html";
            case FUJIAN:
                return getStaticDomain() + "/weike/fujianProtocol.html";
            case TONGLIANG:
                return getStaticDomain() + "/weike/tongliangProtocol.html";
            case YUNYANG:
                return getStaticDomain() + "/weike/yunyangProtocol.html";
            case YULIN:
                return getStaticDomain() + "/weike/yulinProtocol.html";
            case XINGHUA:
                return getStaticDomain() + "/weike/xinghuaProtocol.html";
            case CENXI:
                return getStaticDomain() + "/weike/cenxiProtocol.html";
            case LANZHOU:
                return getStaticDomain() + "/weike/lanzhouProtocol.html";
            case SONGPAN:
                return getStaticDomain() + "/weike/songpanProtocol.html";
            case DUAN:
                return getStaticDomain() + "/weike/duanProtocol.html";
            default:
                return getStaticDomain() + "/weike/protocol.html";
        }
    }

    /**
     * 隐私政策
     *
     * @return
     */
    public static String getSecretUrl()
    {
        // Uses the same case list and path pattern as getProtocolUrl, with the suffix Privacy.html
        // and the fallback privacy.html.
        switch (getCurrentEnum())
        {
            case JILIN:
                return getStaticDomain() + "/weike/jilinPrivacy.html";
            case SHANXIOA:
                return getStaticDomain() + "/weike/shanxiOAPrivacy.html";
            case UCAN:
                return getStaticDomain() + "/weike/ucanPrivacy.html";
            case YOUKEN:
                return getStaticDomain() + "/weike/youkenPrivacy.html";
            case BINJIANG:
                return getStaticDomain() + "/weike/binjiangPrivacy.html";
            case CUSTOM:
                return getStaticDomain() + "/weike/customPrivacy.html";
            case XIZANG:
                return getStaticDomain() + "/weike/xizangPrivacy.html";
            case CHENGDE:
                return getStaticDomain() + "/weike/chengdePrivacy.html";
            case QIANXI:
                return getStaticDomain() + "/weike/qianxiPrivacy.html";
            case FUJIAN:
                return getStaticDomain() + "/weike/fujianPrivacy.html";
            case TONGLIANG:
                return getStaticDomain() + "/weike/tongliangPrivacy.html";
            case YUNYANG:
                return getStaticDomain() + "/weike/yunyangPrivacy.html";
            case YULIN:
                return getStaticDomain() + "/weike/yulinPrivacy.html";
            case XINGHUA:
                return getStaticDomain() + "/weike/xinghuaPrivacy.html";
            case CENXI:
                return getStaticDomain() + "/weike/cenxiPrivacy.html";
            case LANZHOU:
                return getStaticDomain() + "/weike/lanzhouPrivacy.html";
            case SONGPAN:
                return getStaticDomain() + "/weike/songpanPrivacy.html";
            case DUAN:
                return getStaticDomain() + "/weike/duanPrivacy.html";
            default:
                return getStaticDomain() + "/weike/privacy.html";
        }
    }

    /**
     * 权限申请说明
     *
     * @return
     */
    public static String getPermissionReqUrl()
    {
        // Uses the same case list and path pattern as getProtocolUrl, with the suffix
        // Permissions.html and the fallback permissions.html.
        switch (getCurrentEnum())
        {
            case JILIN:
                return getStaticDomain() + "/weike/jilinPermissions.html";
            case SHANXIOA:
                return getStaticDomain() + "/weike/shanxiOAPermissions.html";
            case UCAN:
                return getStaticDomain() + "/weike/ucanPermissions.html";
            case YOUKEN:
                return getStaticDomain() + "/weike/youkenPermissions.html";
            case BINJIANG:
                return getStaticDomain() + "/weike/binjiangPermissions.html";
            case CUSTOM:
                return getStaticDomain() + "/weike/customPermissions.html";
            case XIZANG:
                return getStaticDomain() + "/weike/xizangPermissions.html";
            case CHENGDE:
                return getStaticDomain() + "/weike/chengdePermissions.html";
            case QIANXI:
                return getStaticDomain() + "/weike/qianxiPermissions.html";
            case FUJIAN:
                return getStaticDomain() + "/weike/fujianPermissions.html";
            case TONGLIANG:
                return getStaticDomain() + "/weike/tongliangPermissions.html";
            case YUNYANG:
                return getStaticDomain() + "/weike/yunyangPermissions.html";
            case YULIN:
                return getStaticDomain() + "/weike/yulinPermissions.html";
            case XINGHUA:
                return getStaticDomain() + "/weike/xinghuaPermissions.html";
            case CENXI:
                return getStaticDomain() + "/weike/cenxiPermissions.html";
            case LANZHOU:
                return getStaticDomain() + "/weike/lanzhouPermissions.html";
            case SONGPAN:
                return getStaticDomain() + "/weike/songpanPermissions.html";
            case DUAN:
                return getStaticDomain() + "/weike/duanPermissions.html";
            default:
                return getStaticDomain() + "/weike/permissions.html";
        }
    }

    /**
     * 个人使用信息收集制度
     *
     * @return
     */
    public static String getPersonalInfoUrl()
    {
        // Uses the same case list and path pattern as getProtocolUrl, with the suffix
        // Collection.html and the fallback collection.html.
        switch (getCurrentEnum())
        {
            case JILIN:
                return getStaticDomain() + "/weike/jilinCollection.html";
            case SHANXIOA:
                return getStaticDomain() + "/weike/shanxiOACollection.html";
            case UCAN:
                return getStaticDomain() + "/weike/ucanCollection.html";
            case YOUKEN:
                return getStaticDomain() + "/weike/youkenCollection.html";
            case BINJIANG:
                return getStaticDomain() + "/weike/binjiangCollection.html";
            case CUSTOM:
                return getStaticDomain() + "/weike/customCollection.html";
            case XIZANG:
                return getStaticDomain() + "/weike/xizangCollection.html";
            case CHENGDE:
                return getStaticDomain() + "/weike/chengdeCollection.html";
            case QIANXI:
                return getStaticDomain() + "/weike/qianxiCollection.html";
            case FUJIAN:
                return getStaticDomain() + "/weike/fujianCollection.html";
            case TONGLIANG:
                return getStaticDomain() + "/weike/tongliangCollection.html";
            case YUNYANG:
                return getStaticDomain() + "/weike/yunyangCollection.html";
            case YULIN:
                return getStaticDomain() + "/weike/yulinCollection.html";
            case XINGHUA:
                return getStaticDomain() + "/weike/xinghuaCollection.html";
            case CENXI:
                return getStaticDomain() + "/weike/cenxiCollection.html";
            case LANZHOU:
                return getStaticDomain() + "/weike/lanzhouCollection.html";
            case SONGPAN:
                return getStaticDomain() + "/weike/songpanCollection.html";
            case DUAN:
                return getStaticDomain() + "/weike/duanCollection.html";
            default:
                return getStaticDomain() + "/weike/collection.html";
        }
    }

    /**
     * 第三方 SDK 信息共享清单
     *
     * @return
     */
    public static String getInfoShareUrl()
    {
        // Uses the same case list and path pattern as getProtocolUrl, with the suffix Shares.html
        // and the fallback shares.html.
        switch (getCurrentEnum())
        {
            case JILIN:
                return getStaticDomain() + "/weike/jilinShares.html";
            case SHANXIOA:
                return getStaticDomain() + "/weike/shanxiOAShares.html";
            case UCAN:
                return getStaticDomain() + "/weike/ucanShares.html";
            case YOUKEN:
                return getStaticDomain() + "/weike/youkenShares.html";
            case BINJIANG:
                return getStaticDomain() + "/weike/binjiangShares.html";
            case CUSTOM:
                return getStaticDomain() + "/weike/customShares.html";
            case XIZANG:
                return getStaticDomain() + "/weike/xizangShares.html";
            case CHENGDE:
                return getStaticDomain() + "/weike/chengdeShares.html";
            case QIANXI:
                return getStaticDomain() + "/weike/qianxiShares.html";
            case FUJIAN:
                return getStaticDomain() + "/weike/fujianShares.html";
            case TONGLIANG:
                return getStaticDomain() + "/weike/tongliangShares.html";
            case YUNYANG:
                return getStaticDomain() + "/weike/yunyangShares.html";
            case YULIN:
                return getStaticDomain() + "/weike/yulinShares.html";
            case XINGHUA:
                return getStaticDomain() + "/weike/xinghuaShares.html";
            case CENXI:
                return getStaticDomain() + "/weike/cenxiShares.html";
            case LANZHOU:
                return getStaticDomain() + "/weike/lanzhouShares.html";
            case SONGPAN:
                return getStaticDomain() + "/weike/songpanShares.html";
            case DUAN:
                return getStaticDomain() + "/weike/duanShares.html";
            default:
                return getStaticDomain() + "/weike/shares.html";
        }
    }

    public static boolean isSongpan()
    {
        // True only for the SONGPAN variant.
        switch (getCurrentEnum())
        {
            case SONGPAN:
                return true;
            default:
                return false;
        }
    }

    /**
     * 底部tab
     * 
     * @param userType
     * @return
     */
    public static int getFooterLayout(UserType userType)
    {
        // UCAN and YOUKEN get the ucan footer regardless of userType. BINJIANG teachers get the
        // BINJIANG footer. For other BINJIANG users the if fails and, with no break, control falls
        // through into default, so they get the common footer.
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return R.layout.frame_footer_ucan;
            case BINJIANG:
                if (userType == UserType.TEACHER)
                {
                    return R.layout.frame_footer_binjiang;
                }
            default:
                return R.layout.frame_footer;
        }
    }

    public static String getTopName(String defaultName)
    {
        // For UCAN and YOUKEN the title comes from the enum's name value and defaultName is
        // ignored; every other variant returns defaultName unchanged.
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return getCurrentEnum().getNameValue();
            default:
                return defaultName;
        }
    }

    public static String[] getHomePageFooterText(boolean isHomeFirst, UserType userType)
    {
        // Every branch returns seven labels. isHomeFirst affects only the default branch: when
        // true, the home label comes first; when false, it moves to the last slot and the other
        // six shift forward by one position.
        switch (getCurrentEnum())
        {
            case UCAN:
            case YOUKEN:
                return new String[] {"消息", "首页", "通讯录", "我", "首页", "首页", "首页"};
            case BINJIANG:
                return new String[] {"工作", "首页", "消息", "学习", "通讯录", "我", "学习"};
            default:
                if (isHomeFirst)
                {
                    return new String[] {"首页", "消息", "学习", "通讯录", "我", "工作", "学习"};
                }
                else
                {
                    return new String[] {"消息", "学习", "通讯录", "我", "工作", "学习", "首页"};
                }
        }
    }

    /**
     * 是否展示新版首页
     *
     */
    public static boolean isShowNewHome()
    {
        // The eight named variants show the new home page directly; every other variant goes
        // through the ordinal test below.
        switch (getCurrentEnum())
        {
            case XIZANG:
            case CHENGDE:
            case QIANXI:
            case FUJIAN:
            case TONGLIANG:
            case YUNYANG:
            case YULIN:
            case DUAN:
                return true;
            default:
                // 枚举序号为0和2的版本同样展示新版首页
                int ordinal = getCurrentEnum().ordinal();
                // ordinal() follows declaration order, so reordering or inserting constants in
                // AreaTypeEnum changes which variants pass this test.
                return ordinal == 0 || ordinal == 2;
        }
    }

    public static int getUnLoginMapType()
    {
        // Returns a fixed integer per variant; unlisted variants such as WEIKE, GUANKONG and
        // CUSTOM get 100.
        switch (getCurrentEnum())
        {
            case JILIN:
                return 215;
            case SHANXIOA:
                return 228;
            case UCAN:
                return 216;
            case YOUKEN:
                return 256;
            case BINJIANG:
                return 207;
            case XIZANG:
                return 259;
            case CHENGDE:
                return 225;
            case QIANXI:
                return 254;
            case FUJIAN:
                return 307;
            case TONGLIANG:
                return 325;
            case YUNYANG:
                return 324;
            case YULIN:
                return 346;
            case XINGHUA:
                return 223;
            case CENXI:
                return 278;
            case LANZHOU:
                return 230;
            case SONGPAN:
                return 231;
            case DUAN:
                return 301;
            default:
                return 100;
        }
    }

    /**
     * 用户协议/隐私，链接封装到Map
     * 
     * @return
     */
    public static Map<String, String> getTextUrlMap()
    {
        // A new HashMap is built on each call, so callers may change it freely. HashMap keeps no
        // insertion order, so iterating it gives the two entries in no set sequence.
        Map<String, String> textUrlMap = new HashMap<>();
        // The values come from getProtocolUrl and getSecretUrl, so both links follow the current
        // variant's static-domain pages.
        textUrlMap.put("《用户服务协议》", getProtocolUrl());
        textUrlMap.put("《隐私政策》", getSecretUrl());
        return textUrlMap;
    }

    public static String changePublicUrl(String url)
    {
        return url;
    }
}
