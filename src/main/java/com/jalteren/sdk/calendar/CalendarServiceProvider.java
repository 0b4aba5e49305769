package com.jalteren.sdk.calendar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.DefaultEndpointConfig;
import com.jalteren.sdk.transport.RequestBuilderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the user's calendar events on the calendar service (getCalApiUrl()): "events" takes new
 * events (POST, a list), "events/&lt;id&gt;" replaces one (PUT) or removes it (DELETE). Each call
 * answers true on success.
 */
public class CalendarServiceProvider {

    private RequestBuilderFactory requestFactory;

    public ICancellable create(final CalendarEventCreateOptions options, final CalendarResponseListener listener) {
        return send("events", Request.Method.POST, options.events, listener);
    }

    public ICancellable update(final CalendarEventUpdateOptions options, final CalendarResponseListener listener) {
        return send("events/" + options.event.getId(), Request.Method.PUT, options.event, listener);
    }

    public ICancellable delete(final CalendarEventDeleteOptions options, final CalendarResponseListener listener) {
        return send("events/" + options.event.getId(), Request.Method.DELETE, null, listener);
    }

    private ICancellable send(final String apiName, final int method, final Object payload,
                              final CalendarResponseListener listener) {
        // Made on first use, once the SDK holds its configuration.
        if (requestFactory == null) {
            requestFactory = new RequestBuilderFactory();
        }
        return requestFactory.createBuilder(CalendarResponse.class,
                new Response.Listener<CalendarResponse>() {
                    @Override
                    public void onResponse(final CalendarResponse response) {
                        listener.onResult(response.getResult());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        listener.onError(new Error(error));
                    }
                })
                .setApiName(apiName)
                .setEndpoint(DefaultEndpointConfig.getInstance().getCalApiUrl())
                .setPayload(payload)
                .setHttpMethod(method)
                .build()
                .execute();
    }

    /**
     * Receives the outcome of a create, update or delete.
     */
    public interface CalendarResponseListener extends IDataResponseListener<Boolean> {
    }

    /** The service's answer: true when the change was kept. */
    public static final class CalendarResponse extends JsonRestEntityBase<Boolean> {
    }

    /** One or more events to create. */
    public static final class CalendarEventCreateOptions {
        final List<CalendarEvent> events = new ArrayList<>();

        public CalendarEventCreateOptions(final CalendarEvent event, final CalendarEvent... more) {
            events.add(event);
            if (more != null) {
                events.addAll(Arrays.asList(more));
            }
        }
    }

    /** The event to replace, found by its id. */
    public static final class CalendarEventUpdateOptions {
        final CalendarEvent event;

        public CalendarEventUpdateOptions(final CalendarEvent event) {
            this.event = event;
        }
    }

    /** The event to remove, found by its id. */
    public static final class CalendarEventDeleteOptions {
        final CalendarEvent event;

        public CalendarEventDeleteOptions(final CalendarEvent event) {
            this.event = event;
        }
    }
}
