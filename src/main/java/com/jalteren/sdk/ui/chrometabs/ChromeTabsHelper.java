package com.jalteren.sdk.ui.chrometabs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for interacting w/ Chrome Custom Tabs.
 */
public class ChromeTabsHelper {
    protected static final Logger logger = LoggerFactory.getLogger(ChromeTabsHelper.class);

    /**
     * Used both to look up the package and to bind and unbind the service, so bind and unbind must
     * be called on the same context.
     */
    protected final Context context;

    protected CustomTabsServiceConnection serviceConnection;

    /**
     * Set only by the connect callback and cleared on disconnect or unbind, so it is null until
     * the service has connected.
     */
    protected CustomTabsClient client;

    protected CustomTabsSession session;

    /**
     * Keeps a strong reference to the callback, because ServiceConnection holds it only weakly;
     * without this field the callback could be collected and connect events would be lost.
     */
    private ServiceConnectionCallback serviceConnectionCallback;

    public ChromeTabsHelper(Context context) {
        this.context = context;
    }

    public void bind() {
        // Does nothing once a client exists, and does nothing when no Custom Tabs package is
        // found.
        if (client == null) {
            String packageName = CustomTabsHelper.getPackageNameToUse(context);
            if (packageName != null) {
                serviceConnection = new ServiceConnection(serviceConnectionCallback = new ServiceConnectionCallback() {
                    @Override
                    public void onServiceConnected(CustomTabsClient client) {
                        ChromeTabsHelper.this.client = client;
                        // Warms up the browser first, then opens a session with no callback, so
                        // session is set only after client.
                        ChromeTabsHelper.this.client.warmup(0L);
                        ChromeTabsHelper.this.session = ChromeTabsHelper.this.client.newSession(null);
                    }

                    @Override
                    public void onServiceDisconnected() {
                        ChromeTabsHelper.this.client = null;
                        ChromeTabsHelper.this.session = null;
                    }
                });
                Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
                // Limits the bind to the chosen package only when its name is not empty.
                if (!TextUtils.isEmpty(packageName)) {
                    serviceIntent.setPackage(packageName);
                }
                // BIND_AUTO_CREATE | BIND_WAIVE_PRIORITY
                context.bindService(serviceIntent, serviceConnection, 33);
            }
        }
    }

    public void unbind() {
        // A second call, or a call without a bind, finds no connection and does nothing.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            client = null;
            session = null;
            serviceConnection = null;
        }
    }

    /**
     * Package selection shared by bind and openUrl; the result is kept in a static field for the
     * life of the process.
     */
    public static class CustomTabsHelper {
        private static String cachedPackageName;


        public static String getPackageNameToUse(Context context) {
            // Only a non-null result ends the lookup early; a null result is not kept, so the next
            // call searches the packages again.
            if (cachedPackageName != null) {
                return cachedPackageName;
            }

            // Get default VIEW intent handler.
            PackageManager packageManager = context.getPackageManager();
            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
            ResolveInfo defaultViewHandlerInfo = packageManager.resolveActivity(activityIntent, 0);
            String defaultViewHandlerPackageName = null;
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
            }

            // Get all apps that can handle VIEW intents.
            List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0);
            List<String> packagesSupportingCustomTabs = new ArrayList<String>();
            for (ResolveInfo info : resolvedActivityList) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }

            // Cache preferred Custom Tabs package supporting app:
            if (packagesSupportingCustomTabs.isEmpty()) {
                cachedPackageName = null;
            } else if (packagesSupportingCustomTabs.size() == 1) {
                cachedPackageName = packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                    && !hasDataFilterActivity(context, activityIntent)
                    && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                cachedPackageName = defaultViewHandlerPackageName;
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                cachedPackageName = "com.android.chrome";
            }else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                cachedPackageName = "com.chrome.beta";
            }else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                cachedPackageName = "com.chrome.dev";
            }else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                cachedPackageName = "com.google.android.apps.chrome";
            }

            return cachedPackageName;
        }

        /**
         * Returns true as soon as any matching activity's filter lists both authorities and paths;
         * an empty result, or a RuntimeException from the package query, gives false.
         */
        private static boolean hasDataFilterActivity(Context context, Intent intent) {
            try {
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent,
                        PackageManager.GET_RESOLVED_FILTER);
                if (resolveInfos != null && resolveInfos.size() != 0) {
                    for (ResolveInfo info : resolveInfos) {
                        // An activity whose filter names data authorities and paths is a specialized handler.
                        IntentFilter filter = info.filter;
                        if (filter != null
                                && filter.countDataAuthorities() != 0
                                && filter.countDataPaths() != 0
                                && info.activityInfo != null) {
                            return true;
                        }
                    }
                }
            } catch (RuntimeException e) {
            }
            return false;
        }
    }


    /**
     * Holds its callback through a WeakReference, so events are dropped once the callback has been
     * collected.
     */
    public static class ServiceConnection extends CustomTabsServiceConnection {

        private WeakReference<ServiceConnectionCallback> callbackRef;

        public ServiceConnection(ServiceConnectionCallback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient cct) {
            ServiceConnectionCallback connectionCallback = callbackRef.get();
            if (connectionCallback != null) connectionCallback.onServiceConnected(cct);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceConnectionCallback connectionCallback = callbackRef.get();
            if (connectionCallback != null) connectionCallback.onServiceDisconnected();
        }
    }

    public interface ServiceConnectionCallback {
        /**
         * Called when the service is connected.
         * @param client a CustomTabsClient
         */
        void onServiceConnected(CustomTabsClient client);

        /**
         * Called when the service is disconnected.
         */
        void onServiceDisconnected();
    }

    public static interface Fallback {

        void openUrl(String url);
    }

    /**
     * Builds a default intent by passing null for the Custom Tabs intent.
     */
    public static void openUrl(Activity activity, String url, Fallback fallback){
        openUrl(activity, url, null, fallback);
    }

    @TargetApi(21)
    public static void openUrl(Activity activity, String url, CustomTabsIntent intent,  Fallback fallback){
        // Try to load the chrome tabs.
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        // The fallback is used only when no package is found and a fallback was given; with no
        // package and no fallback, the intent goes out with no package set.
        if (packageName == null && fallback != null){
            fallback.openUrl(url);
        }else{
            // A caller-supplied intent is used as given; a default one gets a visible title and
            // the theme's primary color.
            if (intent == null) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(true);
                // Use the theme's primary color for the toolbar.
                int colorAttr = Build.VERSION.SDK_INT >= 21 ? android.R.attr.colorPrimary
                        : activity.getResources().getIdentifier("colorPrimary", "attr", activity.getPackageName());
                TypedValue value = new TypedValue();
                activity.getTheme().resolveAttribute(colorAttr, value, true);
                int toolbarColor = value.data;
                builder.setToolbarColor(toolbarColor);
                intent = builder.build();
            }
            // Sets the package and URL on the intent itself, so a caller-supplied CustomTabsIntent
            // is changed by this call.
            intent.intent.setPackage(packageName);
            Uri uri = Uri.parse(url);
            intent.intent.setData(uri);
            // Passes the intent's start animation bundle as the activity options.
            ContextCompat.startActivity(activity, intent.intent, intent.startAnimationBundle);
        }
    }
}
