/*
 * Robolectric tests of JSONParsing's static methods, which copy JSON replies into lists and data
 * objects and return counts. No test server is involved. Each test builds JSON in place, calls one
 * method and checks both the return value and what was added.
 */
package com.obsazo.nymfz.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obsazo.nymfz.data.BasicInfo;
import com.obsazo.nymfz.data.PotInfo;
import com.obsazo.nymfz.fragment.FragmentPicture;
import com.obsazo.nymfz.fragment.FragmentVideo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParsingTest {

    @Test
    public void picturesGoInRowsOfThreeWithTheShortLastRowPadded() throws Exception {
        JSONArray pictures = new JSONArray();
        // Seven pictures in rows of three make 3 rows. Row 1 holds pictures 4 to 6, so its first
        // thumb is t4 and its third uri is p6. Row 2 holds only picture 7, so its second and third
        // slots stay null.
        for (int i = 1; i <= 7; i++) {
            pictures.put(new JSONObject().put("thumb", "t" + i).put("picture", "p" + i));
        }
        List<FragmentPicture.Pictrues> rows = new ArrayList<>();
        // The return value is the picture count, 7, not the row count.
        assertEquals(7, JSONParsing.getPicture(new JSONObject().put("pictures", pictures), rows));
        assertEquals(3, rows.size());
        assertEquals("t4", rows.get(1).draw_1);
        assertEquals("p6", rows.get(1).uri_3);
        assertEquals("p7", rows.get(2).uri_1);
        assertNull(rows.get(2).uri_2);
        assertNull(rows.get(2).draw_3);
    }

    @Test
    public void episodesArePaddedTo40AndListsCountWhatCame() throws Exception {
        // Three episodes, the middle one with an empty url, still give 40 entries. The given urls
        // keep their places, and the rest are empty strings, as index 39 shows.
        JSONArray episodes = new JSONArray("[{\"url\":\"u1\"},{\"url\":\"\"},{\"url\":\"u3\"}]");
        List<String> urls = new ArrayList<>();
        JSONParsing.getDiversityData(episodes, urls);
        assertEquals(40, urls.size());
        assertEquals("u3", urls.get(2));
        assertEquals("", urls.get(39));

        JSONArray videos = new JSONArray("[{\"title\":\"a\",\"thumb\":\"t\",\"url\":\"u\"},{\"title\":\"b\"}]");
        List<FragmentVideo.AboutData> about = new ArrayList<>();
        // getAboutData returns the array length, 2. Only the entry with a title, thumb and url is
        // added; the second, which has only a title, is not.
        assertEquals(2, JSONParsing.getAboutData(videos, about));
        assertEquals(1, about.size());
    }

    @Test
    public void aReplyMissingAKeyLeavesTheInfoUntouchedAndCountsNoStories() throws Exception {
        BasicInfo info = new BasicInfo();
        // The reply has no preview or actors, so both getters stay null.
        JSONParsing.getBasicInfo(new JSONObject("{\"name\":\"n\",\"brief\":\"b\"}"), info);
        assertNull(info.getPreview());
        assertNull(info.getStars());

        List<PotInfo> stories = new ArrayList<>();
        JSONObject reply = new JSONObject("{\"stories\":[{\"num\":1,\"story\":\"s\"},{\"num\":2}]}");
        // The first story is added, but the second lacks its story field. The method then returns
        // 0 even though one story is in the list.
        assertEquals(0, JSONParsing.getPotInfo(reply, stories));
        assertEquals(1, stories.size());
    }
}
