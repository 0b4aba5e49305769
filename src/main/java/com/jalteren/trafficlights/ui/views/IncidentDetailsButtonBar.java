/*
 * A vertical bar, inflated from its own layout, that holds two review buttons in a ViewFlipper
 * plus a confirmation text. setListener wires both buttons to a caller-supplied Listener. Each tap
 * first flips the flipper through resetConfirmation and then calls the listener. FlipperChild
 * keeps the 1-based positions of the flipper's children.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.trafficlights.R;

public class IncidentDetailsButtonBar extends LinearLayout {

    @BindView(R.id.flipper)
    protected ViewFlipper flipper;
    @BindView(R.id.allClearButton)
    protected Button allClearButton;
    @BindView(R.id.confirmButton)
    protected Button confirmButton;
    @BindView(R.id.buttonSeparator)
    protected View buttonSeparator;

    @BindView(R.id.text)
    protected TextView confirmationText;

    /**
     * Read at click time, so replacing it later changes what taps do, and a null listener makes
     * taps do nothing.
     */
    Listener listener;

    public IncidentDetailsButtonBar(Context context) {
        super(context);
        initView(context);
    }

    public IncidentDetailsButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IncidentDetailsButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public IncidentDetailsButtonBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot true makes the inflated children part of this bar, so the bound ids are
        // found inside it.
        LayoutInflater.from(context).inflate(R.layout.view_incident_details_button_bar, this, true);
        this.setOrientation(VERTICAL);
        // Binding is skipped in the layout editor, which leaves the view fields null there.
        if (!isInEditMode()) {
            ButterKnife.bind(this);
        }
    }

    /**
     * Dereferences the bound buttons, so it needs binding to have run; each call replaces both
     * click handlers.
     */
    public void setListener(final Listener listener) {
        this.listener = listener;
        allClearButton.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != IncidentDetailsButtonBar.this.listener) {
                    // The flipper is reset before the listener runs, so the listener sees the bar
                    // already on its reset child.
                    resetConfirmation();
                    IncidentDetailsButtonBar.this.listener.onConfirm();
                }
            }
        }));
        confirmButton.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != IncidentDetailsButtonBar.this.listener) {
                    resetConfirmation();
                    IncidentDetailsButtonBar.this.listener.onAllClear();
                }
            }
        }));
    }

    final void resetConfirmation() {
        final String validationMessage = null;
        if (!TextUtils.isEmpty(validationMessage)) {
            confirmationText.setText(validationMessage);
        }
        // FlipperChild values are 1-based while ViewFlipper counts from 0, so CONFIRM_CHILD 2
        // selects child index 1.
        this.flipper.setDisplayedChild(FlipperChild.CONFIRM_CHILD - 1);
    }

    public interface Listener {
        void onConfirm();

        void onAllClear();
    }

    /**
     * 1-based positions of the flipper's children; subtract 1 before passing one to
     * setDisplayedChild.
     */
    public static final class FlipperChild {
        public static final int BUTTONS_CHILD = 1;
        public static final int CONFIRM_CHILD = 2;

        private static final int[] ALL_CHILDREN = {BUTTONS_CHILD, CONFIRM_CHILD};

        protected FlipperChild() {
        }
    }
}
