package no.calvadex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import no.calvadex.mobile.R;
import no.calvadex.mobile.util.ActivityHelper;

/**
 * Enter a pickup code and go on to use it on {@link ConfirmUsePickupCodeActivity} (extra
 * "PickupCodeSummary": a bundle with the JSON {"pickupCode": code} under "json"). When the use
 * failed, that screen comes back here with the extras "pickup_code" (filled in again) and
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
        if (intent.hasExtra("pickup_code")) {
            codeEdit.setText(intent.getStringExtra("pickup_code"));
        }
        if (intent.hasExtra("responseCode")) {
            TextView errorText = findViewById(R.id.pickup_code_error_txt);
            errorText.setText(getString(R.string.pickup_code_not_usable, intent.getIntExtra("responseCode", 0)));
            errorText.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.pickup_code_next_btn).setOnClickListener(v -> {
            String code = codeEdit.getText().toString().trim();
            if (code.isEmpty()) {
                return;
            }
            Bundle summary = new Bundle();
            summary.putString("json", "{\"pickupCode\":" + JSONObject.quote(code) + "}");
            startActivity(new Intent(this, ConfirmUsePickupCodeActivity.class)
                    .putExtra("PickupCodeSummary", summary));
        });
    }
}
