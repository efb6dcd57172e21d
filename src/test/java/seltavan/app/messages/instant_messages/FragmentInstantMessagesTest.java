/*
 * Checks the messages tab's thread list: newest first, the unread count in the tab title and
 * badge, refreshing by pull, loading later pages by scrolling, and the notice for a person whose
 * site has the feature off. Threads are created on the server before signing in, so the first load
 * sees them.
 */
package seltavan.app.messages.instant_messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import seltavan.app.R;
import seltavan.app.common.BaseRecycleView;
import seltavan.app.common.ListViewWithPagination;

public class FragmentInstantMessagesTest extends InstantMessagesHarness {

    @Test
    public void theTabListsThreadsNewestFirstPageByPageWithTheUnreadCountAndRefreshesWhenPulled() {
        long newest = 0;
        // Forty threads from another user, each with one unread message, give a count of 40; the
        // seeded thread with the new year message is older and is not on the first page.
        for (int i = 1; i <= 40; i++) {
            newest = callAs("olav", "POST", "v2", "{\"PersonIds\":[501,1402],\"Text\":\"Plan " + i + "\",\"FileGuids\":[null]}")
                .getAsJsonObject().get("InstantMessageThreadId").getAsLong();
        }
        openMessages("anna", "north-2024");
        waitUntil(() -> texts(main).contains("MESSAGES (40)"));
        List<String> texts = texts(main);
        assertTrue(texts.indexOf("Olav Dahl: Plan 40") < texts.indexOf("Olav Dahl: Plan 39"));
        assertEquals("40", ((TextView) main.findViewById(R.id.unreadMessagesCount)).getText().toString());
        assertFalse(texts.contains("Anna Berg: Happy new year!"));

        ListViewWithPagination list = main.findViewById(R.id.instant_messages_list);
        // Renaming the newest thread on the server alone does not change the list; the pull to
        // refresh has to fetch the new name.
        callAs("siri", "PUT", "messagethreads/" + newest + "/v1", "{\"UpdateName\":true,\"Name\":\"Coast trip\"}");
        pull(list.findViewById(R.id.swipeRefreshLayoutId));
        waitUntil(() -> texts(main).contains("Coast trip"));

        BaseRecycleView rows = list.getBaseRecycleView();
        // Each check scrolls down another 5000 pixels, which can trigger the next page, until the
        // oldest seeded thread appears.
        waitUntil(() -> {
            rows.scrollBy(0, 5000);
            return texts(main).contains("Anna Berg: Happy new year!");
        });
    }

    @Test
    public void aPersonWithoutInstantMessagesIsToldSoAndCannotStartAThread() {
        openMessages("tor", "viken-14");
        waitUntil(() -> texts(main).contains("This feature is turned off for your site."));
        assertFalse(main.getFloatingActionButton().isShown());
        // With the feature off, the tab title carries no count in brackets.
        assertEquals("MESSAGES", texts(main).stream().filter(t -> t.startsWith("MESSAGES")).findFirst().get());
    }
}
