package no.calvadex.mobile.view.module.ticketMachine;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.calvadex.mobile.R;

/**
 * One choosable product in a ProductListCard: radio button (R.id.radio_btn), title
 * (R.id.title_txt), a sub text line and the price (R.id.price_txt).
 */
public class ProductOptionView extends LinearLayout {

    public ProductOptionView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.product_option_view, this, true);
    }

    public void setSubText(CharSequence text) {
        TextView sub = findViewById(R.id.option_sub_txt);
        sub.setText(text);
        sub.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
}
