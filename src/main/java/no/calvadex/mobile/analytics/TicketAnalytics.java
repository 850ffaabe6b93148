/*
 * Builds ticket-flow analytics events as JSON property objects and hands them to an external event
 * sender through sendEvent. Each public track method first checks AnalyticsConsent.isAllowed, then
 * assembles properties from the purchase order, zones or purchase it receives. The whole body of
 * each track method sits in a try/catch, so any failure, including the checked JSONException that
 * put can throw, is logged under TAG instead of reaching the caller. The helpers toTicketSource
 * and minutesUntil derive the source label and activation delay for trackTicketPurchased, and
 * TicketLineFormatter formats traveller lines for trackTicketViewed.
 */
package no.calvadex.mobile.analytics;

import a.a.d;
import a.a.k;
import kotlin.jvm.functions.Function1;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.calvadex.mobile.storage.user.AnalyticsConsent;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.model.cache.data.products.ProductTemplate;
import no.calvadex.mobile.model.zone.Zone;
import no.calvadex.mobile.model.order.ZonePair;
import no.calvadex.mobile.model.purchase.PurchasePrices;
import no.calvadex.mobile.model.purchase.product.ProductSelection;
import no.calvadex.mobile.model.purchase.payment.PaymentInfo;
import no.calvadex.mobile.model.order.purchase.PurchaseOrder;
import no.calvadex.mobile.model.paymenttype.PaymentMethod;
import no.calvadex.mobile.model.room.Purchase;
import no.calvadex.mobile.util.time.TimeUtils;
import no.calvadex.mobile.repository.purchase.TicketOrigin;

import org.json.JSONObject;

public final class TicketAnalytics {
    /**
     * Holds one TicketEvents instance; every method on it is static, so the instance carries no
     * state.
     */
    public static final TicketEvents companion = new TicketEvents();

    /**
     * Class name used as the log tag by sendEvent and by each catch block in TicketEvents.
     */
    private static final String TAG = TicketAnalytics.class.getName();

    public static final String getTag(){
        return TAG;
    };

    public static final class TicketEvents {

            private TicketEvents() {
            }

            public enum TicketSource {
                QUICK_BUY("quickBuy"),
                CUSTOM_TICKET("customTicket");
                /**
                 * This string, not the enum name, is what goes out as the source property; for
                 * example, QUICK_BUY is sent as quickBuy.
                 */
                public final String value;

                TicketSource(String value) {
                    this.value = value;
                }
            }

            /**
             * Does no consent check of its own, so callers must check before calling. Any
             * exception from the sender is caught and only logged, so a failed send never
             * interrupts the caller. props may be null, as trackInspectionViewed passes.
             */
            public static void sendEvent(String name, JSONObject props) {
                    try {
                        com.a.a.a_2.a().a(name, props);

                    } catch (Exception ex) {
                        Logger.error(TAG, "Failed to send Amplitude event with", ex);
                    }


            }

            /**
             * Amplitude event fired when user starts the purchase flow.

             */
            public static void trackPurchaseClicked(Context context, TicketSource ticketSource) {
                try {
                    if (AnalyticsConsent.isAllowed(context)) {
                        JSONObject props = new JSONObject();
                        props.put("source", ticketSource.value);
                        sendEvent("Ticket: clicked purchase", props);
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, "Ticket: clicked purchase Amplitude event failed with: ", ex);
                }
            }

            /**
             * Converts the calendar's instant to a TimeUtils date-time and passes it, with MINUTES
             * as the unit, to a call on TimeUtils.now(). trackTicketPurchased sends the returned
             * long as timeUntilActivation. A null calendar throws at getTimeInMillis, and that
             * caller's catch absorbs the exception.
             */
            public static long minutesUntil(Calendar calendar) {
                org.c.a.g time = TimeUtils.toDateTime(calendar.getTimeInMillis());
               return TimeUtils.now().a(time, org.c.a.d.b_2.MINUTES);

            }

            public static TicketSource toTicketSource(TicketOrigin ticketOrigin) {
                // Only FRONT_BUTTON maps to CUSTOM_TICKET; every other origin falls through to
                // QUICK_BUY. A null origin throws NullPointerException at the switch.
                switch (ticketOrigin) {
                    case FRONT_BUTTON:
                        return TicketSource.CUSTOM_TICKET;
                    default:
                        return TicketSource.QUICK_BUY;
                }
            }



