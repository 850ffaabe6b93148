/*
 * Gives the ticket-download screens a factory that builds a client for a handler and class name
 * and connects it to the given service.
 */
package no.calvadex.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * The same client binding as DbUpgradeService, under the name the ticket-download screens use.
 */
public class TicketServiceClient extends DbUpgradeService {
    TicketServiceClient(Handler handler, String className) {
        super(handler, className);
    }

    public static TicketServiceClient bind(Handler handler, Context context, String className,
                                           Class<? extends Service> serviceClass, Intent intent) {
        TicketServiceClient client = new TicketServiceClient(handler, className);
        // The connection is started here, so the caller need not call connect itself.
        client.connect(context, serviceClass, intent);
        return client;
    }
}
