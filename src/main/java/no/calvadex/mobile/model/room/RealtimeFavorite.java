package no.calvadex.mobile.model.room;

/** A departure the user keeps as a realtime favourite: stop, line and destination names. */
public class RealtimeFavorite {
    public String stopName;
    public String lineName;
    public String destination;
}
