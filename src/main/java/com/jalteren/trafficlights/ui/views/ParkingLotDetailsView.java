/*
 * Fills a parking lot details layout from a ParkingLot. bind casts the object, passes it to the
 * superclass, and then runs one setter per section: title, address, pricing, phone, live status,
 * hours and payment methods. onFinishInflate must have run first, because it injects the bus field
 * and binds the child view fields that every setter writes to. Each setter walks the lot's nested
 * static or dynamic content with null checks and hides its section when the data is missing. The
 * live-status path also drives the fill-rate ring and its percent label.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.Intents;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParkingLotDetailsView extends DetailsView<ParkingLot> {
    private static final Logger logger = LoggerFactory.getLogger(ParkingLotDetailsView.class);

    @Inject protected com.squareup.otto.Bus presenter;

    @BindView(android.R.id.title) protected TextView titleText;
    @BindView(R.id.dynamic_status) protected TextView statusText;
    @BindView(R.id.address) protected TextView addressText;
    @BindView(R.id.phone_number) protected TextView phoneNumberText;
    @BindView(R.id.hours_header) protected TextView hoursHeaderText;
    @BindView(R.id.hours) protected TextView hoursText;
    @BindView(R.id.pricing_container) protected TableLayout pricingContainer;
    @BindView(R.id.payment_type_cash) protected CheckedTextView paymentCash;
    @BindView(R.id.payment_type_card) protected CheckedTextView paymentCard;
    @BindView(R.id.parking_fill_rate) protected ParkingFillRateView fillRate;
    @BindView(R.id.parking_fill_rate_text) protected TextView fillRateText;

    public ParkingLotDetailsView(Context context) {
        super(context);
    }

    public ParkingLotDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParkingLotDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParkingLotDetailsView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Injection and view binding run only outside edit mode, so in the layout editor the bound
        // fields stay null and bind cannot be used.
        if (!isInEditMode()) {
            ComponentManager.INSTANCE.main().injectParkingLotDetails(this);
            ButterKnife.bind(this);
        }
    }

    @Override
    public final void bind(Object object) {
        // An argument that is not a ParkingLot throws ClassCastException here, before any view is
        // touched.
        ParkingLot parkingLot = (ParkingLot) object;
        super.bind(parkingLot);
        setTitle(parkingLot);
        setAddress(parkingLot);
        setPricing(parkingLot);
        setPhoneNumber(parkingLot);
        setDynamicInfo(parkingLot);
        setHours(parkingLot);
        setPayments(parkingLot);
    }

    private void setTitle(ParkingLot parkingLot) {
        titleText.setText(parkingLot.getName());
    }

    private void setAddress(ParkingLot parkingLot) {
        String addressStr = null;

        // Every level from static content down to the address may be null; if any level is, no
        // address text is built and the view is hidden.
        if (parkingLot.getStaticContent() != null
                && parkingLot.getStaticContent().getInformation() != null
                && parkingLot.getStaticContent().getInformation().getAddress() != null) {
            ParkingLot.Address address =
                    parkingLot.getStaticContent().getInformation().getAddress();
            StringBuilder addressString = new StringBuilder();
            // The street is appended without an emptiness check. Each later non-empty part gets a
            // ", " prefix, so street "A", city "B" and an empty state give "A, B".
            addressString.append(address.getStreet());
            if (!TextUtils.isEmpty(address.getCity())) {
                addressString.append(", ").append(address.getCity());
            }
            if (!TextUtils.isEmpty(address.getState())) {
                addressString.append(", ").append(address.getState());
            }
            if (!TextUtils.isEmpty(address.getZipCode())) {
                addressString.append(", ").append(address.getZipCode());
            }
            if (!TextUtils.isEmpty(address.getCountry())) {
                addressString.append(", ").append(address.getCountry());
            }
            addressStr = addressString.toString();
        }

        // The view is hidden when the address is empty but never set visible again here, so on
        // screen it depends on the layout's initial visibility.
        if (TextUtils.isEmpty(addressStr)) {
            addressText.setVisibility(View.GONE);
        } else {
            addressText.setText(addressStr);
        }
    }

    private void setPhoneNumber(ParkingLot parkingLot) {
        String phoneNumber = null;

        if (parkingLot.getStaticContent() != null
                && parkingLot.getStaticContent().getInformation() != null
                && parkingLot.getStaticContent().getInformation().getAddress() != null) {
            ParkingLot.Address address =
                    parkingLot.getStaticContent().getInformation().getAddress();
            phoneNumber = address.getPhoneNumber();
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumberText.setVisibility(View.GONE);
        } else {
            phoneNumberText.setText(phoneNumber);

            // When a dialer can be opened, tapping the number hands it to DialPhoneClickListener.
            // Otherwise the text gets the plain Subhead appearance and no click listener.
            if (Intents.Call.canOpenDialer(getContext())) {
                phoneNumberText.setOnClickListener(new DialPhoneClickListener(phoneNumber));
            } else {
                CompatUtils.setTextAppearance(phoneNumberText, getContext(),
                        R.style.MapItemsDetails_TextAppearance_Subhead);
            }
        }
    }

    private void setPricing(ParkingLot parkingLot) {
        // A missing or empty pricing list returns early and leaves the table exactly as it was.
        if (parkingLot.getStaticContent() == null
                || parkingLot.getStaticContent().getPricingPayment() == null
                || parkingLot.getStaticContent().getPricingPayment().size() == 0) {
            return;
        }

        List<ParkingLot.PricingPayment> pricing = parkingLot.getStaticContent().getPricingPayment();

        for (int i = 0; i < pricing.size(); i++) {
            ParkingLot.PricingPayment pricingPayment = pricing.get(i);
            // Entries without a price are skipped, but i still advances, so row striping and the
            // insert position follow the list position rather than the count of rows added.
            if (!pricingPayment.isPriceAvailable()) {
                continue;
            }

            // The hour count picks the plural form and also fills its placeholder, so 1 and 2
            // hours can read differently in languages with plural rules.
            int hours = pricingPayment.getTime().getDuration().getHours();
            String hoursCaption =
                    String.format(Locale.getDefault(), getContext().getResources()
                            .getQuantityString(R.plurals.parking_price_hours, hours), hours);
            String amount = formatPrice(pricingPayment.getCurrency(), pricingPayment.getAmount());

            int verticalPadding =
                    getResources().getDimensionPixelSize(R.dimen.vertical_padding);
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.horizontal_margin);

            TableRow pricingRow = new TableRow(getContext());
            pricingRow.setPadding(0, verticalPadding, 0, verticalPadding);
            pricingRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            // Even list indexes get the normal row background and odd indexes the alternate one,
            // which produces striped rows.
            if (i % 2 == 0) {
                pricingRow.setBackgroundResource(R.color.map_items_details_row_background);
            } else {
                pricingRow.setBackgroundResource(R.color.map_items_details_row_background_alternate);
            }

            TextView hoursText = new TextView(getContext());
            TableRow.LayoutParams params =
                    new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.MATCH_PARENT);
            // The hours cell gets a start margin and the price cell an end margin, which pads the
            // row's text away from both table edges.
            params.setMargins(horizontalPadding, 0, 0, 0);
            hoursText.setLayoutParams(params);
            hoursText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            CompatUtils
                    .setTextAppearance(hoursText, getContext(),
                            R.style.MapItemsDetails_TextAppearance_Subhead);
            hoursText.setText(hoursCaption);

            TextView priceText = new TextView(getContext());
            params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, horizontalPadding, 0);
            priceText.setLayoutParams(params);
            priceText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            CompatUtils
                    .setTextAppearance(priceText, getContext(),
                            R.style.MapItemsDetails_TextAppearance_Display1);
            priceText.setText(amount);

            pricingRow.addView(hoursText);
            pricingRow.addView(priceText);

            // Each row is inserted at its list index rather than appended to the end of the table.
            pricingContainer.addView(pricingRow, i);
        }
    }

    private void setDynamicInfo(ParkingLot details) {
        // Without dynamic content or a current capacity, the status label is hidden and the fill
        // ring and its text are left untouched.
        if (details.getDynamicContent() == null
                || details.getDynamicContent().getCurrentCapacity() == null) {
            statusText.setVisibility(View.GONE);
            return;
        }

        details.getDynamicContent().getCurrentCapacity();

        statusText.setVisibility(View.VISIBLE);

        ParkingLot.CurrentCapacity currentCapacity =
                details.getDynamicContent().getCurrentCapacity();
        // The fill ring is updated before the status text is resolved, so it still shows the
        // occupancy even when the status label ends up hidden below.
        setCapacityInformation(currentCapacity);
        ParkingLot.ParkingStatus lotStatus = currentCapacity.getFillState();

        // The enum name is lowercased with the root locale so the key does not change with the
        // device language; NO_PARKING_ALLOWED becomes parking_lot_status_no_parking_allowed.
        String key = "parking_lot_status_" + lotStatus.name().toLowerCase(Locale.ROOT);
        String statusText = CompatUtils.lookupEnumResourceString(getContext(), key);

        if (TextUtils.isEmpty(statusText)) {
            this.statusText.setVisibility(View.GONE);
            return;
        }

        this.statusText.setText(statusText);

        // BUSY and VACANT get green; CLOSED, FULL, NO_PARKING_ALLOWED and SPECIAL_CONDITIONS_APPLY
        // get red; any other status hides the label even though its text was found.
        switch (lotStatus) {
            case BUSY:
            case VACANT:
                this.statusText.setBackgroundResource(R.color.green500);
                break;
            case CLOSED:
            case FULL:
            case NO_PARKING_ALLOWED:
            case SPECIAL_CONDITIONS_APPLY:
                this.statusText.setBackgroundResource(R.color.red300);
                break;
            default:
                this.statusText.setVisibility(View.GONE);
                break;
        }
    }

    private void setCapacityInformation(ParkingLot.CurrentCapacity currentCapacity) {
        // The occupancy is clamped to 0..100 before use, so 130 becomes 100 and -5 becomes 0.
        int filledPartPercent = currentCapacity.getOccupancyPercentage();
        if (filledPartPercent < 0) {
            filledPartPercent = 0;
        } else if (filledPartPercent > 100) {
            filledPartPercent = 100;
        }

        fillRate.setVisibility(View.VISIBLE);

        // Below 100, the value is shown as a whole-number percent in green, so 42 is formatted
        // from 0.42 as 42% in an English locale. At 100 the ring is drawn full and the label
        // switches to the short "full" string in red.
        if (filledPartPercent < 100) {
            NumberFormat format = NumberFormat.getPercentInstance(Locale.getDefault());
            format.setMaximumFractionDigits(0);

            String filledPartPercentText = format.format((double) filledPartPercent / 100);
            fillRateText.setText(filledPartPercentText);

            int textColor = CompatUtils.getColor(getContext(), R.color.green500);
            fillRateText.setTextColor(textColor);
            fillRate.setFillPercent(filledPartPercent);
        } else {
            fillRate.setFillPercent(100);
            int textColor = CompatUtils.getColor(getContext(), R.color.red300);
            fillRateText.setTextColor(textColor);
            fillRateText
                    .setText(getResources().getText(R.string.parking_lot_status_full_short));

        }
    }

    private void setHours(ParkingLot parkingLot) {
        String openingHours = null;
        // Only the opening-hours notes are shown; when they are null or empty, both the header and
        // the text are hidden.
        if (parkingLot.getStaticContent() != null
                && parkingLot.getStaticContent().getOpeningHours() != null
                && !TextUtils.isEmpty(parkingLot.getStaticContent().getOpeningHours().getNotes())) {
            openingHours = parkingLot.getStaticContent().getOpeningHours().getNotes();
        }

        if (TextUtils.isEmpty(openingHours)) {
            hoursHeaderText.setVisibility(View.GONE);
            hoursText.setVisibility(View.GONE);
        } else {
            hoursHeaderText.setVisibility(View.VISIBLE);
            hoursText.setVisibility(View.VISIBLE);
            hoursText.setText(openingHours);
        }
    }

    private void setPayments(ParkingLot parkingLot) {
        if (parkingLot.getStaticContent() == null
                || parkingLot.getStaticContent().getPaymentMethods() == null) {
            return;
        }

        // Methods are only ever checked here, never unchecked, and payment types other than cash
        // and credit card are ignored.
        for (ParkingLot.PaymentMethodType pmType :
                parkingLot.getStaticContent().getPaymentMethods().getMethods()) {
            if (pmType == ParkingLot.PaymentMethodType.CASH) {
                paymentCash.setChecked(true);
            } else if (pmType == ParkingLot.PaymentMethodType.CREDIT_CARD) {
                paymentCard.setChecked(true);
            }
        }
    }
}
