package com.jalteren.trafficlights.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.trafficlights.R;

public class AboutFragment_ViewBinding extends AppDialogFragment_ViewBinding {
  private AboutFragment target;

  private View view2131820734;

  private View view2131820735;

  private View view2131820736;

  private View view2131820737;

  private View view2131820738;

  private View view2131820739;

  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has a different type. The
    // quoted text names the field in that error.
    target.aboutLogoImage = Utils.findRequiredViewAsType(source, R.id.about_logo, "field 'aboutLogoImage'", ImageView.class);
    target.copyrightText = Utils.findRequiredViewAsType(source, R.id.copyright_text, "field 'copyrightText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.about_link_privacy, "method 'onPrivacyClick'");
    view2131820734 = view;
    // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_link_jalteren_terms, "method 'onTermsClick'");
    view2131820735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_link_website, "method 'onWebsiteClick'");
    view2131820736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWebsiteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_link_legal_notices, "method 'onLegalNoticesClick'");
    view2131820737 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLegalNoticesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_link_google_terms, "method 'onGoogleTermsClick'");
    view2131820738 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoogleTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_link_google_privacy_policy, "method 'onGooglePrivacyPolicyClick'");
    view2131820739 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGooglePrivacyPolicyClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first means a second unbind throws here instead of touching views already
    // released.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    AboutFragment target = this.target;
    this.target = null;

    target.aboutLogoImage = null;
    target.copyrightText = null;

    view2131820734.setOnClickListener(null);
    view2131820734 = null;
    view2131820735.setOnClickListener(null);
    view2131820735 = null;
    view2131820736.setOnClickListener(null);
    view2131820736 = null;
    view2131820737.setOnClickListener(null);
    view2131820737 = null;
    view2131820738.setOnClickListener(null);
    view2131820738 = null;
    view2131820739.setOnClickListener(null);
    view2131820739 = null;

    // The superclass unbind runs last and nulls the toolbar field.
    super.unbind();
  }
}
