package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Root of a map item details page. It keeps the item it shows; bind routes to setItem, and a
 * subclass overrides either one and calls super.
 */
public class DetailsView<T> extends FrameLayout {

    protected Object item;

    public DetailsView(Context context) {
        super(context);
    }

    public DetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(Object item) {
        setItem(item);
    }

    public void setItem(Object item) {
        this.item = item;
    }

    /**
     * The amount in the given ISO 4217 currency, in the device's locale.
     */
    protected String formatPrice(String currencyCode, double amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(amount);
    }
}
