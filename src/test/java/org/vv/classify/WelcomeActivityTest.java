/*
 * Robolectric tests for the launch screen. On a first run they go through a consent dialog with
 * two linked documents, then a permissions notice, then a splash that starts MainActivity; on
 * later runs only the splash. Consent is stored as the boolean key 1.0 in the settings
 * preferences. MyApplication reads the same key when deciding whether to start the ad SDK. The
 * tests detect that start by log lines under the GDTAdSdk tag. start() runs the activity and then
 * advances the main looper, so delayed start-up work is done before a test looks at the screen.
 */
package org.vv.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.vv.business.ContentUtils;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing here means adSdkStarted counts only log lines written during this test.
        ShadowLog.clear();
    }

    private WelcomeActivity start() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper's clock by 500 ms so posts delayed during start-up run before
        // the test inspects dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    private static boolean adSdkStarted() {
        return ShadowLog.getLogsForTag("GDTAdSdk").size() > 0;
    }

    private static void assertOpensMain(WelcomeActivity activity) {
        // Two seconds of looper time lets the splash's delayed work run, after which MainActivity
        // must have been started and the welcome screen finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunConsentThenPermissionsNoticeThenSplashToHome() {
        WelcomeActivity activity = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView tv = consent.findViewById(R.id.tv);
        Spanned text = (Spanned) tv.getText();
        assertTrue(text.toString().contains("《用户协议》和《隐私政策》"));
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // The bold span ends at character 10, exactly at the first line break, so only the first
        // line is bold.
        assertEquals(10, text.getSpanEnd(bold));
        assertEquals(text.getSpanEnd(bold), text.toString().indexOf('\n'));
        int screen = app.getResources().getDisplayMetrics().widthPixels;
        // The text must take at least half the screen's width, and both buttons must have been
        // laid out with a width.
        assertTrue(tv.getWidth() >= screen / 2);
        assertTrue(consent.findViewById(R.id.btn_disagree).getWidth() > 0);
        assertTrue(consent.findViewById(R.id.btn_agree).getWidth() > 0);
        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("1.0", false));

        consent.findViewById(R.id.btn_agree).performClick();
        assertTrue(app.getSharedPreferences("settings", 0).getBoolean("1.0", false));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != consent);
        // The notice reuses the consent layout with disagree hidden but still taking space, and
        // agree relabelled as known.
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.btn_disagree).getVisibility());
        TextView known = notice.findViewById(R.id.btn_agree);
        assertEquals(app.getString(R.string.known), known.getText().toString());
        // Idling lets the layout pass after the relabelling run before the button's width is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(known.getWidth() >= screen / 4);
        assertTrue(((TextView) notice.findViewById(R.id.tv)).getText().toString().contains("麦克风"));
        // The ad SDK is not started on agreement alone; it waits for the notice to be dismissed.
        assertFalse(adSdkStarted());

        known.performClick();
        assertTrue(adSdkStarted());
        assertOpensMain(activity);
    }

    @Test
    public void disagreeFinishes() {
        WelcomeActivity activity = start();
        // Disagreeing finishes without storing consent, so the consent dialog comes back on the
        // next start.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(app.getSharedPreferences("settings", 0).getBoolean("1.0", false));
    }

    @Test
    public void protocolWordsOpenAgreementAsTextAndPrivacyAsHtml() {
        start();
        TextView tv = ShadowDialog.getLatestDialog().findViewById(R.id.tv);
        Spanned text = (Spanned) tv.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans, one per document name; each opens a bottom sheet with that
        // document.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            String word = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(tv);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof BottomSheetDialog);
            assertTrue(sheet.isShowing());
            String shown = ((TextView) sheet.findViewById(R.id.tv)).getText().toString();
            if (word.equals("用户协议")) {
                // The agreement is shown exactly as the raw text resource reads.
                assertEquals(new ContentUtils().readTextFile(app, R.raw.agreement), shown);
            } else {
                assertEquals("隐私政策", word);
                assertTrue(shown.startsWith("隐私政策"));
                // The privacy policy is HTML rendered into text, so it starts with its title and
                // no <p> tag remains.
                assertFalse(shown.contains("<p>"));
            }
        }
    }

    @Test
    public void laterRunGoesThroughTheNoAdSplashToHomeAndSwallowsBack() {
        app.getSharedPreferences("settings", 0).edit().putBoolean("1.0", true).commit();
        WelcomeActivity activity = start();
        // During the splash, back is consumed without finishing, and the timed move to
        // MainActivity still happens.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        assertOpensMain(activity);
    }

    @Test
    public void applicationStartsTheAdSdkOnlyWhenTheSettingIsOn() {
        MyApplication application = (MyApplication) app;
        // onCreate is run again by hand: with the flag still off, the SDK must not start.
        application.onCreate();
        assertFalse(adSdkStarted());
        app.getSharedPreferences("settings", 0).edit().putBoolean("1.0", true).commit();
        application.onCreate();
        assertTrue(adSdkStarted());
    }
}
