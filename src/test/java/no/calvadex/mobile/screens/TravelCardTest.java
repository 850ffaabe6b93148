package no.calvadex.mobile.screens;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ViewTravelcardActivity;
import no.calvadex.reader.media.InspectedMedia;
import no.calvadex.reader.media.MediaTicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TravelCardTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void takeCardAway() {
        InspectedMedia.cardInField = null;
    }

    @Test
    public void tagIntentListsCardTicketsAndBalance() {
        long now = System.currentTimeMillis();
        InspectedMedia card = new InspectedMedia();
        card.balance = 120;
        for (long from : new long[] {now - 60_000, now - 30_000, now + 3_600_000}) {
            MediaTicket ticket = new MediaTicket();
            ticket.productName = "Zone 1";
            ticket.validFrom = from;
            ticket.validTo = from + 7_200_000;
            card.tickets.add(ticket);
        }
        InspectedMedia.cardInField = card;
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {1}, new Bundle[] {new Bundle()}, 0);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);

        ViewTravelcardActivity activity = Robolectric.buildActivity(ViewTravelcardActivity.class, intent).setup().get();
        LinearLayout content = activity.findViewById(R.id.content_grp);
        StubServerRule.idleUntil(() -> content.getVisibility() == View.VISIBLE);

        // Balance row plus one row per ticket: two active tickets share a headline, the coming one has its own.
        assertEquals(4, content.getChildCount());
        assertEquals(2, countHeadlines(content));
        assertTrue(((TextView) activity.findViewById(R.id.balance_txt)).getText().toString().contains("120"));
    }

    private static int countHeadlines(LinearLayout content) {
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(R.id.headline_txt) != null) n++;
        }
        return n;
    }
}
