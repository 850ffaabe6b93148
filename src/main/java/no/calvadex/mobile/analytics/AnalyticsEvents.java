package no.calvadex.mobile.analytics;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import no.calvadex.mobile.storage.user.AnalyticsConsent;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.model.cache.data.products.ProductAction;
import no.calvadex.mobile.model.zone.Zone;
import no.calvadex.mobile.model.zone.ZoneWrapper;
import no.calvadex.mobile.model.purchase.Purchasable;
import no.calvadex.mobile.model.room.PickupCodePurchase;
import no.calvadex.mobile.model.room.Purchase;
import no.calvadex.mobile.model.room.RealtimeFavorite;
import no.calvadex.mobile.model.room.Ticket;

/**
 * Firebase Analytics events, reached through the static companion instance.
 */
public final class AnalyticsEvents {
    public static final Analytics companion = new Analytics();

    public static final class Analytics {

        private Analytics() {
        }

        public enum TicketAction {
            START_NOW,
            CHANGE_START,
            CANCEL
        }

        public enum InspectionSource {
            TICKET_LIST,
            TICKET
        }

        public enum NavigationSource {
            MORE,
            TICKET_CARD,
            TICKET_CHANGE,
            UNKNOWN;
            public static final Companion companion = new Companion();
            private static final String TAG = NavigationSource.class.getName();

            public static final String getTag(){
                return TAG;
            };


            public static final class Companion {


                private Companion() {
                }
            }
        }

        /**
         * Track Firebase Analytics ScreenView.
         * @param fragment - fragment to represent.
         * @param screenName - screen name to track
         */
        public static void trackScreenView(Fragment fragment, String screenName) {
            // A fragment that is not attached has no context, so nothing is tracked.
            Context context= fragment.getContext();
            if(context == null ) return ;

            if(!AnalyticsConsent.isAllowed(context)) return;

            FragmentActivity activity= fragment.getActivity();
            if(activity == null) return ;

            if (!kotlin.text.StringsKt.isBlank(screenName)) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                // The fragment's class name is passed as the screen class. The page_view event is
                // logged directly and not through logEvent, so no debug line is written for it.
                firebaseAnalytics.setCurrentScreen(activity, screenName,fragment.getClass().getName());

                Bundle bundle = new Bundle();
                bundle.putString("name", screenName);
                firebaseAnalytics.logEvent("page_view", bundle);

            }
        }

        /**
         * Checks consent itself, so callers' own checks only avoid building the bundle. params
         * must be non-null while debug logging is on, because its keys are read.
         */
        public static void logEvent(Context context, String name, Bundle params){
            if(!AnalyticsConsent.isAllowed(context)) return ;

            if(Logger.debugEnabled) {
                StringBuilder builder= new StringBuilder();
                Set<String> keys =  params.keySet();
                Iterator<String> iterator = keys.iterator();
                int index= 0;
                while(iterator.hasNext()){
                    int current= index + 1;
                    String key= iterator.next();
                    builder.append(key);
                    builder.append(":");
                    builder.append(params.get(key));
                    // The separator goes between entries but not after the last, e.g. "a:1, b:2".
                    if (index < (params.size() - 1)) {
                        builder.append(", ");
                    }
                    index=current;
                }
                Logger.debug(TAG,"Posting " + name + " to FA. Params: "+ builder);
            }
            FirebaseAnalytics.getInstance(context).logEvent(name,params);
        }

