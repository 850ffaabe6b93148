/*
 * Runs ticket operations (purchases, activation, start date, pending orders, reconstruction,
 * refresh, pickup) as AsyncTasks. The static create*Intent methods each pack an integer action
 * code and a data bundle, which always holds the caller's class name, into an intent.
 * onStartCommand reads that code back and starts the matching task. Only one task runs at a time,
 * and a request that arrives while currentTask is running is dropped, not queued. Bound clients
 * talk to the service through a Messenger backed by TicketMessageHandler. stopSelfIfIdle ends the
 * service once no client is registered and no task is running.
 */
package no.calvadex.mobile.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import no.calvadex.mobile.data.TicketRepository;
import no.calvadex.mobile.data.TicketUpdateNotifier;
import no.calvadex.mobile.model.AbstractTicket;
import no.calvadex.mobile.model.AddOrderResponse;
import no.calvadex.mobile.model.OrderResponse;
import no.calvadex.mobile.model.TicketDetails;
import no.calvadex.mobile.model.TicketOrder;
import no.calvadex.mobile.model.TicketStatusEvent;
import no.calvadex.mobile.model.restore.ReconstructState;
import no.calvadex.mobile.util.AppConfig;
import no.calvadex.mobile.util.MessageUtils;

public class TicketService extends Service {
  /**
   * Sent through LocalBroadcastManager by GcmMessageListenerService when a push-triggered refresh
   * fails with server code 986.
   */
  public static final String ACTION_HAS_BEEN_RECONSTRUCTED_BROADCAST =
      "OnTicketReconstructedBroadcast";

  /**
   * Keys inside the data bundle. The create* methods write them and onStartCommand and
   * startOrderTask read them back, so both sides must use the same names.
   */
  private static final String SOURCE_CLASS_NAME = "sourceClassName";
  private static final String ACTION = "action";
  private static final String DATA = "data";
  private static final String ADD_ORDER_RESPONSE = "AddOrderResponse";
  private static final String ORDER_RESPONSE = "OrderResponse";
  private static final String TICKET_ORDER = "TicketOrder";
  private static final String START_DATE = "startDate";
  private static final String PICKUP_CODE = "pickupCode";
  /**
   * Action codes sent in the ACTION extra. Their values must stay distinct, and none may be 0,
   * because onStartCommand treats a missing extra (default 0) as "no action".
   */
  private static final int PURCHASE_TICKET_WITH_SMS = 43;
  private static final int PURCHASE_TICKET_WITH_CREDIT_CARD = 44;
  private static final int ACTIVATE_TICKET = 45;
  private static final int SET_START_DATE = 46;
  private static final int RECONSTRUCT_TICKETS = 48;
  private static final int REFRESH_TICKETS = 49;
  private static final int ORDER_PENDING = 47;
  private static final int PICKUP_TICKET = 101;

  TicketRepository ticketStore;
  protected TicketMessageHandler messageHandler;
  TicketServiceState serviceState;
  TicketUpdateNotifier ticketUpdater;
  /**
   * Holds the most recently started task. isTaskRunning checks it to refuse work while one is in
   * progress.
   */
  private AsyncTask currentTask;

  @Override
  public void onCreate() {
    Context context = getApplicationContext();
    AppConfig.init(context);
    super.onCreate();

    ticketStore = new TicketRepository(context);
    messageHandler = new TicketMessageHandler(this);
    // onBind returns this Messenger's binder, so bound clients reach messageHandler only by
    // message. TicketServiceState also keeps the client list that stopSelfIfIdle checks.
    serviceState = new TicketServiceState(new Messenger(messageHandler));
    ticketUpdater = new TicketUpdateNotifier(context);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return serviceState.messenger.getBinder();
  }

  public static boolean isServiceRunning(Context context) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Matches by the fully qualified class name of each running service. It returns true if any
    // instance of this service is running.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (TicketService.class.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only a task in RUNNING state counts. A task still PENDING or already FINISHED does not, and
   * neither does a cancelled one, so a new request is accepted in those states.
   */
  final boolean isTaskRunning() {
    return currentTask != null
           && !currentTask.isCancelled()
           && currentTask.getStatus().equals(AsyncTask.Status.RUNNING);
  }

