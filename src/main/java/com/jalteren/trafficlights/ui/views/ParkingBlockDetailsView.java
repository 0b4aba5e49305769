/*
 * A details panel for an on-street parking block that shows the street name, an availability label
 * with its color, and the cheapest usable price. bind derives availability from the highest bucket
 * across the block's sections together with OnStreetParkingUtils.hasAvailableParking. It then
 * builds the price from sections that have pricing and available parking. The static predicates
 * and pricingFunction hold no state and are shared by all instances. Views are bound and the bus
 * injected in onFinishInflate, so bind needs inflation finished outside edit mode.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Bus;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingBlock.ParkingSection;
import com.jalteren.sdk.model.ParkingBlock.PricingPayment;
import com.jalteren.sdk.ui.map.on_street_parking.OnStreetParkingUtils;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.di.ComponentManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ParkingBlockDetailsView extends DetailsView<ParkingBlock> {

    private static final CollectionUtils.IPredicate<ParkingBlock.ParkingSection> hasAvailableSectionPredicate = new CollectionUtils.IPredicate<ParkingSection>() {
        @Override
        public boolean apply(ParkingSection parkingSection) {
            return OnStreetParkingUtils.hasAvailableParking(parkingSection);
        }
    };
    private static final CollectionUtils.IPredicate<ParkingBlock.ParkingSection> hasPricingPredicate = new CollectionUtils.IPredicate<ParkingSection>() {
        @Override
        public boolean apply(ParkingSection parkingSection) {
            return !parkingSection.getPricingPayments().isEmpty();
        }
    };
    /**
     * A payment is usable only with a non-empty currency code and a duration unit other than
     * OTHER.
     */
    private static final CollectionUtils.IPredicate<ParkingBlock.PricingPayment> validPaymentPredicate = new CollectionUtils.IPredicate<PricingPayment>() {
        @Override
        public boolean apply(PricingPayment payment) {
            return !TextUtils.isEmpty(payment.getCurrencyCode()) &&
                    payment.getDurationUnit() != ParkingBlock.DurationUnit.OTHER;
        }
    };
    /**
     * Maps a section to its usable payments, so the flatMap in bind yields every usable payment of
     * the chosen sections.
     */
    private static final CollectionUtils.IFunction<ParkingBlock.ParkingSection, List<ParkingBlock.PricingPayment>> pricingFunction = new CollectionUtils.IFunction<ParkingSection, List<PricingPayment>>() {

        @Override
        public List<PricingPayment> apply(ParkingSection parkingSection) {
            return CollectionUtils.filter(parkingSection.getPricingPayments(), validPaymentPredicate);
        }
    };
    @BindView(R.id.parking_block_title)
    protected TextView titleText;
    @BindView(R.id.parking_block_status)
    protected TextView statusText;
    @BindView(R.id.parking_block_pricing)
    protected TextView priceText;
    @Inject
    protected Bus eventBus;

    @Override
    public final void bind(final Object item) {
        final ParkingBlock parkingBlock = (ParkingBlock) item;
        super.bind(parkingBlock);

        titleText.setText(parkingBlock.getStreetName());

        // determine the highest availability bucket
        int availabilityBucket = -1;
        for (final ParkingSection s : parkingBlock.getParkingSections()) {
            // Starting at -1 means a block with no sections ends at -1; section buckets 1 and 2
            // give 2.
            availabilityBucket = Math.max(availabilityBucket, OnStreetParkingUtils.getAvailabilityBucket(s));
        }
        // no available parking and a low bucket means unavailable
        final boolean isUnavailable = !OnStreetParkingUtils.hasAvailableParking(parkingBlock) && availabilityBucket <= 1;
        if (isUnavailable) {
            statusText.setText(R.string.parking_block_availability_unavailable);
            statusText.setTextColor(CompatUtils.getColor(getContext(), R.color.red500));
        } else {
            // Reached when the block has available parking or its top bucket is above 1. Bucket 2
            // shows limited, while 3 and any other value, including 0, 1 or -1 when the block
            // still has available parking, show available. For example, buckets [1, 2] with no
            // available parking show limited, and [0, 1] show unavailable.
            switch (availabilityBucket) {
                case 2:
                    statusText.setText(R.string.parking_block_availability_limited);
                    statusText.setTextColor(CompatUtils.getColor(getContext(), R.color.orange500));
                    break;
                case 3:
                default:
                    statusText.setText(R.string.parking_block_availability_available);
                    statusText.setTextColor(CompatUtils.getColor(getContext(), R.color.green500));
                    break;
            }
        }

        // Sections with no pricing at all are dropped before the availability filter.
        final List<ParkingSection> pricedSections = CollectionUtils.filter(parkingBlock.getParkingSections(), hasPricingPredicate);
        // only sections with actual availability should be considered
        final List<ParkingSection> activeSections = CollectionUtils.filter(pricedSections, hasAvailableSectionPredicate);
        // pricingFunction keeps only usable payments per section, so this list holds every usable
        // payment of the remaining sections.
        final List<PricingPayment> payments = CollectionUtils.flatMap(activeSections, pricingFunction);

        // With no usable payment the price line is hidden.
        if (payments.isEmpty()) {
            priceText.setVisibility(GONE);
        } else {
            // Sorting ascending by amount makes payments.get(0) the cheapest; Collections.sort is
            // stable, so equal amounts keep their list order.
            Collections.sort(payments, new Comparator<PricingPayment>() {

                @Override
                public int compare(PricingPayment p1, PricingPayment p2) {
                    return Double.compare(p1.getAmount(), p2.getAmount());
                }
            });
            final PricingPayment payment = payments.get(0);
            final String priceClause = getContext().getString(R.string.parking_block_price_format);

            String modifier;
            // The duration also picks the plural form and is filled in with the default locale;
            // for example, 1 with HOUR uses the singular of the hours quantity string.
            final int duration = payment.getDuration();
            switch (payment.getDurationUnit()) {
                case MINUTE:
                    modifier = String.format(Locale.getDefault(), getContext().getResources().getQuantityString(R.plurals.parking_price_minutes, duration), duration);
                    break;
                case HOUR:
                    modifier = String.format(Locale.getDefault(), getContext().getResources().getQuantityString(R.plurals.parking_price_hours, duration), duration);
                    break;
                case OTHER:
                default:
                    // Any other unit adds no duration text, leaving only the amount in the
                    // sentence.
                    modifier = "";
                    break;
            }

            final String amount = formatPrice(payment.getCurrencyCode(), payment.getAmount());
            // The format string takes the duration text first and the amount second; this local
            // shadows the priceText field, hence this.priceText on the next line.
            final String priceText = String.format(priceClause, modifier, amount);
            this.priceText.setText(priceText);
        }
    }

    public ParkingBlockDetailsView(Context context) {
        super(context);
    }

    public ParkingBlockDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParkingBlockDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParkingBlockDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        // Injection runs before binding; both are skipped in the layout editor, which leaves the
        // fields null there.
        ComponentManager.INSTANCE.main().injectParkingBlockDetails(this);
        ButterKnife.bind(this);
    }
}
