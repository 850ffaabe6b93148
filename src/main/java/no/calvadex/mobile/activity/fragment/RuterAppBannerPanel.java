/*
 * Banner panel that inflates its own layout and wires one button to open the app with package
 * no.calvadex.reise. The click handler tries that app's launch intent first, then a market URI,
 * then the store's web page. Afterwards it logs a click event, but only when analytics consent is
 * granted.
 */
package no.calvadex.mobile.activity.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.button.MaterialButton;

import java.util.LinkedHashMap;
import java.util.Map;

import no.calvadex.mobile.R;
import no.calvadex.mobile.storage.user.AnalyticsConsent;
import no.calvadex.mobile.analytics.AnalyticsEvents;

public final class RuterAppBannerPanel extends FrameLayout {
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   public RuterAppBannerPanel(Context context) {
      super(context, null);
      FrameLayout.inflate(this.getContext(), R.layout.new_ruterapp_panel, this);
      // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the panel takes the full width and the
      // height of its content.
      this.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
      ((MaterialButton)this.findViewById(R.id.go_to_ruterappen)).setOnClickListener(clickedView -> openRuterApp(context, clickedView));
   }

   // Opens the app if it is installed, otherwise its store page
   private static void openRuterApp(Context context, View it) {
      // The package manager returns null when the package has no launchable activity, and that
      // null selects the store fallback below.
      Intent launchIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage("no.calvadex.reise");
      if (launchIntent != null) {
         androidx.core.content.a_2.a(it.getContext(), launchIntent);
      } else {
         try {
            androidx.core.content.a_2.a(it.getContext(),
                    new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=no.calvadex.reise&utm_source=rb-app-banner")));
         } catch (ActivityNotFoundException e) {
            // Reached when no activity handles the market scheme; the https page is opened
            // instead.
            androidx.core.content.a_2.a(it.getContext(),
                    new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=no.calvadex.reise&utm_source=rb-app-banner")));
         }
      }

      Context eventContext = it.getContext();
      // The event is logged only with consent, and only after the launch step has returned.
      if(AnalyticsConsent.isGranted(eventContext))
      {
         AnalyticsEvents.Analytics.logEvent(eventContext, "ruter_ny_card_clicked", new Bundle());
      }

   }
}
