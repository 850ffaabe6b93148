/*
 * Settings screen where each ticket notification alternative gets a switch with a minutes choice.
 * The alternatives come from saved state when present, otherwise from a cached load. Either way,
 * drawList builds one SwitchChoiceMinutes per alternative and reads and writes its state through
 * TicketNotificationPrefs. Each change reschedules alarms through AlarmScheduler, and a scheduling
 * error opens a dialog whose result finishes the activity. An info card links to an FAQ page until
 * the user dismisses it for good.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.TicketNotificationSettingsActivity;
import no.calvadex.mobile.network.callback.ResultCallback;
import no.calvadex.mobile.request.callback.ui.DataLoadCallback;
import no.calvadex.mobile.controller.fragment.DialogController;
import no.calvadex.mobile.controller.fragment.FragmentControllerBase;
import no.calvadex.mobile.controller.fragment.OfflinePageController;
import no.calvadex.mobile.common.helpers.Prefs;
import no.calvadex.mobile.core.settings.TicketNotificationPrefs;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.TicketNotificationAlternative;
import no.calvadex.mobile.model.TicketNotificationAlternatives;
import no.calvadex.mobile.model.cache.CacheData;
import no.calvadex.mobile.model.cache.CacheKey;
import no.calvadex.mobile.loader.DataLoader;
import no.calvadex.mobile.service.alarm.AlarmScheduler;
import no.calvadex.mobile.loader.UpdateModes.UpdateMode;
import no.calvadex.mobile.util.DrawableUtils;
import no.calvadex.mobile.util.Logger;
import no.calvadex.mobile.util.ViewUtil;
import no.calvadex.mobile.view.module.CardNotificationPanel;
import no.calvadex.mobile.view.module.SwitchChoiceMinutes;

public class TicketNotificationSettingsFragment extends FragmentControllerBase
{
    public static final String TAG = "TicketNotificationSettingsFragment";
    /**
     * Bundle key under which the loaded alternatives are saved and restored when the fragment is
     * recreated.
     */
    private static final String KEY_TICKETNOTIFICATION_ALTERNATIVES_DATA = "TicketNotificationAlternativesData";
    /**
     * Null until restored in onCreate or delivered by loadAlternatives. onCreateView uses it to
     * choose between loading and drawing at once.
     */
    private TicketNotificationAlternatives alternatives;
    private DialogController mDialogController;
    private OfflinePageController mOfflinePageController;

    public static Intent createActivityIntent(Context context) {
        return new Intent(context, TicketNotificationSettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both controllers exist before onCreateView, whose loadAlternatives call hands them to
        // the load callback.
        this.mDialogController = this.addController(new DialogController(this, this.getErrorMessageReader()));
        this.mOfflinePageController = this.addController(new OfflinePageController(this, R.id.layout_root));
        super.onCreate(savedInstanceState);
        // Restores only when the key was saved, which happens only when alternatives existed at
        // save time.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TICKETNOTIFICATION_ALTERNATIVES_DATA)) {
            try {
                this.alternatives = new TicketNotificationAlternatives(this.getContext(), savedInstanceState.getBundle(KEY_TICKETNOTIFICATION_ALTERNATIVES_DATA));
            } catch (Exception e) {
                // Unreadable saved state; the alternatives are loaded again in onCreateView
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.ticket_notification_settings_fragment, container, false);
        // Without data, the list is filled later by loadAlternatives. Restored data is drawn at
        // once from root, because getView() stays null until onCreateView returns.
        if (this.alternatives == null) {
            this.loadAlternatives();
        } else {
            this.onAlternativesLoaded(root);
        }

        ViewUtil.setupRootView(root.findViewById(R.id.layout_root));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupNotificationInfoCard(view);
    }

    private void setupNotificationInfoCard(View view) {
        String messageUrl;
        // Norwegian locales get the Norwegian FAQ page; all other locales get the English one.
        if(DrawableUtils.isNorwegianLocale(Locale.getDefault()))
        {
            messageUrl = "https://transit.example/kjop-billett/billett-app/#faq";
        }
        else {
            messageUrl = "https://transit.example/en/buying-tickets/mobile-ticket-app/#faq";
        }
        CardNotificationPanel notificationCard = view.findViewById(R.id.notification_info_card_pnl);
        // The card shows unless the do-not-show-again flag is set. The flag defaults to false, so
        // the card shows on a first visit.
        boolean hideCard = messageUrl.isEmpty() || Prefs.getBoolean("TicketNotificationInfoCardPref.DoNotShowAgain", notificationCard.getContext(), false);
        notificationCard.setVisibility(hideCard ? View.GONE : View.VISIBLE);
        if (!messageUrl.isEmpty()) {
            notificationCard.setOnInfoClickListener(clickedView -> {
                try {
                    // If no viewer can be started, for example when no app handles the URL, the
                    // failure is logged instead of escaping the click handler.
                    this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(messageUrl)));
                } catch (Exception e) {
                    Logger.error(TAG, "Displaying notification information failed", e);
                }
            });
            notificationCard.setOnDoNotShowAgainListener(clickedView -> {
                // The click may arrive after the fragment is detached, when getContext() is null;
                // then nothing is stored or hidden.
                if (this.getContext() != null) {
                    Prefs.putBoolean("TicketNotificationInfoCardPref.DoNotShowAgain", true, this.getContext());
                    notificationCard.setVisibility(View.GONE);
                }

            });
        }

    }

    private void loadAlternatives() {
        // Loads the TICKET_NOTIFICATION_ALTERNATIVES through the cache behind a spinner. 4003 is
        // the code that onActivityResult answers by calling this method again.
        DataLoader.CacheRequestFactory.load(this, new CacheKey(CacheData.CacheType.TICKET_NOTIFICATION_ALTERNATIVES, UpdateMode.NORMAL_UPDATED), new DataLoadCallback(this.mOfflinePageController, this.mDialogController, R.string.dialog_loading_ticket_notification_settings_spinner_message_loading, 4003, null) {
            @Override
            public final <T> void onDataLoaded(T data) {
                // If the view is gone when the data arrives, the data is dropped and alternatives
                // stays null.
                if (TicketNotificationSettingsFragment.this.getView() != null) {
                    // Made visible again in case an earlier load without data left the list hidden
                    // in onFinished.
                    TicketNotificationSettingsFragment.this.getView().findViewById(R.id.list_grp).setVisibility(View.VISIBLE);
                    TicketNotificationSettingsFragment.this.alternatives = (TicketNotificationAlternatives)data;
                    TicketNotificationSettingsFragment.this.onAlternativesLoaded(TicketNotificationSettingsFragment.this.getView());
                }

            }

            @Override
            public final void onFinished() {
                // Only a load that brought no alternatives leaves the list hidden.
                if (TicketNotificationSettingsFragment.this.getView() != null && TicketNotificationSettingsFragment.this.alternatives == null) {
                    TicketNotificationSettingsFragment.this.getView().findViewById(R.id.list_grp).setVisibility(View.GONE);
                }

                super.onFinished();
            }
        });
    }

    private void onAlternativesLoaded(View view) {
        this.drawList(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only when loaded, so a recreated fragment without the key loads the alternatives
        // anew.
        if (this.alternatives != null) {
            outState.putBundle(KEY_TICKETNOTIFICATION_ALTERNATIVES_DATA, this.alternatives.toBundle());
        }

        super.onSaveInstanceState(outState);
    }

    private void drawList(View view) {
        // Called only after alternatives has been assigned, either from onCreateView or from the
        // load callback.
        if (this.getActivity() != null && view != null) {
            ViewGroup list = view.findViewById(R.id.list_grp);
            // Cleared first, so a redraw after a reload does not append a second copy of each row.
            list.removeAllViews();
            // The labels are read once and shared by all rows.
            String minutesLabel = this.getString(R.string.before);
            String expiryLabel = this.getString(R.string.when_ticket_expires);

            for (TicketNotificationAlternative alternative : this.alternatives.getAlternatives()) {
                SwitchChoiceMinutes minuteSwitch = new SwitchChoiceMinutes(this.getActivity(), alternative.minutes, alternative.expiry, minutesLabel, expiryLabel);
                minuteSwitch.setTitle(alternative.name);
                // The switch and minutes start from this alternative's stored preferences. The
                // listener writes each change back and then reschedules the alarms.
                minuteSwitch.setState(TicketNotificationPrefs.isEnabled(this.getActivity(), alternative), TicketNotificationPrefs.getMinutes(this.getActivity(), alternative), new SwitchChoiceMinutes.MinutesListener() {
                    @Override
                    public final void onEnabledChanged(boolean enabled) {
                        if (TicketNotificationSettingsFragment.this.getActivity() != null) {
                            TicketNotificationPrefs.setEnabled(TicketNotificationSettingsFragment.this.getActivity(), enabled, alternative);
                            TicketNotificationSettingsFragment.this.updateAlarms();
                        }

                    }

                    @Override
                    public final void onMinutesChanged(int minutes) {
                        if (TicketNotificationSettingsFragment.this.getActivity() != null) {
                            TicketNotificationPrefs.setMinutes(TicketNotificationSettingsFragment.this.getActivity(), minutes, alternative);
                            TicketNotificationSettingsFragment.this.updateAlarms();
                        }

                    }
                });
                list.addView(minuteSwitch);
            }

        }
    }

    private void updateAlarms() {
        // Rescheduled after every change. Success needs no action, and an error dialog uses 3030,
        // which onActivityResult answers by finishing the activity.
        AlarmScheduler.schedule(this, new ResultCallback() {
            @Override
            public final <T> void onSuccess() {
            }

            @Override
            public final void onError(ServiceError error) {
                TicketNotificationSettingsFragment.this.mDialogController.showError(error, 3030);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StringBuilder message = new StringBuilder();
        message.append("Got request code ");
        message.append(requestCode);
        message.append(". Result code: ");
        message.append(resultCode);
        Logger.debug(TAG, message.toString());
        // 4003 from the loading dialog reloads the alternatives, 3030 from the alarm error dialog
        // closes the screen, and other codes go to the base class.
        if (requestCode != 4003) {
            if (requestCode != 3030) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                this.getActivity().finish();
            }
        } else {
            this.loadAlternatives();
        }

    }
}
