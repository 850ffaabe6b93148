package no.calvadex.mobile.view.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.calvadex.mobile.R;

/**
 * One saved payment method in the payment picker: its text, a mark when it is the current one,
 * a top border on the first row and a bottom border (R.id.bottom_border) the list manages.
 */
public class PaymentRow extends LinearLayout {

    private final TextView text;

    public PaymentRow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.payment_row, this, true);
        text = findViewById(R.id.payment_txt);
    }

    public PaymentRow setText(CharSequence value) {
        text.setText(value);
        return this;
    }

    public PaymentRow setFirst(boolean first) {
        findViewById(R.id.top_border).setVisibility(first ? VISIBLE : GONE);
        return this;
    }

    public PaymentRow setCurrent(boolean current) {
        findViewById(R.id.payment_current_img).setVisibility(current ? VISIBLE : GONE);
        return this;
    }
}
