/*
 * Application start-up that injects the event bus and analytics tracker, configures crash
 * reporting and records the app version in it, then starts the SDK once both location permissions
 * are granted. Two bus events re-run the same guarded start, so a denied permission at launch can
 * be retried later. When the SDK reports readiness, an authentication listener is added, and on
 * authentication the SDK's support id is written into the same reporting setup.
 */
package com.jalteren.trafficlights;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.PermissionChecker;

import com.a.a.c.h;
import com.a.a.c.h$13;
import com.a.a.c.h$2;
import com.a.a.c.i;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.utils.AppForegroundListener;
import com.jalteren.trafficlights.analytics.AnalyticsTracker;
import com.jalteren.trafficlights.events.PermissionListenersHolder;
import com.jalteren.trafficlights.events.TrackingMarker;
import com.jalteren.trafficlights.events.UpdateMarker;
import com.jalteren.trafficlights.di.ComponentManager;
import com.karumi.dexter.Dexter;

import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class App extends MultiDexApplication implements JalterenCore.AuthenticationListener, JalterenCore.OnJalterenReadyListener
{
    private static final Logger log = LoggerFactory.getLogger(App.class);

    /**
     * This field and tracker are only set by the injection at the start of onCreate, so every use
     * below depends on that injection having run first.
     */
    @Inject
    protected com.squareup.otto.Bus bus;

    @Inject
    protected AnalyticsTracker tracker;

    @Override
    public final void onCreate()
    {
        super.onCreate();

        // Set up the permission helper only once
        Dexter.initialize(this);

        ComponentManager.INSTANCE.initialize(this);
        // The bus and tracker fields are read below, so this injection has to come before the bus
        // registration and before initializeJalteren.
        ComponentManager.INSTANCE.main().injectApp(this);

        // Otto registration subscribes the two @Subscribe handlers below, so posting a
        // TrackingMarker or a PermissionListenersHolder re-runs initializeJalteren.
        bus.register(this);

        com.a.a.a_2.a_3 builder = new com.a.a.a_2.a_3();

        // The instance built here, with its a field cleared, is placed in builder.c, and the check
        // below throws if builder.c was already set.
        i.a_2 coreBuilder = new i.a_2();
        coreBuilder.a = false;
        i crash = coreBuilder.a();

        if (builder.c != null)
        {
            throw new IllegalStateException("CrashlyticsCore Kit already set.");
        }
        builder.c = crash;

        if (builder.d != null)
        {
            if (builder.c != null)
            {
                throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
            }
            builder.c = builder.d.a();
        }

        // Each part still null after the steps above gets a default instance, so the constructor
        // at the end always receives three non-null parts.
        if (builder.a == null)
        {
            builder.a = new com.a.a.a.a_2();
        }

        if (builder.b == null)
        {
            builder.b = new com.a.a.b.c_2();
        }

        if (builder.c == null)
        {
            builder.c = new i();
        }

        // Registers the assembled object with this application; the version write below reads it
        // back through com.a.a.a_2.d().
        c.a.a.a.c_2.a(this, new com.a.a.a_2(builder.a, builder.b, builder.c));

        // Add app version to the crash data
        final String appVersion = App.getAppVersion(this);

        i core = com.a.a.a_2.d().c_4;
        // The version is written only when both checks pass; otherwise nothing is stored and no
        // error is raised.
        if (!core.g_3 && i.i())
        {
            final String key = i.a("Version");

            // The attribute count is capped; past the cap only existing keys are updated
            if (core.a.size() >= 64 && !core.a.containsKey(key))
            {
                // With 64 stored entries and no existing version key, nothing is stored and
                // c_2.a() is called instead; with 63 entries, or with the key already present, the
                // value is stored.
                c.a.a.a.c_2.a();
            }
            else
            {
                // getAppVersion returns "" on lookup failure, but versionName itself can be null,
                // and a null is stored as an empty string without passing through i.a.
                final String value = appVersion == null ? "" : i.a(appVersion);
                core.a.put(key, value);

                h controller = core.c_4;
                ConcurrentHashMap<String, String> attributes = core.a;
                // The whole attribute map, not only the new entry, is handed to controller.f.b
                // wrapped in an h$2.
                controller.f.b(new h$2(controller, attributes));
            }
        }

        // This runs last because initializeJalteren posts on the bus and passes the tracker, and both
        // must already be injected.
        initializeJalteren();
    }

    /**
     * Called from onCreate and from both bus handlers; each call re-checks both permissions and
     * does nothing unless both are granted and the SDK is not yet initialized.
     */
    private void initializeJalteren()
    {
        final boolean fineLocationGranted = PermissionChecker.checkSelfPermission(this, Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        final boolean coarseLocationGranted = PermissionChecker.checkSelfPermission(this, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // For example, with fine location granted but coarse denied, nothing starts here, and a
        // later PermissionListenersHolder post checks again.
        if (fineLocationGranted && coarseLocationGranted && !JalterenCore.isInitialized())
        {
            // The readiness listener is added before initialize is called, so onJalterenReady,
            // which adds the authentication listener, is hooked up from the start.
            JalterenCore.addOnJalterenReadyListener(this);

            JalterenCore.initialize(this,
                new Configuration.Builder(this)
                    .tripRecordingEnabled(false)
                    .locationLearningEnabled(false)
                    .calendarNotificationsEnabled(false)
                    .analyticsEnabled(true)
                    .build());

            // UpdateMarker is posted only on the path where initialize was just requested.
            bus.post(new UpdateMarker());

            // The tracker is handed to an AppForegroundListener, whose callbacks drive the
            // tracker's foreground timing.
            registerActivityLifecycleCallbacks(new AppForegroundListener(tracker));
        }
    }

    @com.squareup.otto.Subscribe
    @SuppressWarnings("unused")
    public final void onJalterenSdkInitializationNeeded(final TrackingMarker event)
    {
        // The event's content is ignored; it only triggers another guarded start attempt.
        initializeJalteren();
    }

    @com.squareup.otto.Subscribe
    @SuppressWarnings("unused")
    public final void onPermissionsGranted(final PermissionListenersHolder permissionListener)
    {
        initializeJalteren();
    }

    @Override
    public final void onJalterenReady()
    {
        // The authentication listener is added only here, so onAuthenticated can only follow a
        // readiness callback.
        JalterenCore.addAuthenticationListener(this);
    }

    @Override
    public final void onAuthenticated()
    {
        final String id = JalterenCore.getSupportId();

        // Uses the same two checks as the version write; if either fails, the support id is not
        // recorded.
        i core = com.a.a.a_2.d().c_4;
        if (!core.g_3 && i.i())
        {
            core.d = i.a(id);

            h controller = core.c_4;
            String userId = core.d;
            String userName = core.f;
            String userEmail = core.e_3;
            // The converted id is passed along with core.f and core.e_3 to controller.f.b in an
            // h$13.
            controller.f.b(new h$13(controller, userId, userName, userEmail));
        }
    }

    @Override
    public final void onReauthenticationRequired()
    {
    }

    /**
     * Returns "" when the package is not found; otherwise returns the manifest versionName, which
     * may be null.
     */
    public static String getAppVersion(final Context context)
    {
        final String package_name = context.getPackageName();
        final PackageManager pm = context.getPackageManager();

        String appVersion = "";

        try
        {
            appVersion = pm.getPackageInfo(package_name, PackageManager.GET_META_DATA).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        return appVersion;
    }
}