        /*
         * Helper function to check if the zone, or the zone it wraps, is of the given Kotlin class
         */
        public static final boolean matchesClass(Zone zone, Object obj){
            // True when the zone's own class matches obj. Otherwise true only when the zone is a
            // ZoneWrapper whose wrapped zone matches. Only one level of wrapping is checked, and a
            // null zone gives false.
            if(zone == null || !Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(zone.getClass()), obj)){
                if (zone instanceof ZoneWrapper) {
                    ZoneWrapper container = (ZoneWrapper) zone;
                    Zone zone2 = container.wrapped;
                    if (zone2 == null || !Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(zone2.getClass()), obj)) {
                        return false;
                    }
                    else return true;
                } else return false;
            } else return true;
        }

        /*
         * Helper function to check if Wear app is installed
         */
        public static final boolean isWearInstalled(Context context) {
            // getPackageInfo throws when the package is absent; any exception is treated as not
            // installed.
            boolean result= false;
            try {
                context.getPackageManager().getPackageInfo("com.google.android.wearable.app", PackageManager.GET_META_DATA);
                result=true;
            } catch (Exception e) {
                result=false;
            }
            return result;
        }

        /**
         * Analytics event when a system permission dialog is answered.
         * @param context
         * @param permission
         * @param accepted 
         */
        public static void trackPermission(Context context, String permission, boolean accepted){
             if(!AnalyticsConsent.isAllowed(context)) return ;

             Bundle params = new Bundle();
             params.putString("name", permission);
             params.putBoolean("accepted", accepted);
             logEvent(context,"permission",params);
        }

        /**
         * Analytics event when a ticket notification is posted to the user.
         * @param context
         * @param ticket - Ticket value of posted notification.
         */
        public static void trackNotificationPosted(Context context, Ticket ticket){
             if(!AnalyticsConsent.isAllowed(context)) return ;

             Bundle params = new Bundle();
             params.putString("type", "ticket");
             // With a null ticket only the type is sent. A ticket with a null template or product
             // throws, and these methods have no catch, so the exception reaches the caller.
             if(ticket != null) {
                 params.putString("product_template_name", ticket.productTemplate.getName());
                 params.putInt("product_template_id", ticket.productTemplate.id);
                 params.putInt("product_id", ticket.product.id);
             }
             logEvent(context,"notification_posted",params);

        }

        /**
         * Analytics event when a notification is interacted with.
         * @param context
         * @param ticket - Ticket value of interacted notification. 
         * @param action - Action type
         */
        public static void trackNotificationInteraction(Context context, Ticket ticket, String action){
            if(!AnalyticsConsent.isAllowed(context)) return ;

            Bundle params = new Bundle();
            params.putString("type", "ticket");
            params.putString("action", action);

            if(ticket != null){
                  params.putString("product_template_name", ticket.productTemplate.getName());
                  params.putInt("product_template_id", ticket.productTemplate.id);
                  params.putInt("product_id", ticket.product.id);
            }

            logEvent(context,"notification_interaction",params);
        }

        /**
         * Analytics event when receipt is sent to the user automatically or on demand.
         * @param context
         * @param autoSend - Auto send enabled
         * @param purchase - Purchase to model status from
         * @param groupCount - Size of purchase group
         */
        public static void trackReceiptSent(Context context, boolean autoSend, Purchase purchase, int groupCount) {
            if(!AnalyticsConsent.isAllowed(context)) return ;

            Bundle params = new Bundle();
            String statusValue="";
            String typeValue="";
            boolean isPickupCode= false;
            // The enum name is lowercased with a fixed English locale so the value does not vary
            // with the device language. Only Ticket and PickupCodePurchase get a type.
            if (purchase instanceof Ticket) {
                typeValue = "ticket";
                String statusName = Purchasable.Companion.statusOf((Purchasable) purchase).name();
                statusValue = statusName.toLowerCase(Locale.ENGLISH);
            }else if (purchase instanceof PickupCodePurchase) {
                  typeValue = "pickup_code";
                  isPickupCode = true;
                  statusValue = ((PickupCodePurchase)purchase).getStatus().name();
                  statusValue = statusValue.toLowerCase(Locale.ENGLISH);
            }

            // Any other purchase type, including null, logs nothing.
            if(isPickupCode || purchase instanceof Ticket) {
                params.putString("type", typeValue);
                params.putString("status", statusValue);
                params.putBoolean("auto_send", autoSend);
                params.putInt("group_count", groupCount);
                params.putString("product_template_name", purchase.getProductTemplate().getName());
                params.putInt("product_template_id", purchase.getProductTemplate().id);
                params.putInt("product_id", purchase.getProductId());

                logEvent(context, "send_receipt", params);
            }
        }

        /**
         * Analytics event when ticket widget is added or removed.
         * @param context
         * @param added - true - Ticket widget was added.
         * @param ticketCount - Number of tickets.
         */
        public static void trackTicketWidget(Context context, boolean added, int ticketCount){
            if(!AnalyticsConsent.isAllowed(context)) return ;

            Bundle params = new Bundle();
            params.putString("action", added ? "added" : "removed");
            params.putInt("ticket_count", ticketCount);
            logEvent(context,"ticket_widget",params);
        }

        /**
         * Analytics event to indicate service consent has been updated 
         * @param context
         * @param allowed - true - Analytics enabled
         */
        public static void trackAnalyticsConsent(Context context, boolean allowed) {
            // Consent is checked at call time, so this event is sent only while analytics is
            // allowed. A call made after consent is withdrawn sends nothing.
            if(!AnalyticsConsent.isAllowed(context)) return ;

            Bundle params = new Bundle();
            params.putBoolean("allowed", allowed);

            logEvent(context,"allow_analytics",params);
        }

        /**
         * Analytics event when interacting with the bottom sheet for the an action.
         * @param context
         * @param action - Action type from bottom sheet
         * @param expanded - Expanded bottom sheet
         */
        public static void trackBottomSheet(Context context, ProductAction action, boolean expanded){
            if(!AnalyticsConsent.isAllowed(context)) return ;

            Bundle params = new Bundle();
            params.putBoolean("expanded",expanded);
            params.putInt("action_id", action.id);
            params.putString("action_name", action.name);
            // Always sends 3 as the product owner id, whatever the action.
            params.putInt("product_owner_id", 3);

            logEvent(context,"new_ticket_bottom_sheet",params);

        }

        /**
         * Analytics event when a ticket is updated.
         * @param context
         * @param action - Update action
         * @param ticket - Updated ticket.
         */
        public static void trackTicketUpdate(Context context, TicketAction action, Ticket ticket) {
            if (!AnalyticsConsent.isAllowed(context)) return ;

            Bundle params = new Bundle();

            // Lowercased with the English locale, e.g. START_NOW becomes "start_now".
            String actionValue= action.name();
            actionValue = actionValue.toLowerCase(Locale.ENGLISH);

            params.putString("action",actionValue);
            params.putString("product_template_name", ticket.productTemplate.getName());
            params.putInt("product_template_id", ticket.productTemplate.id);
            params.putInt("product_id", ticket.product.id);

            logEvent(context,"ticket_update",params);
        }

       /**
         * Analytics event when a ticket inspection code is viewed.
         * @param context
         * @param source - InspectionSource
         * @param ticket - Inspected ticket.
         */
        public static void trackTicketInspection(Context context, InspectionSource source, Ticket ticket){
            if(!AnalyticsConsent.isAllowed(context)) return ;

            Bundle params = new Bundle();

            String sourceValue=source.name();
            // TICKET_LIST becomes "ticket_list". Unlike trackTicketUpdate, no product_id is sent.
            sourceValue= sourceValue.toLowerCase(Locale.ENGLISH);

            params.putString("source",sourceValue);
            params.putString("product_template_name", ticket.productTemplate.getName());
            params.putInt("product_template_id", ticket.productTemplate.id);

            logEvent(context,"ticket_inspection",params);
        }
  
        /**
         * Analytics event to indicate realtime favorate has been removed.
         * @param context
         * @param realtimeFavorite - Removed favorite
         * @param count - Number of realtime favorites
         * @param source - Navigation source
         */
        public static void trackRealtimeFavoriteRemoved( Context context, RealtimeFavorite realtimeFavorite, int count, NavigationSource source) {
            if (AnalyticsConsent.isAllowed(context)) {
                Bundle params= new Bundle();
                params.putString("stop_name",realtimeFavorite.stopName);
                params.putString("line_name",realtimeFavorite.lineName);
                params.putString("destination", realtimeFavorite.destination);
                params.putInt("realtime_favorite_count", count);

                // e.g. TICKET_CARD becomes "ticket_card". A null source throws before anything is
                // logged.
                String sourceValue= source.name();
                sourceValue= sourceValue.toLowerCase(Locale.ENGLISH);

                params.putString("source",sourceValue);

                logEvent(context,"remove_realtime_favorite",params);
            }
        }

    }

    /**
     * Tag used in the debug line written by logEvent.
     */
    private static final String TAG = AnalyticsEvents.class.getName();

    public static final String getTag(){
        return TAG;
    };

}
