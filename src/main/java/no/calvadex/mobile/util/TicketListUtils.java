package no.calvadex.mobile.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions on ticket id and ticket code lists.
 */
public final class TicketListUtils {

    private TicketListUtils() {
    }

    public static long[] toLongArray(List<Long> ids) {
        long[] result = new long[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /** The codes equal to code (none when codes is null). */
    public static String[] filter(String[] codes, String code) {
        List<String> result = new ArrayList<>();
        if (codes != null) {
            for (String c : codes) {
                if (c != null && c.equals(code)) {
                    result.add(c);
                }
            }
        }
        return result.toArray(new String[0]);
    }
}
