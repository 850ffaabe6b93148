package no.calvadex.mobile.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A price list from the ticket server: the price per traveller for 1, 2, 3... zones.
 * JSON: {"adult": [price for 1 zone, 2 zones, ...], "child": [...]}.
 */
public class Pricelist {
    public final double[] adult;
    public final double[] child;

    public Pricelist(double[] adult, double[] child) {
        this.adult = adult;
        this.child = child;
    }

    /**
     * The price for one traveller of the given type ({@link TicketCounts#ADULTS} or
     * {@link TicketCounts#CHILDREN}) over the given number of zones; more zones than the list has
     * cost the last price, 0 zones cost nothing.
     */
    public double price(int travelerType, int zones) {
        double[] prices = travelerType == TicketCounts.ADULTS ? adult : child;
        if (zones <= 0 || prices.length == 0) {
            return 0;
        }
        return prices[Math.min(zones, prices.length) - 1];
    }

    public static Pricelist fromJson(JSONObject json) {
        return new Pricelist(doubles(json.optJSONArray("adult")), doubles(json.optJSONArray("child")));
    }

    public JSONObject toJson() {
        return JsonBundles.object("adult", array(adult), "child", array(child));
    }

    private static double[] doubles(JSONArray array) {
        double[] result = new double[array == null ? 0 : array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optDouble(i);
        }
        return result;
    }

    private static JSONArray array(double[] values) {
        JSONArray array = new JSONArray();
        for (double value : values) {
            array.put(Double.valueOf(value));
        }
        return array;
    }
}
