/*
 * Robolectric tests for the talking character screen (MainActivity), its start screen and its
 * settings. A fake microphone hands out loud samples while the loudSamples counter lasts, then
 * silence, so speaking can be simulated; MediaPlayer sources report 1000 ms. Tests read private
 * state, such as the current animation, the voice and its AudioTrack, through Flow.field, and they
 * wait on it with Flow.until. Every MainActivity built through main() is stored in opened and
 * destroyed in tearDown, and the microphone source is removed there.
 */
package com.selvoro.talking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selvoro.Flow;
import com.selvoro.marketing.VideoAd;
import com.selvoro.settings.MyApplication;
import com.selvoro.talking.baum.Talking3FriendsCatsandBunny.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TalkingTest {

    /** Samples the fake microphone hands out: loud ones first, then silence. */
    private final AtomicInteger loudSamples = new AtomicInteger();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    // getAndUpdate returns the old count and lowers it, never below zero; with the
                    // counter at 8000, the first 8000 samples read 20000 and the rest read 0.
                    audioData[offset + i] = (short) (loudSamples.getAndUpdate(n -> Math.max(0, n - 1)) > 0 ? 20000 : 0);
                }
                // Each read lets 5 ms of clock time pass, so recording moves forward as a real
                // blocking read would.
                SystemClock.sleep(5);
                return size;
            }
        });
        // Tests run offline, so ad and server screens get no answer.
        Flow.offline();
    }

    @After
    public void tearDown() {
        // Destroys every MainActivity built in the test so that its recording and playback stop
        // before the next test.
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
    }

    /**
     * Filled by main() and by the start-screen test; tearDown is its only reader.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private MainActivity main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    private static int playing(MainActivity main) {
        // Reads the private frameAnimation field and returns the id of the animation now playing;
        // 0 is the waiting animation that the tests keep returning to.
        FrameAnimation frameAnimation = Flow.field(main, "frameAnimation");
        return frameAnimation.currentAnimation();
    }

    /** What a device's audio output does when the clip reaches its end marker. */
    private static void reachMarker(AudioTrack track) throws Exception {
        // The static postEventFromNative hook is private and receives a weak reference to the
        // track, the same way the device side passes it.
        Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        post.invoke(null, new WeakReference<>(track), 3, 0, 0, null);
    }

    @Test
    public void idleLifePlaysFiveThenWaitThenRandomWithSoundAndVibration() {
        MainActivity main = main();
        // The screen opens with animation 5, and the vibrator receives the pattern value from
        // entry 5 of VIBRATOR_POOL.
        assertEquals(5, playing(main));
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(Options.VIBRATOR_POOL[5][1], shadowOf(vibrator).getPattern()[1]);
        // The player behind animation 5 is kept, so its release can be checked once the screen
        // moves on.
        android.media.MediaPlayer fiveSound = Flow.field(Flow.field(main, "sound"), "mediaPlayer");
        assertTrue(Flow.until(() -> playing(main) == 0, 8000));
        assertEquals("the former sound's player is released", ShadowMediaPlayer.State.END, shadowOf(fiveSound).getState());
        // After the wait animation 0, a non-zero animation follows within 8 s, and it must come
        // from ANIMATION_RANDOM.
        assertTrue(Flow.until(() -> playing(main) != 0, 8000));
        int random = playing(main);
        boolean inPool = false;
        // ORs each comparison into inPool, so one match anywhere in the pool is enough.
        for (int id : Animations.ANIMATION_RANDOM) inPool |= id == random;
        assertTrue("random animation " + random, inPool);
    }

    @Test
    public void speakingIsRecordedAndPlayedBackHigherThenWaitAgain() throws Exception {
        MainActivity main = main();
        assertTrue(Flow.until(() -> playing(main) == 0, 8000));
        // 8000 loud samples are enough for the voice to count as speech; the reads that follow are
        // silent, which ends the recording.
        loudSamples.set(8000);
        assertTrue("listens", Flow.until(() -> playing(main) == 1, 5000));
        // Animation 1 plays while listening and animation 12 while talking back.
        assertTrue("talks back", Flow.until(() -> playing(main) == 12, 8000));
        Voice voice = Flow.field(main, "voice");
        assertTrue(Flow.until(() -> Flow.field(voice, "audioTrack") != null, 5000));
        AudioTrack track = Flow.field(voice, "audioTrack");
        assertTrue(Flow.until(() -> track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING, 5000));
        // Playback runs at 11025 Hz.
        assertEquals(11025, track.getSampleRate());
        // Only after the end marker is reached does the screen return to the wait animation.
        reachMarker(track);
        assertTrue("waits again", Flow.until(() -> playing(main) == 0, 3000));
    }

    private static void touch(View view, int action) {
        Flow.touch(view, action);
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Probes the ids prefix1, prefix2 and so on until one is missing, and returns the first view
     * whose tag equals the number as a String; a tag that is not a String never matches.
     */
    private static View tagged(MainActivity main, String prefix, int tag) {
        for (int i = 1; ; i++) {
            int id = main.getResources().getIdentifier(prefix + i, "id", main.getPackageName());
            if (id == 0) throw new AssertionError("no " + prefix + " with tag " + tag);
            View view = main.findViewById(id);
            if (String.valueOf(tag).equals(view.getTag())) return view;
        }
    }

    @Test
    public void pushToTalkRecordsWhileHeldAndReplaysWithTheCollection() throws Exception {
        MainActivity main = main();
        ImageView talk = main.findViewById(R.id.ImageViewTalk);
        View play = main.findViewById(R.id.rec_play);
        View back = main.findViewById(R.id.rec_back);
        // With no recording yet, the replay button is disabled, and pressing it keeps animation 5.
        assertFalse("nothing recorded yet", play.isEnabled());
        touch(play, MotionEvent.ACTION_DOWN);
        touch(play, MotionEvent.ACTION_UP);
        Flow.idle(0);
        assertEquals(5, playing(main));

        touch(talk, MotionEvent.ACTION_DOWN);
        assertTrue(Flow.until(() -> playing(main) == 1, 5000));
        // While the talk button is held, the screen listens with animation 1 and shows the
        // recording image; releasing it starts the talk-back with animation 12.
        assertEquals(R.drawable.btn_talk_recording, image(talk));
        touch(talk, MotionEvent.ACTION_UP);
        assertTrue(Flow.until(() -> playing(main) == 12, 5000));
        assertEquals(R.drawable.btn_talk_talking, image(talk));
        // After a recording, replay is enabled and the back button stays disabled.
        assertTrue(play.isEnabled());
        assertFalse(back.isEnabled());

        Voice voice = Flow.field(main, "voice");
        assertTrue(Flow.until(() -> Flow.field(voice, "audioTrack") != null, 5000));
        reachMarker(Flow.field(voice, "audioTrack"));
        assertTrue(Flow.until(() -> playing(main) == 0, 3000));
        // A talk-back that ends normally opens nothing.
        assertNull("no interstitial after a normal talk-back", shadowOf(main).getNextStartedActivity());

        AudioTrack first = Flow.field(voice, "audioTrack");
        Flow.tap(play);
        assertEquals(12, playing(main));
        // A replay plays animation 12 on a new AudioTrack and releases the former one, which
        // leaves it STATE_UNINITIALIZED.
        assertTrue(Flow.until(() -> Flow.field(voice, "audioTrack") != first, 5000));
        assertEquals("the former clip's track is released", AudioTrack.STATE_UNINITIALIZED, first.getState());
        assertTrue(Flow.until(() -> ((AudioTrack) Flow.field(voice, "audioTrack")).getPlayState() == AudioTrack.PLAYSTATE_PLAYING, 5000));
        reachMarker(Flow.field(voice, "audioTrack"));
        // Once the replayed clip reaches its marker, an interstitial gate opens with "*TERMINATE*"
        // as its target extra.
        Intent interstitial = Flow.next(main, 3000);
        assertEquals(VideoAd.class.getName(), interstitial.getComponent().getClassName());
        assertEquals("*TERMINATE*", interstitial.getStringExtra("ExtraActivityTarget"));
    }

    @Test
    public void touchAreasPlayTheirAnimationGroupsCycleAndGameTagsOpenGames() {
        MainActivity main = main();
        // A touch area plays the animation whose number matches its tag, here 27.
        touch(tagged(main, "ViewMainTouch", 27), MotionEvent.ACTION_DOWN);
        assertEquals(27, playing(main));
        View group = tagged(main, "ImageViewMainTouchIcon", 95);
        // Repeated touches on the group icon tagged 95 alternate between animations 8 and 9.
        touch(group, MotionEvent.ACTION_DOWN);
        assertEquals(8, playing(main));
        touch(group, MotionEvent.ACTION_DOWN);
        assertEquals(9, playing(main));
        touch(group, MotionEvent.ACTION_DOWN);
        assertEquals(8, playing(main));

        // Each row holds an icon tag, the gate target, and the expected ExtraTopButtons value, or
        // null when that extra is absent.
        String[][] games = {{"94", "com.selvoro.inapp.balloons.BalloonsActivity", null},
                {"102", "com.selvoro.inapp.fishing.LevelsActivity", "true"},
                {"103", "com.selvoro.inapp.quickmatch.LevelsActivity", "true"}};
        for (String[] game : games) {
            touch(tagged(main, "ImageViewMainTouchIcon", Integer.parseInt(game[0])), MotionEvent.ACTION_DOWN);
            Intent gate = shadowOf(main).getNextStartedActivity();
            assertEquals(VideoAd.class.getName(), gate.getComponent().getClassName());
            assertEquals(game[1], gate.getStringExtra("ExtraActivityTarget"));
            assertEquals(game[2], gate.getStringExtra("ExtraTopButtons"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anIntentDeliveredAgainPlaysItsAnimation() {
        main();
        // The cast is needed because opened holds controllers of any activity type.
        ActivityController<MainActivity> controller = (ActivityController<MainActivity>) opened.get(0);
        // A new intent with an "Animation" extra plays that animation at once.
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("Animation", 29));
        assertEquals(29, playing(controller.get()));
    }

    @Test
    public void pianoShowsKeysThatPlayNotesThenFollowUp() {
        MainActivity main = main();
        ImageView toggle = main.findViewById(R.id.ImageViewMainPiano);
        View keys = main.findViewById(R.id.LinearLayoutMainPiano);
        // The keys start hidden; the toggle shows them and switches its icon to the off image.
        assertEquals(View.GONE, keys.getVisibility());
        Flow.tap(toggle);
        assertEquals(View.VISIBLE, keys.getVisibility());
        assertEquals(R.drawable.icon_piano_off, image(toggle));
        touch(main.findViewById(R.id.ViewMainPiano2_18), MotionEvent.ACTION_DOWN);
        // A key plays animation 25, and animation 32 follows within 3 s.
        assertEquals(25, playing(main));
        assertTrue(Flow.until(() -> playing(main) == 32, 3000));
        Flow.tap(toggle);
        assertEquals(View.GONE, keys.getVisibility());
        assertEquals(R.drawable.icon_piano_on, image(toggle));
    }

    @Test
    public void danceLoopsWhileItsTrackPlaysThenFollowUp() {
        MainActivity main = main();
        List<MusicAnimation> music = Flow.field(main, "musicAnimations");
        // The first music animation's sequence picks the track; when a dance starts, it moves on
        // to the next value.
        Sequence dances = Flow.field(music.get(0), "sequence");
        int first = dances.getValue();
        touch(tagged(main, "ImageViewMainTouchIcon", 2), MotionEvent.ACTION_DOWN);
        assertEquals(2, playing(main));
        assertTrue("next track queued", first != dances.getValue());
        // After 600 ms the frames still loop on animation 2; after another 1000 ms of idling the
        // follow-up animation 32 plays.
        Flow.sleep(600);
        Flow.idle(0);
        assertEquals("frames loop while the track plays", 2, playing(main));
        Flow.idle(1000);
        assertEquals(32, playing(main));
    }

    @Test
    public void addOnButtonsToolbarAndPreferencesOpenTheirScreens() {
        MainActivity main = main();
        // Each add-on button opens the gate with the matching target in the same index of targets.
        int[] buttons = {R.id.addon_1to60, R.id.addon_house, R.id.addon_ape};
        String[] targets = {"com.selvoro.inapp.a1to60.StartActivity", "com.selvoro.game.house.GameHouseActivity", "com.selvoro.inapp.ape.LevelActivity"};
        for (int i = 0; i < buttons.length; i++) {
            Flow.tap(main.findViewById(buttons[i]));
            assertEquals(targets[i], shadowOf(main).getNextStartedActivity().getStringExtra("ExtraActivityTarget"));
        }
        ViewGroup toolbar = main.findViewById(R.id.LinearLayoutToolbarGame);
        // Without premium the toolbar has 20 children; their tags are Integer indexes into
        // Hub.INTENT_POOL.
        assertEquals(20, toolbar.getChildCount());
        View tile = toolbar.getChildAt(1);
        Flow.tap(tile);
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(Hub.INTENT_POOL[(Integer) tile.getTag()], gate.getStringExtra("ExtraActivityTarget"));

        Flow.tap(main.findViewById(R.id.ImageViewMainPreferences));
        assertEquals(UserPreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Flow.tap(main.findViewById(R.id.ImageViewMainAppList));
        Intent appList = shadowOf(main).getNextStartedActivity();
        assertEquals("com.selvoro.marketing.AppList", appList.getComponent().getClassName());
        // The app list is opened with CallBy set to "Talking".
        assertEquals("Talking", appList.getStringExtra("CallBy"));
    }

    @Test
    public void premiumToolbarDropsTheAppPreview() {
        MyApplication.setPremium();
        MainActivity main = main();
        ViewGroup toolbar = main.findViewById(R.id.LinearLayoutToolbarGame);
        // Premium leaves 19 children and drops the one tagged 12; every child needs an Integer tag
        // for the unboxing in this check.
        assertEquals(19, toolbar.getChildCount());
        for (int i = 0; i < toolbar.getChildCount(); i++) assertTrue(12 != (Integer) toolbar.getChildAt(i).getTag());
        // The spacer weight must be 1.9, within 0.001.
        assertEquals(1.9f, ((LinearLayout.LayoutParams) main.findViewById(R.id.ViewToolbarGame).getLayoutParams()).weight, 0.001f);
    }

    @Test
    public void settingsAreSavedAndReadOnResume() {
        UserPreferencesActivity settings = Robolectric.buildActivity(UserPreferencesActivity.class).setup().get();
        ((ListPreference) settings.findPreference("VoiceListen")).setValue("2");
        ((ListPreference) settings.findPreference("VoiceSensity")).setValue("2500");
        ((CheckBoxPreference) settings.findPreference("VibrationSet")).setChecked(false);
        assertNotNull(settings.findPreference("Volume"));

        MainActivity main = main();
        Voice voice = Flow.field(main, "voice");
        // A sensitivity of "2500" becomes the amplitude limit 2500, and a listen value of "2"
        // gives a quiet time of 500.
        assertEquals(2500, voice.amplitudeLimit);
        assertEquals(500, voice.voiceQuietTime);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration switched off, no pattern reaches the vibrator.
        assertNull("no vibration when switched off", shadowOf(vibrator).getPattern());
    }

    @Test
    public void quitShowsRatingFirstThenPostadMoreAppsStaysAndCancelCloses() {
        MainActivity main = main();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the dialog and the screen stays open.
        Flow.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        Flow.idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Flow.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        Flow.idle(0);
        // The condition never holds, so this call only lets 1500 ms pass for any answer to arrive.
        Flow.until(() -> false, 1500);
        assertNull("no answer: nothing opens", shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        Flow.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Flow.idle(0);
        // The first positive quit opens Rating and finishes the screen.
        assertEquals("com.selvoro.marketing.Rating", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // On the next quit the positive button opens Postad instead, which closes itself within 8
        // s when no server answers.
        MainActivity again = main();
        again.onBackPressed();
        Flow.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Flow.idle(0);
        Intent postad = shadowOf(again).getNextStartedActivity();
        assertEquals("com.selvoro.marketing.Postad", postad.getComponent().getClassName());
        Activity screen = Flow.open(postad);
        assertTrue("closes with no server answer", Flow.until(screen::isFinishing, 8000));
    }

    @Test
    public void backWithoutAdsJustLeaves() {
        MyApplication.setPremium();
        MainActivity main = main();
        main.onBackPressed();
        // With ads off, a back press shows no dialog and finishes at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.isFinishing());
    }

    @Test
    public void lowVolumeShowsTheHint() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A music volume of 1 brings up the volume hint; at 5 no further toast appears, so the
        // count stays at 1.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        main();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_volume_increase), ShadowToast.getTextOfLatestToast());
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        main();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void startScreenAnimatesAndOpensMainWithTheRoomLevel() {
        // The counter never runs out, so the microphone stays loud for the whole test.
        loudSamples.set(Integer.MAX_VALUE);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        opened.add(controller);
        StartActivity start = controller.get();
        // The start screen first starts the Pread pre-roll, which closes by itself within 8 s
        // offline.
        Intent pread = shadowOf(start).getNextStartedActivity();
        assertEquals("com.selvoro.marketing.Pread", pread.getComponent().getClassName());
        Activity preroll = Flow.open(pread);
        assertTrue("pre-roll closes with no server answer", Flow.until(preroll::isFinishing, 8000));

        ImageView animation = start.findViewById(R.id.ImageViewStartAnimation);
        assertTrue(Flow.until(() -> animation.getDrawable() != null, 3000));
        ViewGroup tiles = start.findViewById(R.id.LinearLayoutStartInApps);
        // Three rows of tiles; child 6 of the last row opens a web link, and child 5 of the first
        // row opens the gate for pool entry 5 with category "jokes".
        assertEquals(3, tiles.getChildCount());
        ViewGroup lastRow = (ViewGroup) tiles.getChildAt(2);
        Flow.tap(lastRow.getChildAt(6));
        assertTrue(shadowOf(start).getNextStartedActivity().getDataString().startsWith("https://android.promo.example/android/ad/facebook/redirect.pl?"));
        Flow.tap(((ViewGroup) tiles.getChildAt(0)).getChildAt(5));
        Intent jokes = shadowOf(start).getNextStartedActivity();
        assertEquals(Hub.INTENT_POOL[5], jokes.getStringExtra("ExtraActivityTarget"));
        assertEquals("jokes", jokes.getStringExtra("ExtraCategory"));

        Flow.tap(start.findViewById(R.id.ImageViewMainPreferences));
        assertEquals(UserPreferencesActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Lets 300 ms pass before the start button is tapped.
        Flow.until(() -> false, 300);
        Flow.tap(start.findViewById(R.id.ImageViewStartButton));
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With samples of 20000 the extra is 20000 + (32767 - 20000) / 100 * 10; integer division
        // gives 12767 / 100 = 127, then 1270, so the expected value is 21270.
        assertEquals(20000 + (32767 - 20000) / 100 * 10, main.getIntExtra("auto", -1));
        assertTrue(start.isFinishing());
    }

    @Test
    public void startScreenWithoutAdsGoesStraightToMain() {
        MyApplication.setPremium();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Premium skips the pre-roll and opens MainActivity at once, without the "auto" extra.
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("auto"));
        assertTrue(start.isFinishing());
    }
}
