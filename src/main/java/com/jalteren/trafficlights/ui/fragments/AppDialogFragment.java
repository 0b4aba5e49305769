/*
 * Base for full-screen dialog fragments. Subclasses supply a layout id; this class inflates it,
 * binds its views with ButterKnife, and makes the optional toolbar's back arrow and the Back key
 * dismiss the dialog. On Lollipop and later it also plays a circular reveal from a point passed in
 * the arguments. The Unbinder created in onCreateView is released in onDestroyView, and every
 * dismiss goes through dismissAllowingStateLoss.
 */
package com.jalteren.trafficlights.ui.fragments;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalteren.trafficlights.R;

public abstract class AppDialogFragment extends DialogFragment {

    @SuppressWarnings("CanBeFinal")
    @BindView(R.id.toolbar) protected Toolbar toolbar;

    protected Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the MATCH_PARENT window set in onStart, this frameless style makes the
        // dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            // The window size is applied on each start, once the dialog exists. When the fragment
            // is embedded rather than shown as a dialog, getDialog is null and this block is
            // skipped.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Only the key-down of Back is consumed. Its key-up and all other keys return
                    // false.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        AppDialogFragment.this.dismiss();
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself on the first pre-draw, so the check runs once
                    // per created view, after layout has given the view its size.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);

                    AppDialogFragment fragment = AppDialogFragment.this;
                    if (fragment.getView() != null && fragment.getView().isAttachedToWindow() &&
                            fragment.getArguments() != null && fragment.getArguments().containsKey("_reveal_center")) {
                        // The array holds x and y in the view's pixels; a null array means 0,0. A
                        // point outside the view skips the animation and leaves the key in place.
                        // For example, on a 1080x1920 view with center {540, 960}, the reveal
                        // grows from radius 0 to 1920.
                        int[] center = fragment.getArguments().getIntArray("_reveal_center");
                        int x = center != null ? center[0] : 0;
                        int y = center != null ? center[1] : 0;
                        if (x < 0 || x >= fragment.getView().getWidth() ||
                                y < 0 || y >= fragment.getView().getHeight()) {
                            return true;
                        }

                        int startRadius = 0;
                        int endRadius = Math.max(fragment.getView().getWidth(), fragment.getView().getHeight());

                        Animator va = ViewAnimationUtils.createCircularReveal(fragment.getView(), x, y, startRadius, endRadius);
                        va.start();

                        // Removing the key stops a later view of this fragment from replaying the
                        // reveal.
                        fragment.getArguments().remove("_reveal_center");
                    }

                    // Returning true lets the pending frame draw.
                    return true;
                }
            });
        }

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDialogFragment.this.dismiss();
                }
            });
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getActivity() != null && getActivity() instanceof DismissCallback) {
            getActivity();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The Unbinder from onCreateView runs after super and throws if called a second time.
        unbinder.unbind();
    }

    @Override
    public void dismiss() {
        // Every dismiss, including those from the toolbar, the Back key and subclasses, goes
        // through dismissAllowingStateLoss, so dismissing after the activity has saved its state
        // does not throw.
        super.dismissAllowingStateLoss();
    }

    /**
     * Returns the layout that onCreateView inflates. It must contain every view the subclass
     * binding requires.
     */
    protected abstract int getLayoutResId();

    public interface DismissCallback {
    }

}
