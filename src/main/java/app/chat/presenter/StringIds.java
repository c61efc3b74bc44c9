/*
 * Gathers int constants that name string entries. The first block assigns literal values, most
 * named string_ plus a hex suffix. The rest copy fields of R.string, where R is the class in this
 * same package, since none is imported. Callers such as AgreementFragment pass these values to
 * getString, and that fragment reads agreePrivatePolicy, termsOfService and privacyPolicy together
 * to build one linked sentence.
 */
package app.chat.presenter;

/**
 * Only static constants live here. With no declared constructor, Java supplies a public
 * no-argument one, so an instance could be made, though it would carry no state.
 */
public final class StringIds {
    /**
     * A literal static final int is a compile-time constant, so javac copies the number into every
     * class that reads it; after changing one, recompile all users or they keep the old number.
     * The suffix matches the value written in hex: 2131886180 is 0x7f120064, and 2131886411 below
     * is 0x7f12014b.
     */
    public static final int string_7f120064 = 2131886180;
    public static final int string_7f12014b = 2131886411;
    public static final int string_7f1201ac = 2131886508;
    public static final int string_7f120065 = 2131886181;
    public static final int string_7f12014d = 2131886413;
    public static final int string_7f1201ad = 2131886509;
    public static final int string_7f120066 = 2131886182;
    public static final int string_7f12014e = 2131886414;
    public static final int string_7f1201ae = 2131886510;
    public static final int string_7f120067 = 2131886183;
    public static final int string_7f120153 = 2131886419;
    public static final int string_7f1201af = 2131886511;
    public static final int string_7f120069 = 2131886185;
    public static final int string_7f120154 = 2131886420;
    public static final int string_7f1201b0 = 2131886512;
    public static final int string_7f12006f = 2131886191;
    public static final int string_7f120072 = 2131886194;
    public static final int string_7f12015a = 2131886426;
    public static final int string_7f120073 = 2131886195;
    public static final int string_7f12015b = 2131886427;
    public static final int string_7f120076 = 2131886198;
    public static final int string_7f12015d = 2131886429;
    public static final int string_7f120079 = 2131886201;
    public static final int string_7f12015e = 2131886430;
    public static final int string_7f12007c = 2131886204;
    public static final int string_7f120165 = 2131886437;
    public static final int string_7f120085 = 2131886213;
    public static final int string_7f120168 = 2131886440;
    public static final int string_7f1200bc = 2131886268;
    public static final int string_7f120169 = 2131886441;
    public static final int string_7f1200be = 2131886270;
    public static final int string_7f12016b = 2131886443;
    public static final int string_7f1200bf = 2131886271;
    public static final int string_7f12016d = 2131886445;
    public static final int string_7f1200c0 = 2131886272;
    public static final int string_7f12016e = 2131886446;
    public static final int string_7f1200c1 = 2131886273;
    public static final int string_7f12016f = 2131886447;
    public static final int string_7f1200c2 = 2131886274;
    public static final int string_7f120177 = 2131886455;
    public static final int string_7f1200c3 = 2131886275;
    public static final int string_7f120179 = 2131886457;
    public static final int string_7f1200c6 = 2131886278;
    public static final int string_7f12017e = 2131886462;
    public static final int string_7f1200c7 = 2131886279;
    public static final int string_7f12017f = 2131886463;
    public static final int string_7f1200c8 = 2131886280;
    public static final int string_7f120181 = 2131886465;
    public static final int string_7f1200cc = 2131886284;
    public static final int string_7f120182 = 2131886466;
    public static final int string_7f1200d0 = 2131886288;
    public static final int string_7f120183 = 2131886467;
    public static final int string_7f1200d1 = 2131886289;
    public static final int string_7f120184 = 2131886468;
    public static final int string_7f1200d2 = 2131886290;
    public static final int string_7f120185 = 2131886469;
    /**
     * Declaration order does not follow value order: this 0x7f12001b entry sits after 0x7f120185
     * and before 0x7f1200d6, so do not treat the block as a sorted table when adding or looking up
     * entries.
     */
    public static final int string_7f12001b = 2131886107;
    public static final int string_7f1200d6 = 2131886294;
    public static final int string_7f120187 = 2131886471;
    /**
     * AgreementFragment loads this as the whole agreement sentence and finds the termsOfService
     * and privacyPolicy texts inside it with indexOf. Every translation of this entry must
     * therefore contain both of those texts word for word; if one is missing, indexOf gives -1 and
     * setSpan receives a negative start, which SpannableString rejects with an exception.
     */
    public static final int agreePrivatePolicy = 2131886114;
    public static final int string_7f12001c = 2131886108;
    public static final int string_7f1200d7 = 2131886295;
    public static final int string_7f120188 = 2131886472;
    public static final int string_7f12001f = 2131886111;
    public static final int string_7f1200d8 = 2131886296;
    public static final int string_7f120189 = 2131886473;
    public static final int string_7f120020 = 2131886112;
    public static final int string_7f1200e4 = 2131886308;
    public static final int string_7f12018a = 2131886474;
    public static final int string_7f1200e5 = 2131886309;
    public static final int string_7f12018e = 2131886478;
    public static final int string_7f120023 = 2131886115;
    public static final int string_7f1200e6 = 2131886310;
    public static final int string_7f12018f = 2131886479;
    public static final int string_7f120027 = 2131886119;
    public static final int string_7f1200e7 = 2131886311;
    public static final int string_7f120190 = 2131886480;
    public static final int string_7f12002d = 2131886125;
    public static final int string_7f1200eb = 2131886315;
    public static final int string_7f120191 = 2131886481;
    public static final int string_7f12002e = 2131886126;
    public static final int string_7f1200ee = 2131886318;
    public static final int string_7f120192 = 2131886482;
    public static final int string_7f120030 = 2131886128;
    public static final int string_7f1200f0 = 2131886320;
    public static final int string_7f120193 = 2131886483;
    public static final int string_7f120031 = 2131886129;
    public static final int string_7f1200f1 = 2131886321;
    public static final int string_7f120032 = 2131886130;
    public static final int string_7f120108 = 2131886344;
    public static final int string_7f120195 = 2131886485;
    public static final int string_7f120034 = 2131886132;
    public static final int string_7f12012d = 2131886381;
    public static final int string_7f120197 = 2131886487;
    public static final int string_7f120035 = 2131886133;
    public static final int string_7f12012e = 2131886382;
    public static final int string_7f120198 = 2131886488;
    public static final int string_7f120037 = 2131886135;
    public static final int string_7f120130 = 2131886384;
    public static final int string_7f120199 = 2131886489;
    public static final int string_7f120039 = 2131886137;
    public static final int string_7f120131 = 2131886385;
    public static final int string_7f12019b = 2131886491;
    public static final int string_7f12003d = 2131886141;
    public static final int privacyPolicy = 2131886423;
    public static final int string_7f120132 = 2131886386;
    public static final int string_7f12019f = 2131886495;
    public static final int string_7f12003f = 2131886143;
    public static final int string_7f120133 = 2131886387;
    public static final int string_7f1201a0 = 2131886496;
    public static final int string_7f120040 = 2131886144;
    public static final int string_7f120134 = 2131886388;
    public static final int string_7f1201a2 = 2131886498;
    public static final int string_7f120042 = 2131886146;
    public static final int string_7f120135 = 2131886389;
    public static final int string_7f1201a3 = 2131886499;
    public static final int termsOfService = 2131886484;
    public static final int string_7f120047 = 2131886151;
    public static final int string_7f120136 = 2131886390;
    public static final int string_7f1201a4 = 2131886500;
    public static final int string_7f120048 = 2131886152;
    public static final int string_7f120137 = 2131886391;
    public static final int string_7f1201a5 = 2131886501;
    public static final int string_7f12004d = 2131886157;
    public static final int string_7f120138 = 2131886392;
    public static final int string_7f1201a6 = 2131886502;
    public static final int string_7f12004e = 2131886158;
    public static final int string_7f120142 = 2131886402;
    public static final int string_7f1201a8 = 2131886504;
    public static final int string_7f120062 = 2131886178;
    public static final int string_7f120145 = 2131886405;
    public static final int string_7f1201a9 = 2131886505;
    public static final int string_7f120063 = 2131886179;
    public static final int string_7f12014a = 2131886410;
    public static final int string_7f1201ab = 2131886507;
    /**
     * From here on each constant copies an R.string field instead of a literal, so its value
     * follows that field. The name on the left is what callers use, and it may differ in case or
     * wording from the R field, as apiBaseUrl does from api_base_url.
     */
    public static final int confirm = R.string.confirm;
    public static final int crashlyticsUserSuffix = R.string.crashlytics_user_suffix;
    public static final int dbName = R.string.db_name;
    public static final int cacheDirName = R.string.cache_dir_name;
    public static final int minutesAgo = R.string.minutes_ago;
    public static final int hoursAgo = R.string.hours_ago;
    public static final int alert_title = R.string.alert_title;
    public static final int alert_message = R.string.alert_message;
    public static final int not_enough_point = R.string.not_enough_point;
    public static final int network_unavailable = R.string.network_unavailable;
    public static final int invalid_file = R.string.invalid_file;
    public static final int server_error = R.string.server_error;
    public static final int notice_title = R.string.notice_title;
    public static final int notice_message = R.string.notice_message;
    public static final int notice_button = R.string.notice_button;
    public static final int apiBaseUrl = R.string.api_base_url;
    public static final int settingsTitle = R.string.settings_title;
    public static final int version = R.string.version;
    public static final int onlyPremium = R.string.only_premium;
    public static final int accountDeleted = R.string.account_deleted;
    public static final int feedbackSent = R.string.feedback_sent;
    // Chat messages and push notifications
    public static final int appName = R.string.app_name;
    public static final int imageMessage = R.string.image_message;
    public static final int audioMessage = R.string.audio_message;
    public static final int videoMessage = R.string.video_message;
    public static final int faceTalkMessage = R.string.face_talk_message;
    public static final int voiceTalkMessage = R.string.voice_talk_message;
    public static final int disconnectMessage = R.string.disconnect_message;
    public static final int connectMessage = R.string.connect_message;
    public static final int notificationChannel = R.string.notification_channel;
    public static final int searchUserTitle = R.string.search_user_title;
    public static final int searchPropertyFormat = R.string.search_property_format;
    public static final int reportedUserTitle = R.string.reported_user_title;
    public static final int bulkMessageTitle = R.string.bulk_message_title;
    public static final int send_mail = R.string.send_mail;
    public static final int send_mail_confirm = R.string.send_mail_confirm;
    public static final int mail_sent = R.string.mail_sent;
    /**
     * Holds the same R.string.not_enough_point field as not_enough_point above, so the two names
     * are interchangeable and always compare equal.
     */
    public static final int not_enough_points = R.string.not_enough_point;
    public static final int cancel = R.string.cancel;
    public static final int transferSuccess = R.string.transfer_success;
    public static final int reportReasonRequired = R.string.report_reason_required;
    public static final int reportSent = R.string.report_sent;
    public static final int add_friend = R.string.add_friend;
    public static final int friend_added = R.string.friend_added;
    public static final int room_limit_message = R.string.room_limit_message;
    public static final int user_not_found = R.string.user_not_found;
    public static final int K = R.string.K;
    public static final int T0 = R.string.T0;
    public static final int N0 = R.string.N0;
    public static final int b0 = R.string.b0;
    public static final int u0 = R.string.u0;
    public static final int recommendMail = R.string.recommend_mail;
    public static final int timeout_photo_description = R.string.timeout_photo_description;
    public static final int already_viewed_photo = R.string.already_viewed_photo;
    public static final int copy_complete = R.string.copy_complete;
    public static final int block = R.string.block;
    public static final int send = R.string.send;
    public static final int blockUserMessage = R.string.block_user_message;
    public static final int camera_guide_title = R.string.camera_guide_title;
    public static final int camera_guide_message = R.string.camera_guide_message;
    public static final int chat_ended = R.string.chat_ended;
    public static final int confirmImageTitle = R.string.confirm_image_title;
    public static final int confirmImageMessage = R.string.confirm_image_message;
    public static final int confirmVideoTitle = R.string.confirm_video_title;
    public static final int confirmVideoMessage = R.string.confirm_video_message;
    public static final int cropTitle = R.string.crop_title;
    public static final int eula = R.string.eula;
    public static final int face_talk = R.string.face_talk;
    public static final int voice_talk = R.string.voice_talk;
    public static final int facetalk_description = R.string.facetalk_description;
    public static final int facetalk_direct_description = R.string.facetalk_direct_description;
    public static final int voicetalk_description = R.string.voicetalk_description;
    public static final int voicetalk_join_description = R.string.voicetalk_join_description;
    public static final int file_provider_authority = R.string.file_provider_authority;
    public static final int imageTooLarge = R.string.image_too_large;
    public static final int videoTooLarge = R.string.video_too_large;
    public static final int messageTooLong = R.string.message_too_long;
    public static final int permissionDenied = R.string.permission_denied;
    public static final int record_audio_permission_denied = R.string.record_audio_permission_denied;
    public static final int permission_request_title = R.string.permission_request_title;
    public static final int permission_request_message = R.string.permission_request_message;
    public static final int policy_agreement = R.string.policy_agreement;
    public static final int sessionRequiredTitle = R.string.session_required_title;
    public static final int sessionRequiredMessage = R.string.session_required_message;
    public static final int state_waiting = R.string.state_waiting;
    public static final int state_chatting = R.string.state_chatting;
    public static final int state_disconnect = R.string.state_disconnect;
    public static final int user_blocked = R.string.user_blocked;
    /**
     * No constant here reads another, so new entries can go anywhere in the class without changing
     * any value.
     */
    public static final int unknownMessage = R.string.unknown_message;
}