  // Stops the service when no clients are registered and no task is running
  final void stopSelfIfIdle() {
    if (serviceState.clients.isEmpty() && !isTaskRunning()) {
      stopSelf();
    }
  }

  public static Intent createAddOrderIntent(Context context, String className, AddOrderResponse addOrderResponse) {
    Bundle data = new Bundle();
    data.putString(SOURCE_CLASS_NAME, className);
    data.putBundle(ADD_ORDER_RESPONSE, addOrderResponse.toBundle());

    Intent i = new Intent(context, TicketService.class);
    i.putExtra(ACTION, PURCHASE_TICKET_WITH_SMS);
    i.putExtra(DATA, data);
    return i;
  }

  public static Intent createOrderResponseIntent(Context context, String className, OrderResponse response) {
    Bundle data = new Bundle();
    data.putString(SOURCE_CLASS_NAME, className);
    data.putBundle(ORDER_RESPONSE, response.toBundle());

    Intent i = new Intent(context, TicketService.class);
    i.putExtra(ACTION, ORDER_PENDING);
    i.putExtra(DATA, data);
    return i;
  }

  public static Intent createTicketOrderIntent(Context context, String className, TicketOrder order) {
    Bundle data = new Bundle();
    data.putString(SOURCE_CLASS_NAME, className);
    data.putBundle(TICKET_ORDER, order.toBundle());

    Intent i = new Intent(context, TicketService.class);
    i.putExtra(ACTION, PURCHASE_TICKET_WITH_CREDIT_CARD);
    i.putExtra(DATA, data);
    return i;
  }

  /**
   * ticket.details must be a TicketDetails, because its url is copied into the bundle for
   * activation. The message is optional and left out when null.
   */
  public static Intent createTicketIntent(Context context, String className, AbstractTicket ticket, Message message) {
    Bundle data = new Bundle();
    data.putString(SOURCE_CLASS_NAME, className);
    data.putBundle("AbstractTicket", ticket.toBundle());
    data.putString("ticketUrl", ((TicketDetails) ticket.details).url);
    if (message != null) {
      data.putBundle("message", MessageUtils.toBundle(message));
    }

    Intent i = new Intent(context, TicketService.class);
    i.putExtra(ACTION, ACTIVATE_TICKET);
    i.putExtra(DATA, data);
    return i;
  }

  public static Intent createStartDateIntent(Context context, String className, AbstractTicket ticket, long startDate) {
    Bundle data = new Bundle();
    data.putString(SOURCE_CLASS_NAME, className);
    data.putBundle("AbstractTicket", ticket.toBundle());
    data.putLong(START_DATE, startDate);

    Intent i = new Intent(context, TicketService.class);
    i.putExtra(ACTION, SET_START_DATE);
    i.putExtra(DATA, data);
    return i;
  }

  public static Intent createReconstructIntent(Context context, ReconstructState reconstructState, String className) {
    Bundle data = new Bundle();
    data.putString(SOURCE_CLASS_NAME, className);
    data.putBundle("ReconstructMode", reconstructState.toBundle());

    Intent i = new Intent(context, TicketService.class);
    i.putExtra(ACTION, RECONSTRUCT_TICKETS);
    i.putExtra(DATA, data);
    return i;
  }

  public static Intent createRefreshIntent(Context context, String className) {
    Bundle data = new Bundle();
    data.putString(SOURCE_CLASS_NAME, className);

    Intent i = new Intent(context, TicketService.class);
    i.putExtra(ACTION, REFRESH_TICKETS);
    i.putExtra(DATA, data);
    return i;
  }

  /**
   * Lets callers pass any action code and bundle. onStartCommand reads the data bundle for every
   * known action without a null check, and it also reads SOURCE_CLASS_NAME for every action except
   * ORDER_PENDING, so the caller must supply a bundle with the keys that action needs.
   */
  public static Intent createActionIntent(Context context, int action, Bundle data) {
    Intent i = new Intent(context, TicketService.class);
    i.putExtra(ACTION, action);
    i.putExtra(DATA, data);
    return i;
  }

