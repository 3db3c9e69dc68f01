/*
 * Calls the course platform's Retrofit interface the way an app would: get an access token from an
 * app id and secret, list courses a page at a time, read one course, and see a wrong token
 * refused. Every body is a JSON envelope, and data() unwraps its "data" member after asserting
 * HTTP 200. StandInServer.reset() before each test restores the same course list, so ids, titles
 * and prices match the assertions.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.sub.auxilliary.ApiConstants;
import com.easefun.polyvsdk.sub.auxilliary.PolyvVlmsApi;
import com.easefun.polyvsdk.sub.vlms.entity.PolyvVlmsCoursesInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The course platform's interface (007 sub.auxilliary.PolyvVlmsApi), called as an app calls it,
 * against the stand-in server's CourseService.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePlatformTest {
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        // Restores the server's course data and clears anything an earlier test changed.
        StandInServer.reset();
    }

    @Test
    public void coursesAreReadWithAnAccessToken() throws Exception {
        // The interface methods return raw ResponseBody, so the Gson converter is only plumbing;
        // the test parses each body itself.
        PolyvVlmsApi api = new Retrofit.Builder().baseUrl(ApiConstants.POLYV_VLMS_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(PolyvVlmsApi.class);
        Map<String, Object> app = new HashMap<>();
        app.put("app_id", "app-vlms-01");
        app.put("app_secret", "app-vlms-secret-01");
        // The token sits at data.access_token. It goes into the shared options map and is reused
        // for every later call.
        String token = data(api.getAccessToken(app).execute()).getAsJsonObject().get("access_token").getAsString();

        Map<String, Object> options = new HashMap<>();
        options.put("access_token", token);
        options.put("page", 1);
        options.put("pageSize", 2);
        // Page 1 with pageSize 2 returns the first two courses under data.contents, which Gson
        // maps into a typed list.
        List<PolyvVlmsCoursesInfo> courses = gson.fromJson(data(api.getCourses(options).execute()).getAsJsonObject()
                .get("contents"), new TypeToken<List<PolyvVlmsCoursesInfo>>() { }.getType());
        assertEquals(2, courses.size());
        assertEquals(301, courses.get(0).getCourseId());
        assertEquals(PolyvVlmsCoursesInfo.IS_FREE_YES, courses.get(0).getIsFree());

        // The detail call takes the course id in its path, so the paging keys are removed and only
        // the token is sent.
        options.remove("page");
        options.remove("pageSize");
        PolyvVlmsCoursesInfo course = gson.fromJson(data(api.getCourseDetail("302", options).execute()),
                PolyvVlmsCoursesInfo.class);
        assertEquals("Encoding and bitrates", course.getTitle());
        assertEquals(49.0, course.getPrice(), 0);
        // An unknown id is checked on the raw response, because data() would fail its 200
        // assertion first.
        assertEquals(404, api.getCourseDetail("999", options).execute().code());

        // Changing the token is enough for the list call to come back 401, and isSuccessful is
        // false.
        options.put("access_token", token + "-wrong");
        Response<ResponseBody> refused = api.getCourses(options).execute();
        assertFalse(refused.isSuccessful());
        assertEquals(401, refused.code());
    }

    /**
     * Reads the body once with string(). try-with-resources closes it even when the JSON parse
     * throws.
     */
    private com.google.gson.JsonElement data(Response<ResponseBody> response) throws Exception {
        assertEquals(200, response.code());
        try (ResponseBody body = response.body()) {
            return gson.fromJson(body.string(), JsonObject.class).get("data");
        }
    }
}
