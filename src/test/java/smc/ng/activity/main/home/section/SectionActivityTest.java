/*
 * Opens SectionActivity by section id. One test checks a plain section's title, rows, first click
 * and rebuild; the other checks a live parent section whose sub-sections become pager tabs.
 * Expected values are found at run time by walking the server's section tree and reading the same
 * list endpoints the screen uses. page() waits until a pager page has rows beyond its header and
 * footer.
 */
package smc.ng.activity.main.home.section;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import smc.ng.activity.main.HomeTests;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A section opened by id, as one page or as the tabs of its live sub-sections. */
@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest extends HomeTests {

    /**
     * Waits for the adapter to reach the index, selects it and idles so that its fragment is made;
     * instantiateItem then hands back the fragment at that position. A section without data rows
     * leaves the last settle to time out, and the list is returned without data rows.
     */
    private static ListView page(SectionActivity activity, ViewPager pager, int index) throws InterruptedException {
        settle(() -> pager.getAdapter().getCount() > index);
        pager.setCurrentItem(index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView().findViewById(R.id.list);
        settle(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    @Test
    public void aSectionShowsItsNameAndContentsAndOpensOne() throws Exception {
        // A section with contents: a card of the first featured channel.
        int channel0 = fetch(ApiHelper.toApiUrl("/topic-service/section/subList.to?start=0&limit=1000&id=926"))
                .getAsJsonObject().getAsJsonArray("jsonObject").get(0).getAsJsonObject().get("id").getAsInt();
        JsonObject channel = null;
        JsonArray contents = new JsonArray();
        // Takes the first card of that channel whose first content page is non-empty; if none has
        // contents, the loop ends on the last card with an empty array.
        for (JsonElement card : fetch(ApiHelper.toApiUrl("/topic-service/section/subList.to?start=0&limit=1000&id=" + channel0))
                .getAsJsonObject().getAsJsonArray("jsonObject")) {
            channel = card.getAsJsonObject();
            contents = fetch(ApiHelper.toApiUrl("/topic-service/section/contentList.to?start=1&limit=10&id=" + channel.get("id")))
                    .getAsJsonObject().getAsJsonArray("jsonObject");
            if (contents.size() > 0) {
                break;
            }
        }
        int id = channel.get("id").getAsInt();
        ActivityController<SectionActivity> controller = Robolectric.buildActivity(SectionActivity.class,
                new Intent().putExtra("id", id).putExtra("parent", false)).setup();
        SectionActivity activity = controller.get();
        TextView title = (TextView) activity.findViewById(R.id.name);
        settle(() -> title.getText().length() > 0);
        assertEquals(channel.get("sectionname").getAsString(), title.getText().toString());

        ListView list = page(activity, (ViewPager) activity.findViewById(R.id.pager), 0);
        assertEquals(contents.size(), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Offsetting by the header count clicks the first data row; no view is needed.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        JsonObject first = contents.get(0).getAsJsonObject();
        // Depending on the content, its row opens either the player with its id or a web page.
        assertTrue(open.getIntExtra("videoId", 0) == first.get("id").getAsInt() || open.hasExtra("web_url"));

        // Turned, the screen is made again and its restored page still lists the section.
        controller.recreate();
        list = page(controller.get(), (ViewPager) controller.get().findViewById(R.id.pager), 0);
        assertEquals(contents.size(), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aLiveSectionShowsItsSubSectionsAsTabsOfChannels() throws Exception {
        // The sub-section list comes from the CDN address and is answered as a bare array.
        JsonArray subs = fetch(ApiHelper.toCdnUrl("/pms-service/section/subsection_list?start=0&limit=1000&id=4914")).getAsJsonArray();
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class,
                new Intent().putExtra("id", 4914).putExtra("is_live", true).putExtra("parent", true)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        ListView channels = page(activity, pager, 0);
        // The first sub-section of the reply is left out.
        assertEquals(subs.size() - 1, pager.getAdapter().getCount());
        assertEquals(subs.get(1).getAsJsonObject().get("sectionName").getAsString(), pager.getAdapter().getPageTitle(0));
        channels.performItemClick(null, channels.getHeaderViewsCount(), 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Channels of a live tab open with videoType 4 and the sub-section's id.
        assertEquals(4, open.getIntExtra("videoType", 0));
        assertEquals(subs.get(1).getAsJsonObject().get("id").getAsInt(), open.getIntExtra("sectionId", 0));
    }
}
