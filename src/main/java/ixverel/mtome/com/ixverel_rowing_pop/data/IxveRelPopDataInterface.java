/*
 * Shared constants with no behaviour: error and dialog tag strings, server result words, language
 * codes, endpoint URLs and one compiled email pattern. Some URLs are templates whose %s
 * placeholders are filled in order by String.format, and others are built by joining one of the
 * two base domains with a path segment. Classes reach these values by implementing the interface
 * or naming it, as IxveRelRowingPopApplication.validateEmail does with the pattern. Every field is
 * implicitly public, static and final.
 */
package ixverel.mtome.com.ixverel_rowing_pop.data;

import java.util.regex.Pattern;

public interface IxveRelPopDataInterface {


    ///////////////////////////////////////////////
    // 오류 및 태크 정보
    ///////////////////////////////////////////////
    String SERVICE_ERR_000 = "service_err_000";
    /**
     * Each error tag's value is the lowercase form of its own constant name, so a new tag should
     * keep that pairing.
     */
    String SERVICE_ERR_001 = "service_err_001";
    String SERVICE_ERR_002 = "service_err_002";
    String SERVICE_ERR_003 = "service_err_003";
    String SERVICE_ERR_004 = "service_err_004";
    String SERVICE_ERR_005 = "service_err_005";
    String SERVICE_ERR_006 = "service_err_006";
    String SERVICE_ERR_007 = "service_err_007";
    String SERVICE_ERR_008 = "service_err_008";
    String SERVICE_ERR_009 = "service_err_009";
    String SERVICE_ERR_010 = "service_err_010";
    String SERVICE_ERR_011 = "service_err_011";
    String SERVICE_ERR_012 = "service_err_012";
    String SERVICE_ERR_013 = "service_err_013";
    String SERVICE_ERR_014 = "service_err_014";
    String SERVICE_ERR_015 = "service_err_015";
    String SERVICE_ERR_016 = "service_err_016";
    String SERVICE_ERR_017 = "service_err_017";
    String SERVICE_ERR_018 = "service_err_018";

    String DIALOG_POSITIVE= "DIALOG_POSITIVE";
    String DIALOG_ERROR = "DIALOG_ERROR";
    String WIFI_FAIL = "WIFI_FAIL";
    /**
     * Unlike the dialog tags, the two server result constants hold the bare words "FAIL" and
     * "SUCCESS".
     */
    String SERVER_FAIL = "FAIL";
    String SERVER_SUCCESS = "SUCCESS";
    /**
     * The value carries a trailing space, so it equals only this constant, not the literal
     * "DIALOG_UNKNOWN".
     */
    String DIALOG_UNKNOWN = "DIALOG_UNKNOWN ";

    String EXCEPTION_01 = "EXCEPTION";
    String EXCEPTION_02 = "EXCEPTION_SOCKET_TIME_OUT";
    String URL_MEMBER_WEIGH_EDIT = "https://www.rowing-service.example:3743/vr_rowing_pop/edit_Weight";
    ////////////////////////////////////////////////
    // 언어 정보
    ///////////////////////////////////////////////
    String LANGUAGE_ENG = "en";
    String LANGUAGE_COR = "ko";
    String LANGUAGE_CHI = "cn";
    String LANGUAGE_JAP = "jp";

    ////////////////////////////////////////////////
    // 접속 주소 관련
    ///////////////////////////////////////////////

    String IXVEREL_POINT_INFO = "https://www.rowing-service.example:6443/setting/MainContent/exrecise_get_point.jsp?language=%s";

    /**
     * Each of these templates has one %s for the language, e.g.
     * String.format(IXVEREL_USER_PERMISSION1, "ko") ends in
     * "Terms_of_Subscription.jsp?language=ko".
     */
    String IXVEREL_USER_PERMISSION1 = "https://www.rowing-service.example:7443/ixverel/MainContant/Terms_of_Subscription.jsp?language=%s";
    String IXVEREL_USER_PERMISSION2 = "https://www.rowing-service.example:7443/ixverel/MainContant/Terms_of_Use.jsp?language=%s";


    /**
     * The placeholders are filled in argument order, uu_id first and id second, so the two values
     * must not be swapped.
     */
    String URL_GET_ACC = "https://www.rowing-service.example:6443/setting/get_Calibration?uu_id=%s&id=%s";
    String IXVEREL_RECORD = "https://www.rowing-service.example:6443/setting/MainContent/webView.jsp?id=%s&language=%s";
    String IXVEREL_RANKING = "https://www.rowing-service.example:3743/vr_rowing_pop/MainContent/rankingList.jsp?id=%s&language=%s";
    /**
     * The log and keyword endpoints take no query placeholders.
     */
    String IXVEREL_LOG = "https://www.rowing-service.example:6443/setting/log_Save";
    String IXVEREL_GET_YOUTUBE_KEYWORD = "https://www.rowing-service.example:3743/vr_rowing_pop/keyword_Information";

    /**
     * The two bases sit on ports 3743 and 6443, and their trailing slash lets the constants below
     * append a path segment directly. Several full URLs above spell these hosts out literally, so
     * changing a base does not change them.
     */
    String IXVEREL_ROWING_POP_HTTPS_DOMAIN = "https://www.rowing-service.example:3743/vr_rowing_pop/";
    String IXVEREL_ROWING_POP_HTTP_DOMAIN_SETTING = "https://www.rowing-service.example:6443/setting/";

    String IXVEREL_MEMBER_LOGIN_ADDRESS = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "member_Login";
    String IXVEREL_MEMBER_SIGNUP_ADDRESS = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "member_Join";
    String IXVEREL_MEMBER_FACEBOOK_LOGIN_ADDRESS = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "facebook_Login";
    String IXVEREL_MEMBER_FIND_ID_ADDRESS = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "find_ID_Password";
    String IXVEREL_MEMBER_TODAY_RECORD = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "today_Exercise_Record";
    String IXVEREL_MEMBER_DATA_ACHIVE = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "exercise_Achivement";
    /**
     * Resolves to the same URL as IXVEREL_SAVE_EX_DATA.
     */
    String VRROWING_MEMBER_EXER_SAVE = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "exercise_Save";
    String IXVEREL_MEMBER_MONTH_RECORD = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "exercise_Monthly_Record";

    String IXVEREL_VERSION_CHECK = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "api_Version_Check";
    String IXVEREL_GET_EX_LIST_FROM_DATE = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "graph_Exercise_Record";
    String IXVEREL_SAVE_EX_DATA = IXVEREL_ROWING_POP_HTTPS_DOMAIN + "exercise_Save";

    Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

}
