/*
 * Checks three helpers on their own, without signing in: the wording of relative dates, Des3
 * coding against the test server's coder in both directions, and AndroidFunction's language answer
 * and mail intent.
 */
package com.quavilin.apps.hosccoforteacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.quavilin.apps.utils.AndroidFunction;
import com.quavilin.apps.utils.RelativeDateFormat;
import com.quavilin.apps.utils.encryption.Des3;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

public class RulesTest extends AppTestCase {
    /**
     * Millisecond units, so DAY is 86,400,000.
     */
    private static final long SECOND = 1000L, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void relativeDatesFallIntoTheirBands() {
        Context context = RuntimeEnvironment.getApplication();
        // Each pair is an age in milliseconds and the text expected for it. For example, 46
        // minutes is past the minutes band and reads as 1 hour, 30 hours reads as yesterday, 40
        // days as 1 month and 400 days as 1 year.
        Object[][] cases = {
                {0L, "1" + context.getString(R.string.second_before)},
                {30 * SECOND, "30" + context.getString(R.string.second_before)},
                {44 * MINUTE + 30 * SECOND, "44" + context.getString(R.string.mintue_before)},
                {46 * MINUTE, "1" + context.getString(R.string.hour_before)},
                {23 * HOUR + 30 * MINUTE, "23" + context.getString(R.string.hour_before)},
                {30 * HOUR, context.getString(R.string.yesterday)},
                {29 * DAY + HOUR, "29" + context.getString(R.string.day_before)},
                {40 * DAY, "1" + context.getString(R.string.month_before)},
                {335 * DAY, "11" + context.getString(R.string.month_before)},
                {400 * DAY, "1" + context.getString(R.string.year_before)},
        };
        for (Object[] c : cases) {
            // then lies c[0] ms before now, and an age of 0 still reads as 1 second.
            Date then = new Date(System.currentTimeMillis() - (Long) c[0]);
            assertEquals(c[1], RelativeDateFormat.format(context, then));
        }
    }

    @Test
    public void des3CodingAgreesWithTheServer() throws Exception {
        String json = "{\"username\":\"teacher@school.example\",\"content\":\"中文：温習第三課\"}";
        String coded = Des3.encode(json);
        assertNotEquals(json, coded);
        // The coded form must fit on one line.
        assertFalse("no line breaks", coded.contains("\n"));
        // Both directions are checked: the app decodes what the server codes, and the server
        // decodes what the app codes.
        assertEquals(json, SchoolServer.des3Decode(coded));
        assertEquals(json, Des3.decode(SchoolServer.des3Encode(json)));
    }

    @Test
    public void androidFunctionAnswersTheChosenLanguageAndCopiesTheGivenAddress() {
        Context context = RuntimeEnvironment.getApplication();
        AndroidFunction.mContext = context;
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            // The default Locale and the resource configuration are both English, so the answers
            // below must come from the stored lang_setting_key: "1" gives zh-Hant and "3" gives
            // en.
            context.getResources().getConfiguration().locale = Locale.ENGLISH;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lang_setting_key", "1").commit();
            assertEquals("zh-Hant", AndroidFunction.getSystemLanguage());
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lang_setting_key", "3").commit();
            assertEquals("en", AndroidFunction.getSystemLanguage());
        } finally {
            Locale.setDefault(locale);
        }

        AndroidFunction.SendMail(context, "feedback@mail.example", "subject", "office@school.example", "text");
        // The started activity carries the mail intent in EXTRA_INTENT, as a chooser does, and the
        // given CC address must appear as a one-element array.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"office@school.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
    }
}
