package app.chat.presenter;

/**
 * Each constant aliases a generated id; values follow the R class.
 */
public final class ViewIds {
    public static final int inputId = R.id.input_edit_text;
    public static final int buttonId = R.id.input_button;
    public static final int imageId = R.id.detail_image;
    public static final int listId = R.id.list_view;
    public static final int header = R.id.header;
    public static final int footer = R.id.footer;
    public static final int policyText = R.id.policy_text;
    public static final int agreeButton = R.id.agree_button;
    // settings, FAQ and feedback, premium, account
    public static final int switchAlarm = R.id.switch_alarm;
    public static final int switchSearch = R.id.switch_search;
    public static final int switchRoomAccept = R.id.switch_room_accept;
    public static final int switchAskGender = R.id.switch_ask_gender;
    public static final int switchVibration = R.id.switch_vibration;
    public static final int switchTheme = R.id.switch_theme;
    public static final int switchSendByEnter = R.id.switch_send_by_enter;
    public static final int textAppVersion = R.id.text_app_version;
    public static final int layoutLanguage = R.id.layout_language;
    public static final int textLanguage = R.id.text_language;
    public static final int textBlockedUsers = R.id.text_blocked_users;
    public static final int textDeleteAccount = R.id.text_delete_account;
    public static final int textReportedUsers = R.id.text_reported_users;
    public static final int textPrivacyPolicy = R.id.text_privacy_policy;
    public static final int textEula = R.id.text_eula;
    public static final int textAutoGreeting = R.id.text_auto_greeting;
    public static final int textPremium = R.id.text_premium;
    public static final int layoutEmpty1 = R.id.layout_empty1;
    public static final int layoutEmpty2 = R.id.layout_empty2;
    public static final int layoutEmpty3 = R.id.layout_empty3;
    public static final int layoutEmpty4 = R.id.layout_empty4;
    public static final int layoutEmpty6 = R.id.layout_empty6;
    public static final int layoutEmpty7 = R.id.layout_empty7;
    public static final int layoutAvatar = R.id.layout_avatar;
    public static final int editTextFeedback = R.id.edit_text_feedback;
    public static final int buttonSend = R.id.button_send;
    public static final int buttonCancel = R.id.button_cancel;
    public static final int buttonYes = R.id.button_yes;
    public static final int buttonNo = R.id.button_no;
    // chat rows, sending, media
    public static final int layoutMeText = R.id.layout_me_text;
    public static final int textViewMessageMe = R.id.text_view_message_me;
    public static final int imageViewError = R.id.image_view_error;
    public static final int textViewSentAt = R.id.text_view_sent_at;
    public static final int imageViewReadCheck = R.id.image_view_read_check;
    public static final int menuCopy = R.id.menu_copy;
    public static final int meAudioBalloon = R.id.me_audio_balloon;
    public static final int imageViewAudioReadCheck = R.id.image_view_audio_read_check;
    public static final int textViewAudioMessageMe = R.id.text_view_audio_message_me;
    public static final int textViewAudioSentAt = R.id.text_view_audio_sent_at;
    public static final int imageViewAudioError = R.id.image_view_audio_error;
    public static final int otherAudioBalloon = R.id.other_audio_balloon;
    public static final int textViewAudioMessageOther = R.id.text_view_audio_message_other;
    public static final int textViewOtherAudioReceivedAt = R.id.text_view_other_audio_received_at;
    public static final int layoutMeImageTimeout = R.id.layout_me_image_timeout;
    public static final int imageViewImageTimeoutReadCheck = R.id.image_view_image_timeout_read_check;
    public static final int textViewImageTimeoutSentAt = R.id.text_view_image_timeout_sent_at;
    public static final int imageViewImageTimeoutError = R.id.image_view_image_timeout_error;
    public static final int imageViewMessageTimeoutMe = R.id.image_view_message_timeout_me;
    public static final int textViewMeTimeoutImageDescription = R.id.text_view_me_timeout_image_description;
    public static final int textViewMeTimeoutGifMark = R.id.text_view_me_timeout_gif_mark;
    public static final int layoutOtherVideo = R.id.layout_other_video;
    public static final int imageViewVideoMessageOther = R.id.image_view_video_message_other;
    public static final int textViewOtherVideoReceivedAt = R.id.text_view_other_video_received_at;
    public static final int imageViewReportOtherVideo = R.id.image_view_report_other_video;
    public static final int disconnectBalloon = R.id.disconnect_balloon;
    public static final int textViewDisconnect = R.id.text_view_disconnect;
}
