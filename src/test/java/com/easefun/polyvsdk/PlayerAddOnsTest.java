/*
 * Exercises the PolyvVideoView features that start from their own switches or calls next to
 * playing: subtitles, questions, a pre-roll ad with count-down and preload, the marquee, swipe
 * gestures, and the screencast path helper. setUp resets StandInServer, makes every source one
 * minute long, configures the shared client, then places the view inside a FrameLayout root so
 * auxiliary and marquee views can be layered beside it. Listeners write strings into events. await
 * pumps the main looper until a string appears. Assertions then check the view's state, the
 * requests StandInServer recorded and the sources the native player opened.
 */
package com.easefun.polyvsdk;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeTextView;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.question.PolyvQuestionDoneAction;
import com.easefun.polyvsdk.screencast.PolyvScreencastHelper;
import com.easefun.polyvsdk.srt.PolyvSRTItemVO;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

import static com.easefun.polyvsdk.TestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the VOD view offers beside playing, each from its start call: subtitles, in-video
 * questions, the pre-roll ad with its count-down and preload, the marquee, gestures and the
 * screencast path. The data comes from the stand-in server; Robolectric's media player stands in
 * for the device's (every source lasts a minute).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerAddOnsTest {
    private static final String MP4_VID = PlayByVidTest.MP4_VID;
    private static final String HLS_VID = PlayByVidTest.HLS_VID;
    private final PolyvSDKClient client = PolyvSDKClient.getInstance();
    /**
     * A copy-on-write list, so a callback adding from another thread cannot break the iteration
     * inside await's contains or an assertion's stream.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    /**
     * Holds the video view and, in some tests, the auxiliary or marquee view added next to it.
     */
    private FrameLayout root;
    private PolyvVideoView view;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        // Robolectric's MediaInfo takes a duration and a preparation delay: every source lasts
        // 60000 ms and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        client.initSetting(RuntimeEnvironment.getApplication());
        assertTrue(client.settingsWithConfigString(CONFIG, AES_KEY, IV));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        view = new PolyvVideoView(activity);
        root.addView(view);
        activity.setContentView(root);
        view.setOnPreparedListener(() -> events.add("prepared"));
        view.setOnVideoPlayErrorListener((IPolyvOnVideoPlayErrorListener2) code -> events.add("error " + code));
    }

    @After
    public void tearDown() {
        view.destroy();
    }

    @Test
    public void subtitlesAreShownAtTheirTime() throws Exception {
        // Subtitles must be switched on before setVid so they are loaded with the video.
        view.setOpenSRT(true);
        view.setOnVideoSRTListener(new IPolyvOnVideoSRTListener() {
            @Override
            public void onVideoSRT(List<PolyvSRTItemVO> items) {
                // Records the first item's text (or "-" for null) with the whole second of
                // playback, so "srt Hello at 0" means Hello showed within the first second.
                events.add("srt " + (items == null ? "-" : items.get(0).getSubTitle()) + " at " + view.getCurrentPosition() / 1000);
            }
        });
        view.setVid(MP4_VID);
        await("prepared");
        await("srt Hello at 0");
        assertEquals("English", view.getCurrSRTKey());

        // Moving the clock 2.5 s brings playback into second 2, where the next subtitle is
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        await("srt Goodbye at 2");
        // changeSRT accepts a key the video has ("English") and refuses one it lacks ("French").
        assertTrue(view.changeSRT("English"));
        assertFalse(view.changeSRT("French"));
        // The subtitle file was fetched from the server by its "_en.srt" name.
        assertNotNull(StandInServer.await(r -> r.path.endsWith("_en.srt"), 0));
    }

    @Test
    public void questionPopsUpAtItsTimeAndTheAnswerIsJudgedAndRecorded() throws Exception {
        // the databases live as long as the client: drop questions a download of another test cached
        client.getQuestionDBService().deleteQuestionByVid(MP4_VID);
        view.setOpenQuestion(true);
        view.setOnQuestionListener(new IPolyvOnQuestionListener() {
            @Override
            public void onPopUp(PolyvQuestionVO popUp) {
                events.add("question " + popUp.getExamId() + " at " + view.getCurrentPosition() / 1000);
            }

            @Override
            public void onSkipCallback(PolyvQuestionVO out) {
                events.add("skipped " + out.getExamId());
            }

            @Override
            public void onAnswerResult(boolean isRight, PolyvQuestionVO out, String answer, int time) {
                events.add("answer " + isRight + " " + answer + " seek " + time);
            }
        });
        view.setVid(MP4_VID);
        await("prepared");
        // The questions were requested for this video once it prepared.
        assertNotNull(StandInServer.await(r -> r.path.equals("/uc/exam/get") && MP4_VID.equals(r.params().get("vid")), 0));

        // 1.2 s of clock reaches the first question. The view pauses playback while it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        await("question q1 at 1");
        assertFalse(view.isPlaying());

        // answerQuestion2 takes option indices. Index 1 is judged wrong and index 0 right, and
        // both results carry 2000 as the time value.
        view.answerQuestion2(Collections.singletonList(1));
        await("answer false Wrong seek 2000");
        view.answerQuestion2(Collections.singletonList(0));
        await("answer true Right seek 2000");
        // The answer log is sent in the background, so this waits up to 5 s for the save whose
        // correct flag is "1". The answer arrives as a bracketed list of the chosen texts.
        StandInServer.Request saved = StandInServer.await(r -> r.path.equals("/uc/examlog/save")
                && "1".equals(r.params().get("correct")), 5000);
        assertNotNull(StandInServer.requests.toString(), saved);
        assertEquals("q1", saved.params().get("eid"));
        assertEquals(MP4_VID, saved.params().get("vid"));
        assertEquals("[Blue]", saved.params().get("answer"));
        List<PolyvQuestionAnswerVO> recorded = client.getQuestionAnswerDBService().listQuestionAnswer(MP4_VID);
        // The local answer database keeps q1 with status 2 after the right answer.
        assertTrue(recorded.stream().anyMatch(a -> a.getExamId().equals("q1") && a.getAnswerStatus() == 2));

        // Skip fires its callback for the same question. doneQuestion then closes it, and start
        // resumes playback.
        view.skipQuestion2();
        await("skipped q1");
        view.doneQuestion(PolyvQuestionDoneAction.ANSWOER_SUCCESS);
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
    }

    @Test
    public void auditionQuestionAfterASeekPastAnotherIsDone() throws Exception {
        client.getQuestionDBService().deleteQuestionByVid(MP4_VID);
        view.setOpenQuestion(true);
        view.setOnQuestionListener(new IPolyvOnQuestionListener() {
            @Override
            public void onPopUp(PolyvQuestionVO popUp) {
                events.add("question " + popUp.getExamId());
            }

            @Override
            public void onSkipCallback(PolyvQuestionVO out) {
            }

            @Override
            public void onAnswerResult(boolean isRight, PolyvQuestionVO out, String answer, int time) {
            }
        });
        view.setVid(MP4_VID);
        await("prepared");
        // A hand-built question shown at "00:00:05", also given as 5 s.
        PolyvQuestionVO audition = new PolyvQuestionVO("a1", "", "", "00:00:05", 0, 0, 5, "Listen", Collections.emptyList(),
                "", true, 1, "", -1, 1, 0, System.currentTimeMillis(), false);
        view.insertQuestion(audition); // after q1 at 2 s
        // Seeking to 3 s jumps over q1, so the next question to pop must be a1, not q1.
        view.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        await("question a1");

        // Answering and closing a1 resumes playback without a start call.
        view.answerQuestion2(Collections.singletonList(0));
        view.doneQuestion(PolyvQuestionDoneAction.ANSWOER_SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), view.isPlaying());

        // a question at the very second the view stands on pops up at once
        view.seekTo(7000);
        shadowOf(Looper.getMainLooper()).idle();
        view.insertQuestion(new PolyvQuestionVO("a2", "", "", "00:00:07", 0, 0, 7, "Listen", Collections.emptyList(),
                "", true, 1, "", -1, 1, 0, System.currentTimeMillis(), false));
        await("question a2");
    }

    @Test
    public void preRollAdPlaysBeforeTheVideoWithItsCountDown() throws Exception {
        // The auxiliary view shares the root with the video view and plays the ad. Ads, the teaser
        // and preload (with 1 as its argument) are switched on before setVid so they apply to this
        // play.
        PolyvAuxiliaryVideoView auxiliary = new PolyvAuxiliaryVideoView(activity);
        root.addView(auxiliary);
        view.setAuxiliaryVideoView(auxiliary);
        view.setOpenAd(true);
        view.setOpenTeaser(true);
        view.setOpenPreload(true, 1);
        view.setOnPreloadPlayListener(() -> events.add("preload"));
        view.setOnAdvertisementEventListener(new IPolyvOnAdvertisementEventListener2() {
            @Override
            public void onShow(PolyvADMatterVO admatter) {
                events.add("ad shown " + admatter.getAdId());
            }

            @Override
            public void onClick(PolyvADMatterVO admatter) {
            }
        });
        view.setOnAdvertisementCountDownListener(new IPolyvOnAdvertisementCountDownListener() {
            @Override
            public void onEnd() {
                events.add("ad end at " + SystemClock.uptimeMillis() / 1000);
            }

            @Override
            public void advertText(String url) {
                events.add("ad text " + url);
            }

            @Override
            public void onCountDown(int second) {
                events.add("count-down " + second);
            }

            @Override
            public void onSkipButtonShow(boolean isOpenLink, String link) {
                events.add("skip button " + isOpenLink + " " + link);
            }
        });
        // setCustomTeaser returns false here. The last assertion checks that no teaser source was
        // opened.
        assertFalse(auxiliary.setCustomTeaser("https://mpv.videocc.net/a1b2c3d4e5/ad/a1b2c3d4e5_teaser.mp4", 0));
        view.setVid(MP4_VID);
        // The pre-roll ad shows first, and its count-down starts at 3.
        await("ad shown ad-pre-1");
        assertTrue(events.contains("count-down 3"));
        await("ad text Sponsored");
        assertTrue(events.contains("skip button true Skip ad"));
        assertTrue(auxiliary.isPlaying());
        assertEquals(View.VISIBLE, auxiliary.getVisibility());
        // While the ad plays on the auxiliary view, the main video has neither prepared nor
        // started.
        assertFalse(events.toString(), events.contains("prepared"));
        assertFalse(view.isPlaying());

        // Five seconds of clock runs the ad's count-down out, after which the main video prepares.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("prepared");
        int countDown = events.indexOf("count-down 1"), preload = events.indexOf("preload");
        // The count-down steps 3, 2, 1. Preload and the ad-end callback also fired.
        assertTrue(events.toString(), events.indexOf("count-down 2") > events.indexOf("count-down 3") && countDown > 0);
        assertTrue(events.toString(), preload > 0 && events.stream().anyMatch(e -> e.startsWith("ad end")));
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, auxiliary.getVisibility());
        String opened = com.easefun.polyvsdk.ijk.widget.media.IjkVideoView.getNativeInvokeMessages().toString();
        // In the list of opened sources the ad file comes before the video's bitrate-1 mp4.
        assertTrue(opened, opened.indexOf("_ad_pre.mp4") < opened.lastIndexOf(MP4_VID.substring(0, 32) + "_1.mp4"));
        assertFalse(opened, opened.contains("_teaser.mp4"));
    }

    @Test
    public void preloadStartsBeforeTheAdEndsWhenTheTeaserIsOff() throws Exception {
        PolyvAuxiliaryVideoView auxiliary = new PolyvAuxiliaryVideoView(activity);
        root.addView(auxiliary);
        view.setAuxiliaryVideoView(auxiliary);
        view.setOpenAd(true);
        // Same setup with the teaser off: the preload callback still fires before the main video
        // prepares.
        view.setOpenTeaser(false);
        view.setOpenPreload(true, 1);
        view.setOnPreloadPlayListener(() -> events.add("preload"));
        view.setOnAdvertisementEventListener(new IPolyvOnAdvertisementEventListener2() {
            @Override
            public void onShow(PolyvADMatterVO admatter) {
                events.add("ad shown " + admatter.getAdId());
            }

            @Override
            public void onClick(PolyvADMatterVO admatter) {
            }
        });
        view.setVid(MP4_VID);
        await("ad shown ad-pre-1");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await("prepared");
        assertTrue(events.toString(), events.indexOf("preload") > 0);
        assertTrue(view.isPlaying());
    }

    @Test
    public void marqueeItemIsAddedAndShownWhileTheVideoPlays() throws Exception {
        // The marquee view fills the root. A 100 ms looper pass lays it out, after which
        // isCanAddItem reports true.
        PolyvMarqueeView marqueeView = new PolyvMarqueeView(activity);
        root.addView(marqueeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(marqueeView.isCanAddItem());
        // one roll of a second: Robolectric runs a view animation through whenever the looper idles
        PolyvMarqueeItem item = new PolyvMarqueeItem().setStyle(1).setText("viewer-1").setSize(16).setColor(0xFFFF0000)
                .setDuration(1000).setRepeatCount(0);
        // The item is registered with the marquee view here. setOpenMarquee and the play then show
        // it once the video prepares.
        view.setMarqueeView(marqueeView, item);
        view.setOpenMarquee(true);
        view.setVid(MP4_VID);
        await("prepared");

        assertTrue(marqueeView.getAllItem().contains(item));
        // A single child, a PolyvMarqueeTextView carrying the item's text, is visible.
        assertEquals(1, marqueeView.getChildCount());
        TextView shown = (TextView) marqueeView.getChildAt(0);
        assertTrue(shown instanceof PolyvMarqueeTextView);
        assertEquals("viewer-1", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Adding an item that is already shown is refused.
        assertFalse(marqueeView.addItem(item));

        // Closing the marquee removes the shown child, after which the same item can be added
        // again. removeItem leaves no child behind.
        view.setOpenMarquee(false);
        assertEquals(0, marqueeView.getChildCount());
        assertTrue(marqueeView.addItem(item));
        marqueeView.removeItem(item);
        assertEquals(0, marqueeView.getChildCount());
    }

    @Test
    public void swipeGivesItsGestureCallback() throws Exception {
        // A layout pass first gives the view a size, since the touch points are computed from
        // getWidth and getHeight.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.setNeedGestureDetector(true);
        view.setOnGestureSwipeLeftListener(new IPolyvOnGestureSwipeLeftListener() {
            @Override
            public void callback(boolean start, int times, boolean end) {
                events.add("swipe left " + start + " " + end);
            }
        });
        view.setOnGestureSwipeRightListener(new IPolyvOnGestureSwipeRightListener() {
            @Override
            public void callback(boolean start, int times, boolean end) {
                events.add("swipe right");
            }
        });
        // Starts at 80% of the width, mid-height. Five moves of 30 px leftwards at 20 ms steps and
        // an up 150 px left at 120 ms make a quick horizontal swipe.
        float y = view.getHeight() / 2f, x = view.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x - 30 * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 150, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The left listener gets one call with start true and one with end true; the right
        // listener is never called.
        assertTrue(events.toString(), events.contains("swipe left true false"));
        assertTrue(events.toString(), events.contains("swipe left false true"));
        assertFalse(events.contains("swipe right"));
    }

    @Test
    public void screencastPathOfAVideo() throws Exception {
        // Loads the encrypted video's info and takes its first HLS path as the path to transform.
        Video encrypted = PolyvSDKUtil.loadVideoJSON2Video(HLS_VID);
        String playPath = encrypted.getHls().get(0);
        List<String> results = new CopyOnWriteArrayList<>();
        // onSucceed compares by identity, checking that the same cast object is handed back.
        Object castObject = new Object();
        PolyvScreencastHelper.getInstance().transformPlayObject(castObject, encrypted, 1, playPath,
                new PolyvScreencastHelper.PolyvCastTransformCallback() {
                    @Override
                    public void onSucceed(Object object, String path) {
                        results.add(object == castObject ? path : "other object");
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        results.add("failed " + throwable);
                    }
                });
        // The HLS transform calls back asynchronously, so this polls up to about 10 s.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(results.toString(), 1, results.size());
        String path = results.get(0);
        assertTrue(path, path.startsWith(playPath + "?"));
        // The path keeps the original and adds a query carrying pid, pn, pv and d1=1.
        assertTrue(path, path.contains("pid=") && path.contains("pn=") && path.contains("pv=") && path.contains("d1=1"));
        // Transforming the HLS path sends a signing request for the bitrate-1 key of this video.
        StandInServer.Request sign = StandInServer.await(r -> r.host.equals("hls.media-sign.example"), 0);
        assertNotNull(sign);
        assertEquals("/sign/a1b2c3d4e5/0/" + HLS_VID.substring(0, 32) + "_1.key", sign.path);
        // The sign header must equal, ignoring case, the MD5 of the video stem, the bitrate and
        // the request's ts header joined with fixed parts.
        assertEquals(StandInServer.md5("0" + HLS_VID.substring(0, 32) + "1" + sign.headers.get("ts") + "0"),
                sign.headers.get("sign").toUpperCase());

        Video mp4 = PolyvSDKUtil.loadVideoJSON2Video(MP4_VID);
        results.clear();
        // An mp4 path with its own query: the result keeps x=1 and adds parameters. results.get(0)
        // is read without waiting, so this case relies on the callback arriving before
        // transformPlayObject returns.
        PolyvScreencastHelper.getInstance().transformPlayObject(castObject, mp4, 1, mp4.getMp4().get(0) + "?x=1",
                new PolyvScreencastHelper.PolyvCastTransformCallback() {
                    @Override
                    public void onSucceed(Object object, String path) {
                        results.add(path);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        results.add("failed " + throwable);
                    }
                });
        assertTrue(results.toString(), results.get(0).startsWith(mp4.getMp4().get(0) + "?") && results.get(0).contains("x=1"));
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 s. Each round idles the main looper so posted callbacks
     * run. The failure message lists every event seen.
     */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains(event));
    }
}
