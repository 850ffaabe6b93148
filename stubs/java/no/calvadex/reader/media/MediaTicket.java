package no.calvadex.reader.media;

/**
 * Stand-in for the travel-card reader library: one ticket stored on a card.
 */
public class MediaTicket {
    public String productName;
    public long validFrom;
    public long validTo;
}
