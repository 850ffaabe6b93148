/*
 * Screen that reads an NFC travel card and lists its tickets and balance. Once the view exists,
 * the tag from the activity's intent is read through AsyncRunner with a ReadTravelCardCallback.
 * That callback passes the resulting InspectedMedia to drawContent or shows an error dialog.
 * drawContent puts a headline row wherever the ticket state changes, then reveals the content
 * group. onActivityResult either repeats the read or finishes the activity, depending on the
 * request code.
 */
package no.calvadex.mobile.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import no.calvadex.mobile.R;
import no.calvadex.mobile.task.cache.AsyncRunner;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflinePageController;
import no.calvadex.mobile.model.ticket.TicketState;
import no.calvadex.mobile.model.ticket.TravelCardTicket;
import no.calvadex.mobile.service.TravelCardReader;
import no.calvadex.mobile.util.CurrencyFormatter;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.util.network.NetworkChecker;
import no.calvadex.mobile.view.module.TicketSummaryPanel;
import no.calvadex.reader.media.InspectedMedia;
import no.calvadex.reader.media.MediaTicket;

public final class ViewTravelcardFragment extends FragmentControllerBase {
   private static final String TAG = ViewTravelcardFragment.class.getName();
   private OfflinePageController offlinePageController;
   /**
    * Package-visible so that ReadTravelCardCallback.onError can show errors through it.
    */
   DialogController dialogController;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      this.offlinePageController = this.addController(new OfflinePageController(this, R.id.layout_root));
      this.dialogController = this.addController(new DialogController(this, this.getErrorMessageReader()));
      super.onCreate(savedInstanceState);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.view_travelcard_fragment, container, false);
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Reading starts here, so the view exists by the time drawContent looks up its children.
      this.readTravelCard();
   }

   private final void readTravelCard() {
      Context context = this.getContext();
      if (context != null) {
         FragmentActivity activity = this.getActivity();
         Tag tag = null;
         if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
               // The tag comes from the launching intent's android.nfc.extra.TAG extra. Without a
               // tag, no read starts and the screen stays as inflated.
               tag = intent.getParcelableExtra("android.nfc.extra.TAG");
            }
         }

         if (tag != null) {
            Logger.debug(TAG, tag.toString());
            CacheCallback callback = new ReadTravelCardCallback(context, this, this.dialogController, this.offlinePageController);
            // The result reaches drawContent, or an error dialog, through the callback.
            AsyncRunner.run(callback, new TravelCardReader.Companion.ReadTagFunction(tag));
         }
      }
   }

   final void drawContent(InspectedMedia inspectedMedia) {
      // A result that arrives after the view is gone closes the activity instead of drawing.
      if (this.getView() == null) {
         FragmentActivity activity = this.getActivity();
         if (activity != null) {
            activity.finish();
         }
         return;
      }

      // Nothing is drawn without a network connection.
      if (NetworkChecker.isConnected(this)) {
         FragmentActivity activity = this.getActivity();
         LayoutInflater layoutInflater = activity != null ? activity.getLayoutInflater() : null;
         if (layoutInflater != null) {
            List<TravelCardTicket> travelCardTickets = this.getTravelCardTickets(inspectedMedia);
            // Using one timestamp for all tickets keeps their states consistent with each other.
            long currentTimestamp = System.currentTimeMillis();
            TicketState lastTicketState = null;

            for (TravelCardTicket ticket : travelCardTickets) {
               TicketState ticketState = ticket.getState(currentTimestamp);
               // A headline is shown whenever the ticket state differs from the previous ticket's
               boolean showHeadline = ticketState != lastTicketState;
               ViewGroup contentGroup = this.getView().findViewById(R.id.content_grp);
               View itemView;
               // For ticket states A, A, B, the rows are a headline layout, a plain panel, then a
               // headline layout.
               if (showHeadline) {
                  itemView = layoutInflater.inflate(R.layout.list_ticket_receipts_item_headline, contentGroup, false);
               } else {
                  TicketSummaryPanel summaryPanel = new TicketSummaryPanel(layoutInflater.getContext());
                  // With this id, the findViewById below matches the panel itself, just as it
                  // finds the panel inside the headline layout.
                  summaryPanel.setId(R.id.ticket_summary_pnl);
                  itemView = summaryPanel;
               }

               TicketSummaryPanel ticketSummary = itemView.findViewById(R.id.ticket_summary_pnl);
               TicketSummaryPanel.bind(ticketSummary, ticket, currentTimestamp);
               ticketSummary.setEnabled(false);
               CharSequence headlineLabel = this.getString(ticketState.labelResId);
               View headlineView = itemView.findViewById(R.id.headline_txt);
               // A plain panel has no headline_txt, so the label is set only on headline rows.
               TextView headlineText = headlineView instanceof TextView ? (TextView)headlineView : null;
               if (headlineText != null) {
                  headlineText.setText(headlineLabel);
               }

               ((LinearLayout)this.getView().findViewById(R.id.content_grp)).addView(itemView);
               lastTicketState = ticketState;
            }

            Context context = this.getContext();
            // The balance is written only while a context is available to format it as currency.
            if (context != null) {
               ((TextView)this.getView().findViewById(R.id.balance_txt)).setText(CurrencyFormatter.format(inspectedMedia.balance, context));
            }

            // The group becomes visible only after all rows have been added.
            this.getView().findViewById(R.id.content_grp).setVisibility(View.VISIBLE);
         }
      }
   }

   /**
    * Wraps each MediaTicket in a TravelCardTicket, keeping the order the card gives.
    */
   private final List<TravelCardTicket> getTravelCardTickets(InspectedMedia inspectedMedia) {
      List<MediaTicket> tickets = inspectedMedia.tickets;
      List<TravelCardTicket> travelCardTickets = new ArrayList<>(tickets.size());

      for (MediaTicket ticket : tickets) {
         travelCardTickets.add(new TravelCardTicket(ticket));
      }

      return travelCardTickets;
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      Logger.debug(TAG, "Got activityResult requestCode " + requestCode + "/ resultCode: " + resultCode);
      // 3060 comes from the read error dialog and closes the activity. 4058 comes from the read
      // spinner, and only RESULT_OK reads the card again.
      if (requestCode != 3060) {
         if (requestCode != 4058) {
            super.onActivityResult(requestCode, resultCode, data);
         } else if (resultCode == Activity.RESULT_OK) {
            this.readTravelCard();
         }

      } else {
         FragmentActivity activity = this.getActivity();
         if (activity != null) {
            activity.finish();
         }

      }
   }
}
