/*
 * Turns a wrong-traffic-color report into one upload. It drains the recorder's queued probes and
 * sends them as a text body along with the vehicle ID and the report ID. The constructor reads the
 * shared JalterenCore configuration and uses no-op listeners, so callers get no result or error
 * back.
 */
package com.jalteren.sdk.phs;

import android.text.TextUtils;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.jalteren.sdk.Charsets;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.response.PhsResponse;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;

/**
 * Sends wrong traffic color reports along with the queued probes.
 */
class ColorReportSender implements TrafficColorReporter {
	private Listener<PhsResponse> responseListener;
	private ErrorListener errorListener;
	private final RequestBuilderFactory requestFactory;
	private Configuration configuration;
	private final PhsRecorder phsRecorder;
	
	/**
	 * PhsManager passes itself as the recorder here, and both listeners ignore success and failure
	 * alike.
	 */
	protected ColorReportSender(final PhsRecorder phsRecorder) {
		this(new RequestBuilderFactory(), phsRecorder, JalterenCore.getConfiguration(), 
                new Listener<PhsResponse>() {
				@Override public void onResponse(PhsResponse response) {}
				}, 
                new ErrorListener() {
				@Override public void onErrorResponse(VolleyError error) {}
			});
	}
		
	private ColorReportSender(final RequestBuilderFactory factory, final PhsRecorder recorder, final Configuration configuration, 
			final Listener<PhsResponse> listener, final ErrorListener errorListener){
		this.requestFactory = factory;
		this.phsRecorder = recorder;
		this.configuration = configuration;
		this.responseListener = listener;
		this.errorListener = errorListener;
	}

	@Override
	public void reportWrongTrafficColor(String userReportId) {
		// Draining empties the recorder's queue before the request is sent, so those probes are
		// gone even if the request fails.
		String vehicleProbes = phsRecorder.drainQueryString();
		// An empty queue yields an empty string, and then no request is made.
		if (TextUtils.isEmpty(vehicleProbes)) return;
		RequestBuilderFactory factory = requestFactory;
		// Read on each call, so a vehicle ID changed on the held configuration after construction
		// is picked up.
		String vehicleId = configuration.getVehicleId();
		factory.createBuilder(PhsResponse.class, responseListener, errorListener)
            .setApiName("PHSWrongTrafficColorMode").setEndpoint(DefaultEndpointConfig.getInstance().getMosiV2BaseUrl())
            .setPayload(1, "text/plain", vehicleProbes.getBytes(Charsets.DEFAULT))
			.setParameter("vehicleId", vehicleId).setParameter("userReportId", userReportId)
            .build().execute();
	}
}
