/*
 * Checks that a search request still succeeds after the server stops accepting the client's access
 * token, and that the SDK then holds a different token. Each test starts an SdkServer, points the
 * SDK's endpoints at it and initializes JalterenCore with the background features off. The
 * reverseGeocode helper sends one request and pumps the main looper until a listener outcome
 * arrives. Each test makes one good request so that a token exists, then spoils that token on the
 * server or on the client, and requires a second request to return matches.
 */
package com.jalteren.sdk.authentication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.SearchManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.server.SdkServer;
import com.jalteren.sdk.transport.DefaultEndpointConfig;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A request answered with status 43 (expired token) or 42 (invalid token) gets a new token and is
 * sent again; its listener sees only the retried outcome.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenRetryTest
{
    private SdkServer server;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServer.start(0);
        // The SDK sends its requests to the local server only while this override is set; tearDown
        // clears it so later tests do not inherit it.
        DefaultEndpointConfig.setOverride(server.endpoints());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Trip recording, location learning, calendar notifications and analytics are off, so the
        // search requests made here are the work under test.
        JalterenCore.initialize(app, new Configuration.Builder(app).tripRecordingEnabled(false)
                .locationLearningEnabled(false).calendarNotificationsEnabled(false).analyticsEnabled(false).build());
    }

    @After
    public void tearDown()
    {
        // The SDK is reset before the override is cleared and the server is stopped.
        JalterenCore.reset();
        DefaultEndpointConfig.setOverride(null);
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private List<LocationMatch> reverseGeocode() throws InterruptedException
    {
        // Holds either the result list or the Error, whichever callback runs first; null means no
        // outcome yet.
        final AtomicReference<Object> outcome = new AtomicReference<>();
        JalterenCore.getSearchManager().reverseGeocode(
                new SearchManager.ReverseGeocodeOptions(new GeoPoint(47.609, -122.3405)),
                new SearchManager.ISearchResponseListener()
                {
                    @Override
                    public void onResult(List<LocationMatch> result)
                    {
                        outcome.set(result);
                    }

                    @Override
                    public void onError(Error error)
                    {
                        outcome.set(error);
                    }
                });
        // A 10 second wall-clock limit: if no callback fires, the loop ends with null and fail
        // reports "outcome: null".
        long deadline = System.currentTimeMillis() + 10000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline)
        {
            // Idling the main looper delivers callbacks posted to it; the sleep gives the
            // request's background work time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // An Error or a null outcome fails the test; an empty list passes here, so the tests
        // assert on emptiness themselves.
        if (!(outcome.get() instanceof List))
        {
            fail("outcome: " + outcome.get());
        }
        return (List<LocationMatch>) outcome.get();
    }

    @Test
    public void renewsAnExpiredTokenAndSendsAgain() throws Exception
    {
        assertFalse(reverseGeocode().isEmpty());
        // The first request succeeded, so a token exists; it is kept to compare with the token
        // held after the retry.
        String expired = JalterenCore.getAuthenticator().getAccessToken();
        server.expireAccessTokens();

        assertFalse(reverseGeocode().isEmpty());
        assertNotEquals(expired, JalterenCore.getAuthenticator().getAccessToken());
    }

    @Test
    public void replacesAnInvalidTokenAndSendsAgain() throws Exception
    {
        assertFalse(reverseGeocode().isEmpty());
        AuthenticationProvider authenticator = JalterenCore.getAuthenticator();
        // Swaps in a token the server never issued, with an expiry one hour ahead so the client
        // still treats it as current and sends it.
        authenticator.sessionStore.getCredentials().accessToken =
                new AccessToken("forged", new Date(System.currentTimeMillis() + 3600000));

        assertFalse(reverseGeocode().isEmpty());
        assertTrue(authenticator.hasAccessToken());
        // After the retry the SDK holds a token, and it is not the forged one.
        assertNotEquals("forged", authenticator.getAccessToken());
    }
}
