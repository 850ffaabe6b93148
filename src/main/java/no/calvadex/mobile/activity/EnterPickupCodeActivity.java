/*
 * Reads the typed pickup code, trims it, and asks the server for its summary in the background
 * through AsyncRunner, with the CacheCallback below receiving the outcome. A summary opens the
 * confirm screen through ConfirmUsePickupCodeFragment. A refusal, any other service error and
 * being offline each put a different message into the single error text view.
 */
package no.calvadex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import no.calvadex.mobile.R;
import no.calvadex.mobile.activity.fragment.ConfirmUsePickupCodeFragment;
import no.calvadex.mobile.api.ApiClient;
import no.calvadex.mobile.error.ServerException;
import no.calvadex.mobile.error.ServiceError;
import no.calvadex.mobile.model.pickup.PickupCodeSummary;
import no.calvadex.mobile.network.request.callback.CacheCallback;
import no.calvadex.mobile.task.cache.AsyncRunner;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Enter a pickup code; the server's summary of it ("PickupCode/Summary") goes on to
 * {@link ConfirmUsePickupCodeActivity}, and a code it refuses is shown here as an error. When the
 * use failed, that screen comes back here with the extras "pickup_code" (filled in again) and
 * "responseCode" (shown as an error).
 */
public class EnterPickupCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.enter_pickup_code_activity);
        ActivityHelper.setTitle(this, R.string.title_pickup_code);
        final EditText codeEdit = findViewById(R.id.pickup_code_edit);
        Intent intent = getIntent();
        // Both extras are optional, so a plain start leaves the field and the error text as the
        // layout has them.
        if (intent.hasExtra("pickup_code")) {
            codeEdit.setText(intent.getStringExtra("pickup_code"));
        }
        if (intent.hasExtra("responseCode")) {
            // The response code is formatted into the same pickup_code_not_usable message used for
            // a server refusal below.
            showError(getString(R.string.pickup_code_not_usable, intent.getIntExtra("responseCode", 0)));
        }
        findViewById(R.id.pickup_code_next_btn).setOnClickListener(v -> {
            String code = codeEdit.getText().toString().trim();
            // A blank or whitespace-only entry sends no request and shows no error.
            if (code.isEmpty()) {
                return;
            }
            AsyncRunner.run(new CacheCallback<JSONObject>(this) {
                @Override
                public void onSuccess(JSONObject summary) {
                    startActivity(ConfirmUsePickupCodeFragment.createActivityIntent(EnterPickupCodeActivity.this,
                            new PickupCodeSummary(summary)));
                }

                @Override
                public void onError(ServiceError e) {
                    // A ServerException carries the server's refusal code for the message, and any
                    // other ServiceError gets the generic unavailable message.
                    showError(e instanceof ServerException
                            ? getString(R.string.pickup_code_not_usable, ((ServerException) e).code)
                            : getString(R.string.service_unavailable_message));
                }

                @Override
                public void onOffline() {
                    showError(getString(R.string.no_network));
                }
            }, context -> ApiClient.call(context, "PickupCode/Summary", new JSONObject().put("pickupCode", code)));
        });
    }

    /**
     * Shared by the intent extras and the request callbacks, so the latest message replaces the
     * earlier one, and the view stays visible once shown.
     */
    private void showError(String message) {
        TextView errorText = findViewById(R.id.pickup_code_error_txt);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
