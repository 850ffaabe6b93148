package no.calvadex.mobile.model;

/**
 * The database upgrade's name for a {@link TicketNotificationAlternative}: one notification group,
 * used there to move old notification settings onto the group's product type ids.
 */
public class NotificationRule extends TicketNotificationAlternative {
    public NotificationRule(String name, int[] ptIds, int[] minutes, int defaultMinutes,
            boolean defaultEnabled) {
        super(name, ptIds, minutes, defaultMinutes, defaultEnabled);
    }
}
