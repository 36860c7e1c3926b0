/*
 * Defines the shared string keys, event names, plugin identifiers, locale tags and integer request
 * codes, so that each side that stores or sends a value and each side that reads it match on one
 * value. Every member is a const val in the companion object of the YQConstants interface and is
 * read as YQConstants.NAME. Kotlin inlines a const value at each place that uses it, so a changed
 * value only takes effect in code that is rebuilt. Nothing here holds state or needs calls in any
 * order; the only rule is that values which must be told apart stay distinct.
 */
package com.teldatia.shuduiab.irab

/**
 * 全局静态常量
 */
interface YQConstants {
    companion object {

        /**
         * The ARG_ constants are lookup keys. A value stored under one of them is found only by
         * the same string, so renaming a constant does no harm, but editing its value breaks any
         * pairing that still uses the old text.
         */
        const val ARG_CONTEXT = "arg.context"
        const val ARG_ACTIVITY = "arg.activity"
        const val ARG_LISTENER = "arg.listener"
        /**
         * ARG_listener has the same value as ARG_LISTENER on the line above, so both names address
         * one entry: a value stored under either is read back under the other, and a second store
         * under either replaces the first.
         */
        const val ARG_listener = "arg.listener"
        const val ARG_INFO = "arg.info"
        const val ARG_PERMISSIONS = "arg.permissions"
        const val ARG_PROGRESS = "arg.progress"
        const val ARG_URL = "arg.url"
        const val ARG_PARAMS = "arg.params"
        const val ARG_RETURN = "arg.return"
        const val ARG_EXTRA_1 = "arg.extra.1"
        const val ARG_EXTRA_2 = "arg.extra.2"
        const val ARG_ORDER = "arg.order"
        const val ARG_PRODUCT = "arg.product"
        const val ARG_CHANNEL = "arg.channel"
        const val ARG_PLACE = "arg.place"
        const val ARG_ROLE = "arg.role"
        const val ARG_SERVER = "arg.server"
        const val ARG_FCP_TOKEN = "arg.fcp.token"//防沉迷token
        const val ARG_FWP_TOKEN = "arg.fwp.token"
        const val ARG_FRAGMENT_ACTIVITY = "arg.fragment.activity"
        const val ARG_EVENT_STATISTICS_NAME = "arg.event.statistics.name"
        const val ARG_USER_bind_account = "arg.user.bindaccount"
        const val ARG_USER_bind_third_account_type = "arg.user.bind.third.account.type"
        // auth id
        const val AUTH_ID_GOOGLE = "auth.google"
        /**
         * The AUTH_ID_ values share the auth. prefix and differ from every arg. and event. value,
         * so they do not collide with them in one namespace.
         */
        const val AUTH_ID_FACEBOOK = "auth.facebook"

        // fragment args
        const val ARG_AUTO = "arg.auto"
        /**
         * These fragment keys share the arg. prefix of the group above, and each value differs
         * from those there.
         */
        const val ARG_CLOSABLE = "arg.closable"
        const val ARG_Vcode = "arg.vc.code"
        const val ARG_HideBack = "arg.hide.back"
        const val ARG_AUTOMATIC_LOGIN = "arg.automatic.login";

        // plugin mapping event
        const val EVENT_PLATFORM_GET_server_Status = "event.platform.get.server.status"
        /**
         * The constant name lacks PLATFORM, but its value still begins with event.platform., the
         * same as its neighbours; go by the value.
         */
        const val EVENT_GET_DISCOUNT_INFOR_SUCCESS = "event.platform.get.discountinfor.success"

        const val EVENT_PLATFORM_get_ip_status = "event.platform.ip.status"
        const val EVENT_PLATFORM_should_goto_server0 = "event.platform.should.goto.server0"
        const val EVENT_PLATFORM_TOKEN_AUTOMATIC_LOGIN = "event.platform.token.automatic.login";

        /**
         * Each event value from here through the cafe events is distinct. Some are prefixes of
         * others, for example event.platform.uc of event.platform.uc.logo and
         * event.platform.purcharse of its .record form. Only an exact string comparison tells
         * those pairs apart; a startsWith test on event.platform.uc matches both.
         */
        const val EVENT_PLATFORM_USER = "event.platform.user"
        const val EVENT_PLATFORM_YOUKE_AUTOMATIC_LOGIN = "event.platform.youke.automatic.login";
        const val EVENT_PLATFORM_LOGIN = "event.platform.login"
        const val EVENT_PLATFORM_LOGOUT = "event.platform.logout"
        const val EVENT_PLATFORM_UC = "event.platform.uc"
        const val EVENT_PLATFORM_UC_LOGO = "event.platform.uc.logo"
        const val EVENT_PLATFORM_PRODUCTS = "event.platform.products"
        const val EVENT_PLATFORM_PRODUCTS_Infor = "event.platform.p.infor"
        const val EVENT_PLATFORM_PTMENTLIST = "event.platform.ptmentlist"
        const val EVENT_PLATFORM_PURCHASE = "event.platform.purcharse"
        const val EVENT_PLATFORM_PURCHASE_RECORD = "event.platform.purcharse.record"
        const val EVENT_PLATFORM_EVENT_CAFE_CLOSE_Widget = "event.platform.event.cafe.close.widget"
        const val EVENT_PLATFORM_EVENT_CAFE_OPEN_Widget = "event.platform.event.cafe.open.widget"
        const val EVENT_PLATFORM_EVENT_CAFE_CLOSE_HOME = "event.platform.event.cafe.close.home"
        const val EVENT_PLATFORM_EVENT_CAFE_OPEN_HOME = "event.platform.event.cafe.open.home"

        const  val EVENT_PLATFORM_BILLING_START = "event.platform.billing.start"
        const  val EVENT_PLATFORM_BILLING_END = "event.platform.billing.end"
        /**
         * LOGOUTED and LOGINED sit under event.platform.billing. with billing start and end, so a
         * test for that prefix matches all four. Their values differ from EVENT_PLATFORM_LOGOUT
         * and EVENT_PLATFORM_LOGIN above.
         */
        const  val EVENT_PLATFORM_LOGOUTED = "event.platform.billing.logouted"
        const  val EVENT_PLATFORM_LOGINED = "event.platform.billing.userHasLogged"
        const  val EVENT_PLATFORM_LAUNCH_AUTOMATIC_LOGIN_FLOW = "event.platform.launch.automatic.login.flow"
        const  val EVENT_PLATFORM_AUTH_AUTOMATIC_LOGIN = "event.platform.auth.automatic.login"


        const  val EVENT_PLATFORM_game_flow_under_control = "event.platform.game.flow.under.control"
        const  val EVENT_PLATFORM_game_flow_without_control = "event.platform.game.flow.without.control"

        const val EVENT_PLATFORM_EVENT_STATISTICS = "event.platform.event.statistics"

        // plugin name
        const val PLUGIN_ID_FACEBOOK = "com.teldatia.shuduiab.irab.facebook.Plugin"
        /**
         * The PLUGIN_ID_ values, from the Facebook one above through GameCore, are dotted
         * class-style names ending in .Plugin under this package. The PLUGIN_Name_ group below
         * gives short names for the same eleven plugins in the same order. The Morlia ID ends in
         * ptkj.Plugin while its short name is morlia, so an ID and its short name cannot be
         * matched by text and must be kept in step by hand.
         */
        const val PLUGIN_ID_GOOGLE = "com.teldatia.shuduiab.irab.google.Plugin"
        const val PLUGIN_ID_APPS_FLYER = "com.teldatia.shuduiab.irab.appsflyer.Plugin"
        const val PLUGIN_ID_MORLIA = "com.teldatia.shuduiab.irab.ptkj.Plugin"
        const val PLUGIN_ID_wyzf = "com.teldatia.shuduiab.irab.wyzf.Plugin"
        const val PLUGIN_ID_ONESTORE = "com.teldatia.shuduiab.irab.onestore.Plugin"
        const val PLUGIN_ID_AIHELP = "com.teldatia.shuduiab.irab.aihelp.Plugin"
        const val PLUGIN_ID_HYTRACKER = "com.teldatia.shuduiab.irab.hytracker.Plugin"
        const val PLUGIN_ID_FloatWindow = "com.teldatia.shuduiab.irab.floatwindow.Plugin"
        const val PLUGIN_ID_ResourceLoader = "com.teldatia.shuduiab.irab.resourceloader.Plugin"
        const val PLUGIN_ID_GameCore = "com.teldatia.shuduiab.irab.gamecore.Plugin"
        const val PLUGIN_Name_FACEBOOK = "facebook"
        const val PLUGIN_Name_GOOGLE = "google"
        const val PLUGIN_Name_APPS_FLYER = "appsflyer"
        const val PLUGIN_Name_MORLIA = "morlia"
        const val PLUGIN_Name_wyzf = "wyzf"
        const val PLUGIN_Name_ONESTORE = "onestore"
        const val PLUGIN_Name_AIHELP = "aihelp"
        const val PLUGIN_Name_HYTRACKER = "hytracker"
        const val PLUGIN_Name_FloatWindow = "floatwindow"
        const val PLUGIN_Name_ResourceLoader = "resourceloader"
        const val PLUGIN_Name_GameCore = "gamecore"
        // config items

        const val ARG_MOSDK_AAS_CHANNEL = "mosdk_aas_channel"
        const val MO_PACKAGE_NAME = "com.morlia.mo"
        const val MO_ICON_VISIBLE = "mosdk_mo_icon_visible"
        const val SETTING_INVISIBLE = "mosdk_setting_invisible"
        const val ARG_USER = "arg.user"
        const val ARG_PRODUCTS_INFOR = "arg.products.infor"
        const val ARG_GUEST_ACCOUNT_ID = "arg.guest.account.id"
        const val APP_ICON_INVISIBLE = "mosdk_app_icon_invisible"
        const val ARG_PRODUCT_NUMBER = "arg.product.number"
        const val ARG_DISCOUNT_INFOR = "arg.discount.infor"
        const val ARG_MOSDK_PLUGINS = "mosdk_plugins"
        const val ARG_CLASS = "arg.class"
        const val ARG_MOSDK_LOCALE = "mosdk_locale"
        const val ARG_MOSDK_TERMS_URL1 = "mosdk_terms_url1"
        const val ARG_MOSDK_TERMS_URL2 = "mosdk_terms_url2"

        /**
         * These constants hold configuration key names, not the Facebook, AppsFlyer or billing
         * IDs, keys or texts themselves; each value is a mosdk_ key string.
         */
        const val FACEBOOK_APP_ID = "mosdk_facebook_app_id"
        const val MOSDK_GAME_SUFFIX = "mosdk_morlia_app_suffix"
        const val APP_M_ID = "mosdk_morlia_app_id"
        const val GOOGLE_IAB_PUBLIC_KEY = "mosdk_google_iab_public_key"
        const val FACEBOOK_SHARE_URL = "mosdk_facebook_share_url"
        const val FACEBOOK_SHARE_IMG = "mosdk_facebook_share_img"
        const val FACEBOOK_SHARE_TITLE = "mosdk_facebook_share_title"
        const val FACEBOOK_SHARE_MSG = "mosdk_facebook_share_msg"
        const val FACEBOOK_APP_LINK = "mosdk_facebook_app_link"
        const val FACEBOOK_INVITE_MSG = "mosdk_facebook_invite_msg"
        const val FACEBOOK_APP_NAME = "mosdk_facebook_app_name"
        const val FACEBOOK_PERMISSIONS = "mosdk_facebook_permissions"
        const val APPSFLYER_APP_ID = "mosdk_appsflyer_app_id"
        const val APPSFLYER_APP_KEY = "mosdk_appsflyer_app_key"
        const val GWP_IAB_DEBUG_MODE = "mosdk_gwp_d_mode"
        const val GWP_IAB_PUBLIC_KEY = "mosdk_gwp_public_key"
        const val APP_SCREEN_MODIFIERS = "mosdk_app_screen_modifiers"

        /**
         * PARAM_SIGN, PARAM_SECRET and PARAM_SIGN_TYPE are parameter names. SIGN_TYPE_MD5 and
         * SIGN_TYPE_RSA are the two lowercase sign-type values defined here, and Kotlin string
         * equality is case-sensitive, so MD5 in capitals would not match.
         */
        const val PARAM_SIGN = "sign"
        const val PARAM_SECRET = "secret"
        const val PARAM_SIGN_TYPE = "sign_type"
        const val SIGN_TYPE_MD5 = "md5"
        const val SIGN_TYPE_RSA = "rsa"

        // locale
        const val LOCALE_EN = "en"
        /**
         * The tags mix forms. en has no region, the others carry a region after a hyphen, and the
         * two Chinese tags carry a script subtag, Hans or Hant, with no region, as BCP 47 allows.
         * LOCALE_FR is fr-CA, so asking for French by this constant yields the Canadian tag.
         */
        const val LOCALE_JA_JP = "ja-JP"
        const val LOCALE_KO_KR = "ko-KR"
        const val LOCALE_FR = "fr-CA"
        const val LOCALE_Th = "th-TH"
        const val LOCALE_DE = "de-DE"
        const val LOCALE_ZH_HANS = "zh-Hans"
        const val LOCALE_ZH_HANT = "zh-Hant"

        // request codes
        const val mosdk_google_REQUEST_GOOGLE_SIGN_IN = 0x1234
        /**
         * The hex codes are 0x1234 = 4660, 0X5678 = 22136 and 0X9654 = 38484. All three fit in 16
         * bits, which matters because androidx FragmentActivity rejects startActivityForResult
         * request codes that use the upper 16 bits. They also differ from 300 and from 100 to 110
         * further down, so an activity result can be told apart by its code alone.
         */
        const val mosdk_google_PURCHASE_REQUEST_CODE = 0X5678
        const val mosdk_google_plugin_ptActivityReturnCode = 0X9654
        const val mosdk_google_pre_registration_rewards = "mosdk_google_pre_registration_rewards"
        const val mosdk_evetnt_send_google_pre_registration_rewards = "mosdk_evetnt_send_google_pre_registration_rewards"
        const val mosdk_evetnt_send_google_pre_registration_rewards_failed = "mosdk_evetnt_send_google_pre_registration_rewards_failed"
        const val mosdk_evetnt_send_google_pre_registration_rewards_success = "mosdk_evetnt_send_google_pre_registration_rewards_success"
        const val mosdk_evetnt_game_user_infor_has_been_setted_up = "mosdk_evetnt_game_user_infor_has_been_setted_up"

         /**
          * Each value in this block is exactly its constant's name. For example,
          * mosdk_gp_extral_pt_avtivity_returnCode maps to that same text, so the name as written
          * is the key.
          */
         const val mosdk_gp_extral_pt_avtivity_returnCode = "mosdk_gp_extral_pt_avtivity_returnCode"
         const val mosdk_gp_extral_pt_base64EncodedPublicKey = "mosdk_gp_extral_pt_base64EncodedPublicKey"
         const val mosdk_gp_extral_pt_scheme = "mosdk_gp_extral_pt_scheme"
         const val mosdk_gp_extral_pt_enableDebugLogging = "mosdk_gp_extral_pt_enableDebugLogging"
         const val mosdk_gp_extral_pt_SkuSuffix = "mosdk_gp_extral_pt_SkuSuffix"
         const val mosdk_gp_extral_pt_customOrderId = "mosdk_gp_extral_pt_customOrderId"
         const val mosdk_platform_should_get_pt_record_from_server = "mosdk_platform_should_get_pt_record_from_server"
         const val mosdk_gp_extral_pt_plugin_package_name = "mosdk_gp_extral_pt_plugin_package_name"

         /**
          * The constant names say third_pt, but the values say gppackage.
          * mosdk_third_pt_content_des_type's value ends in tpt_discount_type, not des_type, and is
          * distinct from the discount_enable key. To trace a config entry, search for the value
          * text rather than the constant name.
          */
         const val mosdk_third_pt_options = "mosdk_gppackage_ty_options"
         const val mosdk_third_jump_styles = "mosdk_gppackage_jump_options"
         const val mosdk_third_pt_form_title = "mosdk_gppackage_tpt_form_title"
         const val mosdk_third_pt_enable = "mosdk_gppackage_tpt_enable"
         const val mosdk_third_pt_discount_enable = "mosdk_gppackage_tpt_discount_enable"
         const val mosdk_third_pt_content_des_enable = "mosdk_gppackage_tpt_content_des_enable"
         const val mosdk_third_pt_content_des_type = "mosdk_gppackage_tpt_discount_type"
         const val mosdk_third_pt_content_des_text = "mosdk_gppackage_tpt_content_des_text"

         /**
          * All 24 style values are distinct short strings. Most come in pairs where the second is
          * the first plus 1, such as g and g1 or nn and nn1. f has no 1 form, and the unknown
          * style is a word rather than a letter. Names do not follow letters: fww is l, fwc is j,
          * sww is m and swc is h. n is a prefix of nn, so only an exact comparison separates gp
          * from ngp.
          */
         const val mosdk_third_pt_style_unknown = "unkown"
         const val mosdk_third_pt_style_g = "g"
         const val mosdk_third_pt_style_g1 = "g1"
         const val mosdk_third_pt_style_c = "c"
         const val mosdk_third_pt_style_c1 = "c1"
         const val mosdk_third_pt_style_d = "d"
         const val mosdk_third_pt_style_d1 = "d1"
         const val mosdk_third_pt_style_e = "e"
         const val mosdk_third_pt_style_e1 = "e1"
         const val mosdk_third_pt_style_b = "b"
         const val mosdk_third_pt_style_b1 = "b1"
         const val mosdk_third_pt_style_f = "f"
         const val mosdk_third_pt_style_fww = "l"
         const val mosdk_third_pt_style_fww1 = "l1"
         const val mosdk_third_pt_style_fwc = "j"
         const val mosdk_third_pt_style_fwc1 = "j1"
         const val mosdk_third_pt_style_sww = "m"
         const val mosdk_third_pt_style_sww1 = "m1"
         const val mosdk_third_pt_style_swc = "h"
         const val mosdk_third_pt_style_swc1 = "h1"

         const val mosdk_third_pt_style_gp = "n"
         const val mosdk_third_pt_style_gp1 = "n1"
         const val mosdk_third_pt_style_ngp = "nn"
         const val mosdk_third_pt_style_ngp1 = "nn1"

        /**
         * 0x12c is 300. That lies outside the 100 to 110 permission codes and the three Google
         * codes, so a result carrying it is not mistaken for one of those.
         */
        const val mosdk_float_window_alter_window_request_code = 0x12c
        const val ARG_GWP_CS = "arg.gwp.cs"
        /**
         * These 27 values are plain event labels rather than keys. Several contain spaces, and no
         * two are equal. Editing one changes the label every user of the constant emits, while the
         * constant name stays the same.
         */
        const val mosdk_appsflyer_custom_dot_load_official_game = "normal games"
        const val mosdk_appsflyer_custom_dot_load_small_game = "small games"
        const val mosdk_appsflyer_custom_dot_create_role = "create"
        const val mosdk_appsflyer_custom_dot_throughTheNoviceTutorial = "novicetutorial"
        const val mosdk_appsflyer_custom_dot_auth_success = "first chushihua"
        const val mosdk_appsflyer_custom_dot_ip_limited = "chushihua black"
        const val mosdk_appsflyer_custom_dot_ip_unlimited = "nchushihua ok"
        const val mosdk_appsflyer_custom_dot_start_prepare = "before"
        const val mosdk_appsflyer_custom_dot_login_page_appear = "login SDK"
        const val mosdk_appsflyer_custom_dot_finish_prepare = "after"
        const val mosdk_appsflyer_custom_dot_clicked_google_login_btn = "gplogin"
        const val mosdk_appsflyer_custom_dot_google_login_success = "gploginok"
        const val mosdk_appsflyer_custom_dot_google_login_failed = "gploginfail"
        const val mosdk_appsflyer_custom_dot_google_automatic_login_start = "googlelogin"
        const val mosdk_appsflyer_custom_dot_clicked_facebook_btn = "fblogin"
        const val mosdk_appsflyer_custom_dot_facebook_login_success = "fbloginok"
        const val mosdk_appsflyer_custom_dot_facebook_login_failed = "fbloginfail"
        const val mosdk_appsflyer_custom_dot_clicked_register_btn_in_login_page = "signup"
        const val mosdk_appsflyer_custom_dot_clicked_guest_login_btn = "guestlogin"
        const val mosdk_appsflyer_custom_dot_guest_automatic_login_start = "yklogin"
        const val mosdk_appsflyer_custom_dot_guest_login_success = "guestloginok"
        const val mosdk_appsflyer_custom_dot_guest_login_failed = "guestloginfail"
        const val mosdk_appsflyer_custom_dot_clicked_register_btn_in_register_page = "join"
        const val mosdk_appsflyer_custom_dot_register_success = "joinok"
        const val mosdk_appsflyer_custom_dot_register_failed = "joinfail"
        const val mosdk_appsflyer_custom_dot_login_success = "login success"
        const val mosdk_appsflyer_custom_dot_select_gameserver = "gameserver"

        /**
         * Each loader has a success and a failed value sharing one dotted stem. The json,
         * product.json and image stems differ, so a status value from one loader never equals
         * another's.
         */
        const val mosdk_json_loader_loading_success = "mosdk.json.loading.status.success"
        const val mosdk_json_loader_loading_failed = "mosdk.json.loading.status.failed"

        const val mosdk_product_json_loader_loading_success = "mosdk.product.json.loading.status.success"
        const val mosdk_product_json_loader_loading_failed = "mosdk.product.json.loading.status.failed"

         const val mosdk_image_loader_loading_success = "mosdk.image.loading.status.success"
         const val mosdk_image_loader_loading_failed = "mosdk.image.loading.status.failed"

        const val ARG_CONTENT_TYPE = "arg.content.type"

        const val ARG_USER_ID = "arg.user.id"
        const val ARG_USER_NAME = "arg.user.name"


        const val mosdk_game_control_small_game_enable = "mosdk_game_control_small_game_enable"
        const val mosdk_game_control_small_game_url = "mosdk_game_control_small_game_url"

        const val arg_floatwindow_activity = "arg_floatwindow_activity"
        const val arg_floatwindow_gameuser = "arg_floatwindow_gameuser"
        const val arg_aihelp_activity = "arg_aihelp_activity"



        /**
         * The show value follows the event.platform. form. The dismiss value on the next line is
         * just its own constant name, so a test for the event.platform. prefix matches show but
         * not dismiss.
         */
        const val EVENT_floatwindow_showfloatwindow = "event.platform.floatwindow.showfloatwindow"
        const val EVENT_floatwindow_dismissfloatwindow = "EVENT_floatwindow_dismissfloatwindow"

        /**
         * The names say showConversation and showFAQs, while the values say startConversation and
         * showHelpCenter; matching uses the values.
         */
        const val EVENT_aihelp_showConversation = "event.platform.aihelp.startConversation"
        const val EVENT_aihelp_showFAQs = "event.platform.aihelp.showHelpCenter"

        const val EVENT_wyzf_start = "event.platform.wyzf.start"


        const val mosdk_phone_check_code_count_down = "mosdk_phone_check_code_count_down"
        /**
         * The permission request codes run from 100 to 110 in steps of one, each distinct, so a
         * permission result can be matched to its request by code alone. A new code here should
         * avoid 300 and the three hex Google codes above.
         */
        const val mosdk_morlia_CODE_RECORD_AUDIO = 100
        const val mosdk_morlia_CODE_GET_ACCOUNTS = 101
        const val mosdk_morlia_CODE_READ_PHONE_STATE = 102
        const val mosdk_morlia_CODE_CALL_PHONE = 103
        const val mosdk_morlia_CODE_CAMERA = 104
        const val mosdk_morlia_CODE_ACCESS_FINE_LOCATION = 105
        const val mosdk_morlia_CODE_ACCESS_COARSE_LOCATION = 106
        const val mosdk_morlia_CODE_READ_EXTERNAL_STORAGE = 107
        const val mosdk_morlia_CODE_WRITE_EXTERNAL_STORAGE = 108
        const val mosdk_morlia_CODE_MULTI_PERMISSION = 109
        const val mosdk_morlia_CODE_settings_page = 110

        // 新闻公告
        const val mosdk_announcement_items = "mosdk_announcement_items"
        /**
         * These three announcement keys are complete names. The content key on the next line ends
         * in an underscore, unlike them.
         */
        const val mosdk_announcement_enable = "mosdk_announcement_enable"
        const val mosdk_announcement_title = "mosdk_announcement_title"
        const val mosdk_announcement_content = "mosdk_announcement_content_"

        // 逻辑强提示
        const val mosdk_tip_logic_type = "mosdk_tip_logic_type"
        const val mosdk_tip_logic_title = "mosdk_tip_logic_title"
        const val mosdk_tip_logic_content = "mosdk_tip_logic_content"
        const val mosdk_tip_logic_link = "mosdk_tip_logic_link"
        const val mosdk_tip_logic_ok_btn_title = "mosdk_tip_logic_ok_btn_title"
        const val mosdk_tip_logic_cancle_btn_title = "mosdk_tip_logic_cancle_btn_title"

        const val mosdk_login_page_find_pw_btn_visible = "mosdk_login_page_find_pw_btn_visible"
        /**
         * The constant name has a capital L, but the stored key is the all-lowercase
         * mosdk_log_enable; case matters when looking it up.
         */
        const val mosdk_Log_Enable = "mosdk_log_enable"


    }
}
