package no.calvadex.reader.media;

import android.nfc.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the travel-card reader library: what one read of a card gives (its tickets and
 * stored balance). This stand-in talks to no card: inspect gives the card put in {@link #cardInField}
 * (by a test); with none there, it fails as a lost tag does.
 */
public class InspectedMedia {
    public List<MediaTicket> tickets = new ArrayList<>();
    public double balance;

    /** The card held to the reader, or null. */
    public static InspectedMedia cardInField;

    public static InspectedMedia inspect(Tag tag) throws IOException {
        if (cardInField == null) {
            throw new IOException("Tag was lost");
        }
        return cardInField;
    }
}
