/*
 * Checks the ad paths under Robolectric, partly by counting AdBannerLoader log lines by their
 * opening words, so changing those messages breaks these tests. A grid tap must start one viewer
 * and log two banner refreshes. Every gallery screen must bind its own banner layout and slot and
 * log "no banner" twice. InterstitialHelperBase must run a held action exactly once.
 * AudioServiceReceiver must take its item only from a Paused broadcast it awaits.
 */
package free.learn.draw.dragonball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import free.learn.draw.dragonball.ads.AdSlots;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** An interstitial whose state the test sets. */
    static final class ScriptedHelper extends InterstitialHelperBase {
        /**
         * The helper starts as NOT_LOADED, the case in which showAd runs the action at once.
         */
        int state = AdState.NOT_LOADED;
        boolean shows;

        /**
         * These overrides take the place of the real ad, so the test drives the helper only
         * through state and shows.
         */
        @Override protected boolean isAdsEnabled(Context context) { return true; }
        @Override protected void loadAd() { }
        @Override protected boolean tryShowAd(Activity activity) { return shows; }
        @Override protected boolean showInterstitial(Activity activity) { return shows; }
        @Override protected boolean isReady() { return state == AdState.READY; }
        @Override protected int getState() { return state; }
    }

    /**
     * Returns the messages logged under the AdBannerLoader tag that start with the given word,
     * such as "refresh" or "no banner".
     */
    private static List<String> bannerLogs(String kind) {
        return ShadowLog.getLogsForTag("AdBannerLoader").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith(kind)).collect(Collectors.toList());
    }

    @Test
    public void aTapOpensTheViewerOnceThroughTheAdHelperAndRefreshesTheBanner() throws Exception {
        Activity gallery = Robolectric.setupActivity(Gallery154784.class);
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // The count is taken after creation, because opening the gallery may already log
        // refreshes.
        int refreshes = bannerLogs("refresh").size();
        grid.getChildAt(0).performClick();
        assertEquals(Gallery154784_Content.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // A second started activity would mean the helper ran the action twice.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // The single tap must add exactly two refresh lines.
        assertEquals(refreshes + 2, bannerLogs("refresh").size());
    }

    @Test
    public void everyScreenAsksForItsBannerOnCreateAndAgainWhenDelayed() throws Exception {
        for (String id : Galleries.IDS) {
            for (boolean grid : new boolean[] {true, false}) {
                // The log is cleared for every screen, so each screen's "no banner" count starts
                // at zero.
                ShadowLog.clear();
                Activity screen = Galleries.open(id, grid, 0);
                LinearLayout banner = screen.findViewById(R.id.contentAdLayout);
                // The loader must now point at this screen's own banner layout.
                assertSame(id, banner, AdBannerLoader.container.get());
                // Grid screens use the slot "index", and viewer screens use AdSlots.CONTENT.
                assertEquals(id, grid ? "index" : AdSlots.CONTENT, AdBannerLoader.slot);
                // Two lines are expected: one on create and one on the delayed request. Neither
                // fills the layout.
                assertEquals(id, 2, bannerLogs("no banner").size());
                assertEquals(id, 0, banner.getChildCount());
            }
        }
    }


    @Test
    public void pendingActionRunsOnceWhenTheAdStateAllows() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        int[] runs = {0};
        Runnable action = () -> runs[0]++;

        ScriptedHelper helper = new ScriptedHelper();
        // With no ad loaded, showAd returns false but still runs the action, so runs goes to 1.
        assertFalse(helper.showAd(activity, action));
        assertEquals("no ad loaded: at once", 1, runs[0]);

        helper.state = AdState.READY;
        helper.shows = true;
        // With a ready ad that shows, showAd returns true and also runs the action at once, so
        // runs goes to 2.
        assertTrue(helper.showAd(activity, action));
        assertEquals("ready ad shown: at once", 2, runs[0]);

        // In state -1 the action is held, not run.
        helper.state = -1;
        helper.showAd(activity, action);
        assertEquals("ad on screen: waits", 2, runs[0]);
        helper.state = AdState.CLOSED;
        // A finish callback while the state is CLOSED leaves the action held. Only onAdClosed
        // releases it, bringing runs to 3.
        helper.onAdFinished();
        assertEquals("finish callback while closed: waits", 2, runs[0]);
        helper.onAdClosed();
        assertEquals("closed", 3, runs[0]);
        // Once released, nothing is pending, so a repeated close and a later finish leave runs at
        // 3.
        helper.onAdClosed();
        helper.state = AdState.FINISHED;
        helper.onAdFinished();
        assertEquals("only once", 3, runs[0]);

        helper.state = -1;
        helper.showAd(activity, action);
        helper.state = AdState.FINISHED;
        // A held action is also released by onAdFinished when the state is FINISHED, and by
        // onAdClosed in that state, bringing runs to 4 and then 5.
        helper.onAdFinished();
        assertEquals("finished", 4, runs[0]);
        helper.state = -1;
        helper.showAd(activity, action);
        helper.state = AdState.FINISHED;
        helper.onAdClosed();
        assertEquals("closed after finishing", 5, runs[0]);
    }

    @Test
    public void audioReceiverTakesTheItemOnlyFromAPausedBroadcastItAwaits() {
        Context context = RuntimeEnvironment.getApplication();
        // lastAudioItem and awaitingAudioItem are static, so each round resets them before the
        // broadcast.
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem before = new AudioItem("before");
        for (AudioStateHelper.PlaybackState state : AudioStateHelper.PlaybackState.values()) {
            InterstitialHelperBase.lastAudioItem = before;
            InterstitialHelperBase.awaitingAudioItem = true;
            // The broadcast has an empty action and carries the state name under the extra key "".
            receiver.onReceive(context, new Intent("").putExtra("", state.name()));
            boolean paused = state == AudioStateHelper.PlaybackState.Paused;
            // Only a Paused broadcast ends the wait.
            assertEquals(state.name(), !paused, InterstitialHelperBase.awaitingAudioItem);
            // The state and the item share the extra key "", so a Paused broadcast carries no item.
            assertSame(state.name(), paused ? null : before, InterstitialHelperBase.lastAudioItem);
        }
        InterstitialHelperBase.lastAudioItem = before;
        InterstitialHelperBase.awaitingAudioItem = false;
        // Without a pending wait, even a Paused broadcast leaves the item alone.
        receiver.onReceive(context, new Intent("").putExtra("", "Paused"));
        assertSame(before, InterstitialHelperBase.lastAudioItem);
        // A broadcast with another action is ignored.
        receiver.onReceive(context, new Intent("other"));
        assertSame(before, InterstitialHelperBase.lastAudioItem);
    }
}