  public static Intent createPickupIntent(Context context, String pickupCode, String className) {
    Bundle data = new Bundle();
    data.putString(SOURCE_CLASS_NAME, className);
    data.putString(PICKUP_CODE, pickupCode);

    Intent i = new Intent(context, TicketService.class);
    i.putExtra(ACTION, PICKUP_TICKET);
    i.putExtra(DATA, data);
    return i;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String sourceClassName;
    // A null intent, which the system delivers when it restarts a sticky service, carries no
    // action, so nothing is started.
    if (intent == null) {
      return super.onStartCommand(intent, flags, startId);
    }

    int action = intent.getIntExtra(ACTION, 0);
    if (action == 0) {
      return super.onStartCommand(intent, flags, startId);
    }

    // The new request is ignored while another task runs. The caller gets no sign of this here.
    if (this.isTaskRunning()) {
      return super.onStartCommand(intent, flags, startId);
    }

    Bundle data = intent.getBundleExtra(DATA);
    switch (action) {
      case PURCHASE_TICKET_WITH_SMS: {
        sourceClassName = data.getString(SOURCE_CLASS_NAME);
        currentTask = new SmsPurchaseTask(this, getBaseContext(), sourceClassName, data);
        currentTask.execute(new Bundle[]{data});
        break;
      }
      case PURCHASE_TICKET_WITH_CREDIT_CARD: {
        sourceClassName = data.getString(SOURCE_CLASS_NAME);
        currentTask = new CreditCardPurchaseTask(this, getBaseContext(), sourceClassName, data);
        currentTask.execute(new Bundle[]{data});
        break;
      }
      case ACTIVATE_TICKET: {
        sourceClassName = data.getString(SOURCE_CLASS_NAME);
        AbstractTicket ticket = AbstractTicket.fromBundle(data.getBundle("AbstractTicket"));
        String ticketUrl = data.getString("ticketUrl");
        // Activation needs both a decodable ticket and a URL. Otherwise nothing is posted or
        // started. A status event with code 1 for the URL is posted before the task begins.
        if (ticket != null
            && ticketUrl != null) {
          ticketUpdater.post(new TicketStatusEvent(1, ticketUrl));
          currentTask = new ActivateTicketTask(this, getBaseContext(), ticket, ticketUrl,
                              sourceClassName, data);
          currentTask.execute(new Bundle[]{data});
        }
        break;
      }
      case SET_START_DATE: {
        sourceClassName = data.getString(SOURCE_CLASS_NAME);
        AbstractTicket ticket = AbstractTicket.fromBundle(data.getBundle("AbstractTicket"));
        final long startDate = data.getLong(START_DATE);
        // A start date of 0, which is also what getLong returns when the key is absent, counts as
        // unset, and no task is started.
        if (startDate != 0) {
          currentTask = new SetStartDateTask(this, getBaseContext(), ticket, sourceClassName,
                              data);
          currentTask.execute(new Bundle[]{data});
        }
        break;
      }
      case ORDER_PENDING: {
        startOrderTask(data);
        break;
      }
      case RECONSTRUCT_TICKETS: {
        sourceClassName = data.getString(SOURCE_CLASS_NAME);
        currentTask = new ReconstructTicketsTask(this, getBaseContext(), sourceClassName, data);
        currentTask.execute(new Bundle[]{data});
        break;
      }
      case REFRESH_TICKETS: {
        sourceClassName = data.getString(SOURCE_CLASS_NAME);
        currentTask = new RefreshTicketsTask(this, getBaseContext(), sourceClassName, data);
        currentTask.execute(new Bundle[]{data});
        break;
      }
      case PICKUP_TICKET: {
        sourceClassName = data.getString(SOURCE_CLASS_NAME);
        currentTask = new PickupTicketTask(this, getBaseContext(), data, sourceClassName);
        currentTask.execute(new Bundle[]{data});
        break;
      }
      default: {
        break;
      }
    }
    // Every path, including ignored and unknown actions, ends with the default return value of
    // Service.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * The data must hold an ORDER_RESPONSE bundle, since its "ticketUrl" is read without a null
   * check. As with activation, a status event with code 1 is posted for that URL before the task
   * starts.
   */
  private void startOrderTask(Bundle data) {
    String sourceClassName = data.getString(SOURCE_CLASS_NAME);
    String orderUrl = data.getBundle(ORDER_RESPONSE).getString("ticketUrl");
    ticketUpdater.post(new TicketStatusEvent(1, orderUrl));
    currentTask = new OrderPendingTask(this, getBaseContext(), data, sourceClassName);
    currentTask.execute(new Bundle[]{data});
  }
}
