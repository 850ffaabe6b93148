package no.calvadex.mobile.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.List;

import no.calvadex.mobile.db.query.PurchaseQuery;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.loader.UpdateModes.UpdateMode;
import no.calvadex.mobile.model.room.PickupCodePurchase;
import no.calvadex.mobile.model.status.PurchaseStatus;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.service.purchase.PickupCodeService;
import no.calvadex.mobile.task.cache.AsyncRunner;

/**
 * Holds the stored purchases a screen shows; load reads them from the database in the
 * background, with their details from the server, and keeps the result in {@link #getPurchases()}, and reads them again for the same
 * callback whenever a stored status changes ({@link PickupCodeService#CHANGES}).
 */
public class PurchasesViewModel extends ViewModel {
    /** One loaded set of purchases. */
    public static final class Purchases {
        public final List<PickupCodePurchase> list;

        Purchases(List<PickupCodePurchase> list) {
            this.list = list;
        }

        /** Whether any of them is still unused, so its status may have changed at the server. */
        public boolean hasUnused() {
            for (PickupCodePurchase p : list) {
                if (p.getStatus() == PurchaseStatus.UNUSED) {
                    return true;
                }
            }
            return false;
        }
    }

    private Purchases purchases;
    private android.content.Context observedContext;
    private android.database.ContentObserver observer;

    public Purchases getPurchases() {
        return purchases;
    }

    /** The database and the server's details are the sources here, so every update mode reads them the same way. */
    public void load(PurchaseQuery query, UpdateMode mode, CacheCallback<Purchases> callback) {
        onCleared();
        observedContext = callback.requestContext();
        observer = new android.database.ContentObserver(new android.os.Handler(android.os.Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                read(query, callback);
            }
        };
        observedContext.getContentResolver().registerContentObserver(PickupCodeService.CHANGES, false, observer);
        read(query, callback);
    }

    @Override
    protected void onCleared() {
        if (observer != null) {
            observedContext.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    private void read(PurchaseQuery query, CacheCallback<Purchases> callback) {
        AsyncRunner.run(null, new CacheCallback<Purchases>(callback.requestContext()) {
            @Override
            public void onSuccess(Purchases data) {
                purchases = data;
                callback.onSuccess(data);
            }

            @Override
            public void onError(ServiceError e) {
                callback.onError(e);
            }
        }, context -> new Purchases(PickupCodeService.loadWithDetails(callback.requestContext(), query)));
    }
}
