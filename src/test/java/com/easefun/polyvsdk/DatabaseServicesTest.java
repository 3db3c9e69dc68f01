/*
 * Tests the client's local database services after initSetting. It covers video rows built from
 * server-style JSON, play progress keyed by vid and by file path, and exam questions and answers
 * keyed by vid. Each test writes rows with one fixed vid, reads them back, and removes them within
 * the same test.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.database.pathProgress.PathProgressDatabaseService;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.questionAnswer.QuestionAnswerDatabaseService;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.database.videoProgress.VideoProgressDatabaseService;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvPathProgressVO;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local databases, reached through the client's services after initSetting.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseServicesTest {
    /**
     * A vid in the form used throughout: 32 hex characters, an underscore and one letter.
     */
    private static final String VID = "a1b2c3d4e5f60718293a4b5c6d7e8f90_a";
    private PolyvSDKClient client;

    @Before
    public void setUp() {
        client = PolyvSDKClient.getInstance();
        // The services come from the client, which must first be given the application context.
        client.initSetting(RuntimeEnvironment.getApplication());
    }

    @Test
    public void videoRowsAreCachedReadAndDeleted() throws Exception {
        VideoDatabaseService service = client.getVideoDBService();
        // Removes any row from an earlier run, so insertVideo starts on an empty slot.
        service.deleteVideo(VID);
        // Mirrors the server's video info: resolution as "WxH" strings, srt entries with title and
        // url, and adMatter entries with location, matterurl and timesize.
        JSONObject json = new JSONObject()
                .put("title", "Sample").put("duration", "00:01:40").put("df_num", 3).put("status", 60)
                .put("resolution", new org.json.JSONArray().put("1280x720").put("640x360"))
                .put("srt", new org.json.JSONArray().put(new JSONObject().put("title", "English").put("url", "https://srt/en.srt")))
                .put("adMatter", new org.json.JSONArray().put(new JSONObject().put("location", "1").put("matterurl", "https://ad/a.mp4").put("timesize", 5)));
        // fromJSONObject parses the JSON into the VO, so "1280x720" becomes index 0 with height
        // 720, and ads are grouped by their location.
        PolyvVideoVO video = PolyvVideoVO.fromJSONObject(VID, json);
        assertTrue(service.insertVideo(video) > 0);

        PolyvVideoVO read = service.getVideo(VID);
        assertNotNull(read);
        assertEquals("Sample", read.getTitle());
        // getDFNum reads the stored df_num of 3 straight from the row.
        assertEquals(3, service.getDFNum(VID));
        assertEquals(2, read.getResolution().size());
        assertEquals(720, read.getResolution().get(0).getHeight());
        assertEquals("English", read.getVideoSRTList().get(0).getTitle());
        // Ads come back keyed by location: the list under "1" holds the one entry with timesize 5.
        assertEquals(5, read.getAdMatterMap().get("1").get(0).getTimeSize());

        // Deletes nothing, since the row was just written; deleteVideo then reports one row
        // removed, and the read after it gives null.
        assertEquals(0, service.deleteOverdueVideo(1));
        assertEquals(1, service.deleteVideo(VID));
        assertNull(service.getVideo(VID));
    }

    @Test
    public void videoWithAnEmptyAdListIsReadBack() throws Exception {
        VideoDatabaseService service = client.getVideoDBService();
        service.deleteVideo(VID);
        JSONObject json = new JSONObject().put("title", "Sample").put("status", 60)
                .put("adMatter", new org.json.JSONArray().put(new JSONObject().put("location", "1").put("matterurl", "https://ad/a.mp4").put("timesize", 5)));
        PolyvVideoVO video = PolyvVideoVO.fromJSONObject(VID, json);
        // An empty ad group under location "0" is added after parsing. Insert and read must cope
        // with it and still return the "1" group intact.
        video.getAdMatterMap().put("0", new ArrayList<PolyvADMatterVO>());
        assertTrue(service.insertVideo(video) > 0);

        PolyvVideoVO read = service.getVideo(VID);
        assertNotNull(read);
        assertEquals(5, read.getAdMatterMap().get("1").get(0).getTimeSize());
        assertEquals(1, service.deleteVideo(VID));
    }

    @Test
    public void progressRowsKeepTheLatestPosition() {
        VideoProgressDatabaseService videoProgress = client.getVideoProgressService();
        // A second insert for the same vid replaces the first, so the read gives 2500 and the list
        // holds one row.
        videoProgress.insertVideoProgress(new PolyvVideoProgressVO(VID, 1000, System.currentTimeMillis()));
        videoProgress.insertVideoProgress(new PolyvVideoProgressVO(VID, 2500, System.currentTimeMillis()));
        assertEquals(2500, videoProgress.getVideoProgress(VID).getProgress());
        assertEquals(1, videoProgress.listVideoProgress().size());
        assertEquals(1, videoProgress.deleteVideoProgress(VID));
        assertNull(videoProgress.getVideoProgress(VID));

        PathProgressDatabaseService pathProgress = client.getPathProgressService();
        // Path progress works the same way, keyed by the file path instead of a vid.
        pathProgress.insertPathProgress(new PolyvPathProgressVO("/sdcard/a.mp4", 3000, System.currentTimeMillis()));
        assertEquals(3000, pathProgress.getPathProgress("/sdcard/a.mp4").getProgress());
        assertEquals(1, pathProgress.deletePathProgress("/sdcard/a.mp4"));
    }

    @Test
    public void questionsAndAnswersAreListedByVid() {
        QuestionDatabaseService questions = client.getQuestionDBService();
        // The answer text holds a semicolon and commas and comes back unchanged, so storing the
        // choices does not break on those characters.
        List<QuestionVO.ChoicesVO> choices = Arrays.asList(
                new QuestionVO.ChoicesVO("A; with separators, inside", 1), new QuestionVO.ChoicesVO("B", 0));
        PolyvQuestionVO question = new PolyvQuestionVO("exam1", TestAccount.USER_ID, VID, "00:00:10", 0, 0, 10,
                "Which?", choices, "", true, 0, "", 0, 1, 1, System.currentTimeMillis(), true, "", "");
        // insertQuestionList returns one entry for the one question it was given.
        assertEquals(1, questions.insertQuestionList(Arrays.asList(question)).size());
        List<PolyvQuestionVO> listed = questions.listQuestion(VID);
        assertEquals(1, listed.size());
        assertEquals("A; with separators, inside", listed.get(0).getChoicesList().get(0).getAnswer());
        assertEquals(1, listed.get(0).getChoicesList().get(0).getRightAnswer());
        // deleteQuestionByVid returns the number of rows removed, here the single question.
        assertEquals(1, questions.deleteQuestionByVid(VID));

        QuestionAnswerDatabaseService answers = client.getQuestionAnswerDBService();
        answers.insertQuestionAnswer(new PolyvQuestionAnswerVO(VID, "exam1", 1));
        assertEquals(1, answers.listQuestionAnswer(VID).size());
        // Nothing counts as overdue for an answer written just now, so no rows are removed.
        assertEquals(0, answers.deleteOverdueQuestionAnswer(1, 0, 0));
    }
}
