/*
 * A details panel for an incident that shows its data-bound fields and a review button bar. bind
 * fills the panel from an incident and hides the bar when the incident is already Confirmed or
 * Cleared. onFinishInflate binds and injects, then routes the bar's two callbacks to the
 * CachedIncidentsManager review calls. Each review call hides the bar when it reports back.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.model.Incident;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.databinding.IncidentDetailsBinding;
import com.jalteren.trafficlights.di.ComponentManager;
import com.jalteren.trafficlights.incidents.CachedIncidentsManager;
import com.jalteren.trafficlights.incidents.IncidentState;
import com.jalteren.trafficlights.incidents.LocalIncident;

import javax.inject.Inject;

public class IncidentDetailsView extends DetailsView<Incident> {

    @Inject
    protected CachedIncidentsManager incidentManager;

    @BindView(R.id.button_bar)
    protected IncidentDetailsButtonBar buttonBar;

    @Override
    public final void bind(final Object item) {
        // The item must be a LocalIncident, since the data binding and the state lookup cast it to
        // one.
        final Incident incident = (Incident) item;
        super.bind(incident);
        IncidentDetailsBinding.bind(this).setIncident((LocalIncident) incident);
        // An incident the user has reviewed shows no review buttons.
        final IncidentState state = ((LocalIncident) incident).state;
        buttonBar.setVisibility(state == IncidentState.Confirmed || state == IncidentState.Cleared ? GONE : VISIBLE);
    }

    public IncidentDetailsView(Context context) {
        this(context, null);
    }

    public IncidentDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncidentDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IncidentDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor neither binding nor injection runs, so buttonBar and
        // incidentManager stay null.
        if (isInEditMode()) {
            return;
        }
        // Binding comes first because the listener below is set on the bound buttonBar.
        ButterKnife.bind(this);
        ComponentManager.INSTANCE.main().injectIncidentDetails(this);

        buttonBar.setListener(new IncidentDetailsButtonBar.Listener() {
            @Override
            public void onAllClear() {
                // The inherited item is read at tap time, not at inflation, so the call acts on
                // the most recently bound incident.
                incidentManager.confirmIncident((Incident) item, new IncidentsManager.IIncidentReviewListener() {
                    @Override
                    public void onResult(Boolean result) {
                        // Both outcomes hide the bar, so each bind allows one review; binding an
                        // unreviewed incident later shows the bar again.
                        buttonBar.setVisibility(GONE);
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error result) {
                        buttonBar.setVisibility(GONE);
                    }
                });
            }

            @Override
            public void onConfirm() {
                final Incident incident = (Incident) item;
                // A tap before any bind finds no item, and the reject call is skipped.
                if (null != incident) {
                    incidentManager.rejectIncident(incident, new IncidentsManager.IIncidentReviewListener() {
                        @Override
                        public void onResult(Boolean result) {
                            buttonBar.setVisibility(GONE);
                        }

                        @Override
                        public void onError(com.jalteren.sdk.Error result) {
                            buttonBar.setVisibility(GONE);
                        }
                    });
                }
            }
        });
    }
}