            /**
             * Analytics event  when a ticket is successfully purchased.
             *
             * @purchaseOrder - PurchaseOrder which represents a recently purchased ticket
             */
            public static void trackTicketPurchased(Context context, PurchaseOrder purchaseOrder) {
                try {
                    if (AnalyticsConsent.isAllowed(context)) {
                        // Source and activation delay are computed before any property is built,
                        // so an exception from either one skips the whole event through the catch
                        // below.
                        TicketSource ticketSource = toTicketSource(purchaseOrder.details.origin);

                        long timeUntilActivation = minutesUntil(purchaseOrder.details.getStartTime());

                        String fromZoneName = null;
                        ZonePair fromZonePair= purchaseOrder.details.zones;
                        Zone fromZone=fromZonePair != null ? fromZonePair.getFromZone() : null;
                        fromZoneName=fromZone != null ? fromZone.getName() : null;
                        String toZoneName = null;
                        ZonePair toZonePair= purchaseOrder.details.zones;
                        Zone toZone=toZonePair != null ? toZonePair.getToZone() : null;
                        toZoneName=toZone != null ? toZone.getName() : null;

                        // Merges the two names into one ticketZone value. From A and to B give
                        // A-B. Only a to name gives that name alone. Only a from name keeps it as
                        // is. Neither name leaves the value null.
                        if (fromZoneName != null && toZoneName != null) {
                            fromZoneName = fromZoneName + "-" + toZoneName;
                        } else if (fromZoneName == null) {
                            fromZoneName = toZoneName;
                        }

                        String userTypeValue = null;
                        PurchasePrices purchasePrices= purchaseOrder.details.prices;
                        // Builds one line per traveller-count entry: the count, a space, then the
                        // key's traveller type display name for that count. An entry counting 2
                        // yields 2 followed by displayName(false, 2). Keys must be
                        // ProductSelection and values must be Number, or the casts throw. Without
                        // prices or counts, travellerType stays null.
                        if(purchasePrices != null && purchasePrices.travellerCounts != null) {
                            Map travellers = purchasePrices.travellerCounts;
                            Set<Map.Entry> entries= travellers.entrySet();
                            ArrayList lines = new ArrayList(travellers.size());
                            for (Object item  : entries) {
                                Map.Entry entry = (Map.Entry) item;
                                StringBuilder sb =  new StringBuilder()
                                        .append(entry.getValue())
                                        .append(' ')
                                        .append(((ProductSelection )entry.getKey()).travellerType.displayName(false, ((Number) entry.getValue()).intValue()));
                                lines.add(sb);
                            }
                            // joined with the library's default separator, prefix and postfix
                            userTypeValue = k.a((Iterable) ((List) lines), (CharSequence) null, (CharSequence) null, (CharSequence) null, 0, (CharSequence) null, (Function1) null, 63);
                        }

                        // JSONObject.put with a null value removes the key. So a missing template,
                        // zone, traveller or payment method leaves that property out of the event
                        // rather than sending null.
                        JSONObject props = new JSONObject();
                        ProductTemplate productTemplate= purchaseOrder.details.productTemplate;
                        props.put("ticketType", productTemplate != null ? productTemplate.getName() : null);
                        props.put("ticketZone", fromZoneName);
                        props.put("travellerType", userTypeValue);
                        String paymentMethodValue=null;
                        PaymentInfo paymentInfo= purchaseOrder.payment;
                        if(paymentInfo != null) {
                            PaymentMethod paymentMethod=paymentInfo.getPaymentMethod();
                            paymentMethodValue=paymentMethod != null ? paymentMethod.name : null;
                      }

                        props.put("paymentMethod", paymentMethodValue);
                        props.put("source", ticketSource.value);
                        // The value is the minute count from minutesUntil, computed before any
                        // property was built.
                        props.put("timeUntilActivation", timeUntilActivation);
                        // The price amount divided by 100; for example, 4500 is sent as 45.
                        props.put("ticketPrice", purchaseOrder.details.getPrice().amount / 100);
                        props.put("buyForOthers", purchaseOrder.details.buyForOthers);

                        sendEvent("Ticket: purchased ticket", props);
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, "Ticket: purchased ticket Amplitude event failed with: ", ex);
                }
            }


            /**
             * Amplitude event fired when user selects from and to zones
             *
             * @fromZone - fromZone Zone corresponding to starting point id for the ticket
             * @toZone - toZone Zone corresponding to ending point id for the ticket
             */
            public static void trackZonesSelected(Context context, Zone fromZone, Zone toZone) {
                try {
                    if (AnalyticsConsent.isAllowed(context)) {
                        JSONObject props = new JSONObject();
                        // Either zone may be null; its key is then left out of the event.
                        props.put("fromZone", fromZone == null ? null : fromZone.getName());
                        props.put("toZone", toZone != null ? toZone.getName() : null);

                        sendEvent("Ticket: selected zones", props);
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, "Ticket: selected zones Amplitude event failed with: ", ex);
                }
            }

            /**
             * Amplitude event fired when user selects opens a ticket.

             */
            public static void trackTicketViewed(Context context, Purchase purchaseWrapper) {
                try {
                    if (AnalyticsConsent.isAllowed(context)) {
                        // Only names is null-checked here. When it is null, ticketZone stays null
                        // and the key is dropped. The traveller items go to k.a together with
                        // TicketLineFormatter.INSTANCE, and the result is sent as travellerType.
                        String[] names=purchaseWrapper.getZoneInfo().names;
                        String ticketZone=names != null ? d.e(names) : null;
                        String ticketGroup = k.a((Iterable) purchaseWrapper.getTravellers(), null, null, null, 0, null,(Function1)TicketLineFormatter.INSTANCE, 31);
                        JSONObject props = new JSONObject();
                        props.put("ticketType", purchaseWrapper.getProductTemplate().getName());
                        props.put("ticketZone", ticketZone);
                        props.put("travellerType", ticketGroup);

                        sendEvent("Ticket: viewed ticket", props);
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, "Ticket: viewed ticket Amplitude event failed with: ", ex);
                }
            }

            /**
             * Amplitude event fired when user views inspection.
             */
            public static void trackInspectionViewed(Context context) {
                try {
                    if (AnalyticsConsent.isAllowed(context)) {
                        // Sends the event with no properties, passing null as props.
                        sendEvent("Ticket: viewed inspection",null);
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, "Ticket: viewed inspection Amplitude event failed with: ", ex);
                }
            }

         }

    }
