/*
 * Turns codes and timestamps into display text: country and language names from locale codes, and
 * a timestamp's age as minutes, hours or a short date.
 */
package app.common;

import app.chat.presenter.StringIds;

import app.core.AppHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    public static String getCountryName(String countryCode) {
        if(InputValidator.isEmpty(countryCode))
            return "";
        return new Locale("", countryCode).getDisplayCountry();
    }
    
    public static String formatRelativeTime(Date timestamp) {
        if(timestamp == null)
            return "";
        // The difference is truncated to whole minutes, so 150 seconds ago gives 2, and a future
        // timestamp gives a negative value that the clamp shows as 0.
        long diff = (new Date().getTime() - timestamp.getTime()) / 1000 / 60;
        if(diff < 60)
            return String.format(AppHolder.application.getString(StringIds.minutesAgo), Math.max(diff, 0));
        // Divides in place to get hours, so 150 minutes becomes 2, and 24 hours or more falls
        // through to the date.
        if((diff /= 60) < 24)
            return String.format(AppHolder.application.getString(StringIds.hoursAgo), diff);
        return new SimpleDateFormat("yy.MM.dd HH:mm").format(timestamp);
    }

    public static String getLanguageName(String languageCode) {
        return new Locale(languageCode).getDisplayLanguage();
    }
}
