/*
 * Exercises FullActivity under Robolectric, starting it each time through Start.game and then
 * checking what its static hooks leave behind: values in the "SAVE" preferences, started
 * activities and services, dialogs, log lines and analytics calls. The rate countdown is the state
 * the tests share with the activity: each creation lowers TIME by one and saves it. The prompt
 * appears only once that count has gone below zero with RATE_IT on, so tests seed the preferences
 * before a creation to pick the case. Static hooks are called only after an activity exists, and
 * their results are read from that activity.
 */
package com.talritia.cnfamilygenius.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.talritia.cnfamilygenius.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FullActivityTest {

    /**
     * Same private "SAVE" file the activity writes TIME and RATE_IT to, so tests can seed values
     * before a creation and read them back after.
     */
    private static SharedPreferences saved(Context context) {
        return context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
    }

    /**
     * Robolectric removes each intent as it is returned and gives null once none is left, so each
     * check sees only what the call just before it started.
     */
    private static Intent nextStarted(FullActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts with the countdown at zero and the prompt on, so this creation makes it due. */
    private static FullActivity startDue() throws Exception {
        // commit writes synchronously, so the seeded 0 and true are in place before the creation
        // reads them; that creation takes the count from 0 to -1, which makes the prompt due.
        saved(RuntimeEnvironment.getApplication()).edit().putInt("TIME", 0).putBoolean("RATE_IT", true).commit();
        return Start.game().get();
    }

    private static Dialog prompt() {
        // The dialog only exists once the main looper has run the work checkRate queues;
        // getLatestDialog gives null when nothing was shown.
        FullActivity.checkRate();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The README's start: the real SDK runs, and the mock only records the session calls. */
    @Test
    public void startsTheGame() throws Exception {
        // CALLS_REAL_METHODS lets the real analytics calls run while the static mock records them
        // for verify; the mock ends with the try block.
        try (MockedStatic<FlurryAgent> flurry = mockStatic(FlurryAgent.class, CALLS_REAL_METHODS)) {
            ActivityController<FullActivity> controller = Start.game();
            FullActivity activity = controller.get();

            // A fresh install starts the count at 9 and this first creation saves 8; the 9 passed
            // to getInt is only a fallback.
            assertEquals(8, saved(activity).getInt("TIME", 9));
            assertTrue(saved(activity).getBoolean("RATE_IT", false));
            assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertEquals(new ComponentName(activity, LocalService.class),
                shadowOf(activity).getNextStartedService().getComponent());
            // Exactly one entry under this tag, which depends on the signing certificate Start
            // gives the package.
            assertEquals(1, ShadowLog.getLogsForTag("KeyHash:").size());
            flurry.verify(() -> FlurryAgent.onStartSession(activity));

            controller.pause().stop().destroy();
            // Pause, stop and destroy together end the session twice.
            flurry.verify(() -> FlurryAgent.onEndSession(activity), times(2));
        }
    }

    @Test
    public void tenthCreationFromAFreshInstallBringsTheCountdownBelowZero() throws Exception {
        for (int creation = 1; creation <= 10; creation++) {
            Start.game();
            // Creation n leaves 9 - n, so the first gives 8 and the tenth gives -1.
            assertEquals(9 - creation, FullActivity.TIME);
        }
        assertEquals(-1, saved(FullActivity.main).getInt("TIME", 9));
    }

    @Test
    public void checkRateShowsThePromptOnceTheCountdownIsDue() throws Exception {
        startDue();
        Dialog dialog = prompt();

        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the game? Please give it 5 stars.",
            ((TextView) dialog.findViewById(R.id.rank_dialog_text1)).getText().toString());
    }

    @Test
    public void promptStaysHiddenWhileTheCountdownRunsOrRatingIsOff() throws Exception {
        // Fresh count after one creation is 8, not yet due, so no dialog.
        Start.game();
        assertNull(prompt());

        // Countdown seeded due but rating off: the creation still lowers it to -1, yet the prompt
        // stays hidden.
        saved(FullActivity.main).edit().putInt("TIME", 0).putBoolean("RATE_IT", false).commit();
        Start.game();
        assertEquals(-1, FullActivity.TIME);
        assertNull(prompt());
    }

    @Test
    public void eachPromptButtonSavesWhatLoadReadsBack() throws Exception {
        startDue();
        prompt().findViewById(R.id.rank_dialog_button1).performClick();
        // Setting RATE_IT true in memory first proves load replaces it with the false the button
        // saved, rather than keeping the old value.
        FullActivity.RATE_IT = true;
        FullActivity.load();
        assertFalse(FullActivity.RATE_IT);

        startDue();
        prompt().findViewById(R.id.rank_dialog_button2).performClick();
        // The -5 is overwritten by load, showing the second button saves the count reset to 9 with
        // rating kept on, so the prompt is asked again later.
        FullActivity.TIME = -5;
        FullActivity.load();
        assertEquals(9, FullActivity.TIME);
        assertTrue(FullActivity.RATE_IT);

        // Each startDue reseeds the preferences, so every button starts from a due prompt whatever
        // the previous button saved.
        FullActivity activity = startDue();
        Dialog dialog = prompt();
        dialog.findViewById(R.id.rank_dialog_button3).performClick();
        FullActivity.RATE_IT = true;
        FullActivity.load();
        assertFalse(FullActivity.RATE_IT);
        // The third button turns rating off, closes the dialog and opens this package's store
        // page.
        assertFalse(dialog.isShowing());
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talritia.cnfamilygenius.google", store.getDataString());
    }

    @Test
    public void shareOpensAChooserForTheTextInEachForm() throws Exception {
        FullActivity activity = Start.game().get();

        // The three share forms (invite, a string resource and plain text) all wrap the text in
        // the same chooser.
        FullActivity.invite();
        assertShared(activity, "Try this game with me!");
        activity.ShareGeneric(R.string.rate5star);
        assertShared(activity, "Enjoying the game? Please give it 5 stars.");
        activity.ShareGeneric("a score of 42");
        assertShared(activity, "a score of 42");
    }

    /**
     * Each share is a chooser around a text/plain ACTION_SEND whose subject is "My Game" and whose
     * body is the given text.
     */
    private static void assertShared(FullActivity activity, String text) {
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("My Game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openUrlOpensStoreAndWebLinks() throws Exception {
        FullActivity activity = Start.game().get();

        FullActivity.openUrl("market://details?id=x");
        assertEquals("market://details?id=x", nextStarted(activity).getDataString());
        FullActivity.openUrl("https://example.org/");
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
    }

    @Test
    public void openUrlIgnoresNullEmptyAndOtherSchemes() throws Exception {
        FullActivity activity = Start.game().get();

        FullActivity.openUrl(null);
        FullActivity.openUrl("");
        // Only market and https links are opened; null, empty and any other scheme start nothing.
        FullActivity.openUrl("mailto:someone@example.org");
        assertNull(nextStarted(activity));
    }

    @Test
    public void gotoNewGameOpensTheOtherGamesStorePage() throws Exception {
        FullActivity activity = Start.game().get();

        FullActivity.gotoNewGame();
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talritia.masters.google", store.getDataString());
    }

    @Test
    public void sendFlurryMapLogsTheEvent() throws Exception {
        // The game starts before the mock so the real session begins; the mock without
        // CALLS_REAL_METHODS then stubs logEvent and only records it.
        Start.game();
        HashMap<String, String> map = new HashMap<>();
        map.put("level", "3");
        try (MockedStatic<FlurryAgent> flurry = mockStatic(FlurryAgent.class)) {
            FullActivity.sendFlurryMap("level_done", map);
            flurry.verify(() -> FlurryAgent.logEvent("level_done", map));
        }
    }

    @Test
    public void adHooksRunWithoutAnAdService() throws Exception {
        FullActivity activity = Start.game().get();

        FullActivity.consentGDPR();
        FullActivity.requestInterstitial();
        FullActivity.requestOffers();
        FullActivity.checkVideo();
        FullActivity.showVideo();
        FullActivity.showOffers();
        FullActivity.showInterstitial();
        // Running queued main-thread work shows the hooks posted nothing that starts an activity.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.getSDKBOX());
        assertNull(nextStarted(activity));
    }
}
