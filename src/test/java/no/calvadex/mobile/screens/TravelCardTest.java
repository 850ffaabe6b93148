/*
 * Robolectric tests of the travel-card screen opened by an NFC tag-discovered intent.
 * InspectedMedia.inspect hands back whatever sits in the static InspectedMedia.cardInField, so
 * each test puts a card there before building ViewTravelcardActivity, and the @After method
 * empties it again. The first test checks the rows built from a three-ticket card. The second
 * holds AsyncTask work back with a paused executor, detaches the screen's fragment, and only then
 * lets that work finish.
 */
package no.calvadex.mobile.screens;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import no.calvadex.mobile.R;
import no.calvadex.mobile.StubServerRule;
import no.calvadex.mobile.activity.ViewTravelcardActivity;
import no.calvadex.reader.media.InspectedMedia;
import no.calvadex.reader.media.MediaTicket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TravelCardTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void takeCardAway() {
        // cardInField is static, so a card left here would carry into the next test; with it null,
        // inspect throws an IOException as for a lost tag.
        InspectedMedia.cardInField = null;
    }

    @Test
    public void tagIntentListsCardTicketsAndBalance() {
        long now = System.currentTimeMillis();
        InspectedMedia card = new InspectedMedia();
        card.balance = 120;
        // Worked times: the first two tickets started 60 s and 30 s ago and each runs 7,200,000 ms
        // (two hours), so both are valid now; the third starts 3,600,000 ms (one hour) from now,
        // so it is still to come.
        for (long from : new long[] {now - 60_000, now - 30_000, now + 3_600_000}) {
            MediaTicket ticket = new MediaTicket();
            ticket.productName = "Zone 1";
            ticket.validFrom = from;
            ticket.validTo = from + 7_200_000;
            card.tickets.add(ticket);
        }
        InspectedMedia.cardInField = card;

        ViewTravelcardActivity activity = Robolectric.buildActivity(ViewTravelcardActivity.class, tagIntent()).setup().get();
        LinearLayout content = activity.findViewById(R.id.content_grp);
        // The rows are counted only once the content group is visible; idleUntil keeps the test
        // waiting for that.
        StubServerRule.idleUntil(() -> content.getVisibility() == View.VISIBLE);

        // Balance row plus one row per ticket: two active tickets share a headline, the coming one has its own.
        assertEquals(4, content.getChildCount());
        assertEquals(2, countHeadlines(content));
        // balance is a double (120.0), so the check only asks that "120" appears somewhere in the
        // text.
        assertTrue(((TextView) activity.findViewById(R.id.balance_txt)).getText().toString().contains("120"));
    }

    /** The card is read after the screen's view is gone: the screen closes. */
    @Test
    public void cardReadAfterViewIsGoneClosesTheScreen() {
        MediaTicket ticket = new MediaTicket();
        ticket.validTo = System.currentTimeMillis() + 60_000;
        InspectedMedia.cardInField = new InspectedMedia();
        InspectedMedia.cardInField.tickets.add(ticket);
        // AsyncTask work goes to a paused executor and waits there until runAll, which lets the
        // fragment be detached first.
        PausedExecutorService reader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(reader);
        ViewTravelcardActivity activity = Robolectric.buildActivity(ViewTravelcardActivity.class, tagIntent()).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // commitNow detaches at once, so the fragment's view is gone before any queued task runs.
        fragments.beginTransaction().detach(fragments.findFragmentById(R.id.view_travelcard_fragment)).commitNow();
        reader.runAll();
        // Results posted back to the main thread are only handled when its looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static Intent tagIntent() {
        // Tag from Tag.createMockTag with a four-byte id, one technology entry and one empty
        // extras bundle; inspect ignores the tag it is given.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {1}, new Bundle[] {new Bundle()}, 0);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    private static int countHeadlines(LinearLayout content) {
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // findViewById also searches the row itself and its children, so each row containing a
            // headline text counts once.
            if (content.getChildAt(i).findViewById(R.id.headline_txt) != null) n++;
        }
        return n;
    }
}
