package com.jalteren.trafficlights.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalteren.sdk.ui.chrometabs.ChromeTabsHelper;
import com.jalteren.trafficlights.App;
import com.jalteren.trafficlights.R;

import java.util.Calendar;

public class AboutFragment extends AppDialogFragment {

    public static final String FRAGMENT_TAG = AboutFragment.class.getSimpleName();

    @SuppressWarnings("CanBeFinal")
    @BindView(R.id.copyright_text) protected TextView copyrightText;
    @SuppressWarnings("CanBeFinal")
    @BindView(R.id.about_logo) protected ImageView aboutLogoImage;

    private ChromeTabsHelper chromeTabsHelper;

    public static void showAbout(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(FRAGMENT_TAG);
        // Dismisses any dialog already shown under the tag before showing a new one, so repeated
        // calls replace the dialog rather than stack copies.
        if (f != null && f instanceof DialogFragment) {
            ((DialogFragment) f).dismiss();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // instantiate gets no arguments bundle here, so AppDialogFragment finds no
        // "_reveal_center" and skips the circular reveal for this dialog.
        AboutFragment fragment = (AboutFragment) AboutFragment.instantiate(
                activity,
                AboutFragment.class.getName());
        fragment.show(ft, FRAGMENT_TAG);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is bound as optional, so it is null whenever the layout has no view with
        // that id.
        if (toolbar != null) {
            String shortAppName = getString(R.string.app_name_short);
            toolbar.setTitle(getString(R.string.about_title, shortAppName));
        }

        String fullAppName = getString(R.string.app_name);
        String appVersion = App.getAppVersion(getActivity());
        // The year comes from the device clock when the view is created. Name, version and year
        // fill the format arguments of about_copyright_info in that order.
        String currentYear = Integer.valueOf(Calendar.getInstance().get(Calendar.YEAR)).toString();
        String copyrightStr = getResources().getString(R.string.about_copyright_info);

        copyrightText.setText(String.format(copyrightStr, fullAppName, appVersion, currentYear));

        aboutLogoImage.setOnClickListener(new MultiTapClickListener() {
            @Override
            public void onMultiTap() {
                try {
                    // The class is looked up by name at runtime. If it cannot be instantiated, the
                    // exception is swallowed and the tap series does nothing. If the instance is
                    // not an AppDialogFragment, nothing is shown and this dialog stays open.
                    Fragment f = Fragment.instantiate(
                            AboutFragment.this.getActivity(),
                            "com.jalteren.trafficlights.ui.fragments.DeveloperOptionsFragment");
                    if (f instanceof AppDialogFragment) {
                        FragmentManager fm = AboutFragment.this.getActivity().getSupportFragmentManager();
                        AppDialogFragment dialog = (AppDialogFragment) f;
                        dialog.show(fm, dialog.getClass().getSimpleName());
                        AboutFragment.this.dismiss();
                    }
                } catch (Fragment.InstantiationException e) {
                    // developer options fragment is not available
                }
            }
        });

        // The bind here is paired with the unbind in onDestroyView, so the helper lives exactly as
        // long as the view.
        chromeTabsHelper = new ChromeTabsHelper(getActivity());
        chromeTabsHelper.bind();
    }

    @Override
    public void onDestroyView() {
        // Releases the helper before super runs AppDialogFragment's view unbinding.
        chromeTabsHelper.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.about_link_privacy)
    protected void onPrivacyClick() {
        openInBrowser(getString(R.string.about_url_privacy_policy));
    }

    @OnClick(R.id.about_link_jalteren_terms)
    protected void onTermsClick() {
        openInBrowser(getString(R.string.about_url_terms_of_use));
    }

    @OnClick(R.id.about_link_website)
    protected void onWebsiteClick() {
        openInBrowser(getString(R.string.about_url_jalteren_website));
    }

    @OnClick(R.id.about_link_legal_notices)
    protected void onLegalNoticesClick() {
        // The new dialog is shown on the child fragment manager, and the lookup for an existing
        // one uses the same manager.
        LegalNoticesDialogFragment dialogFragment = new LegalNoticesDialogFragment();
        FragmentManager childFM = getChildFragmentManager();

        FragmentManager fm = childFM;
        // The tag is the nested class's full name, the same tag the new dialog is shown under
        // below.
        Fragment f = fm.findFragmentByTag(LegalNoticesDialogFragment.class.getName());
        if (f != null && f instanceof DialogFragment) {
            ((DialogFragment) f).dismiss();
        }

        dialogFragment.show(childFM, LegalNoticesDialogFragment.class.getName());
    }

    @OnClick(R.id.about_link_google_terms)
    protected void onGoogleTermsClick() {
        openInBrowser(getString(R.string.about_url_google_terms_conditions));
    }

    @OnClick(R.id.about_link_google_privacy_policy)
    protected void onGooglePrivacyPolicyClick() {
        openInBrowser(getString(R.string.about_url_google_privacy_policy));
    }

    /**
     * Passes the URL to ChromeTabsHelper.openUrl with a fallback. If the helper calls the
     * fallback, it starts a plain ACTION_VIEW intent for the same URL from this fragment.
     */
    private void openInBrowser(String url) {
        ChromeTabsHelper.openUrl(getActivity(), url, new ChromeTabsHelper.Fallback() {
            @Override
            public void openUrl(String url) {
                Intent defaultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                AboutFragment.this.startActivity(defaultIntent);
            }
        });
    }

    /**
     * Shows a cancelable, titled MaterialDialog whose body is filled in later with the Google Play
     * services open-source license text.
     */
    public static final class LegalNoticesDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .canceledOnTouchOutside(true)
                    .cancelable(true)
                    .title(R.string.about_legal_notices)
                    .show();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The license text is fetched in doInBackground, off the main thread.
                    // onPostExecute then sets it as the dialog content on the main thread, once
                    // the dialog has been shown.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            return GoogleApiAvailability.getInstance().getOpenSourceSoftwareLicenseInfo(getActivity());
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            dialog.setContent(result);
                        }
                    }.execute();
                }
            });

            return dialog;
        }
    }

    // Calls onMultiTap() once enough taps arrive within the interval.
    static class MultiTapClickListener implements View.OnClickListener {

        /**
         * A tap series must finish within this many milliseconds, counted from its first tap.
         */
        private static final int MULTITAP_INTERVAL = 1000; // max time for a tap series in ms
        /**
         * Number of taps in one series needed to fire onMultiTap.
         */
        private static final int MULTITAP_COUNT = 5;

        private long lastTapTime;
        private int tapCount;

        @Override
        public void onClick(View v) {
            // Measures the time since the first tap of the current series. For example, taps at 0,
            // 200, 400, 600 and 800 ms reach a count of 5 and fire onMultiTap. If the fifth tap
            // comes at 1100 ms instead, the gap exceeds 1000, the count resets, and that tap
            // starts a new series.
            long multiTapInterval = (SystemClock.elapsedRealtime() - lastTapTime);
            if (multiTapInterval > MULTITAP_INTERVAL) {
                tapCount = 0;
            }

            if (tapCount == 0) {
                lastTapTime = SystemClock.elapsedRealtime();
            }

            tapCount++;
            if (tapCount >= MULTITAP_COUNT) {
                // Zeroing lastTapTime makes the next tap's interval exceed the limit, so counting
                // starts over instead of firing again on a sixth tap.
                lastTapTime = 0;
                onMultiTap();
            }
        }

        /**
         * Does nothing by default; the logo listener overrides it.
         */
        public void onMultiTap() {
        }
    }

}
