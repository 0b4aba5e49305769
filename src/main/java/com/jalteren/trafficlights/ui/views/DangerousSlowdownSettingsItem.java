/*
 * A settings row with an icon, a label and a switch. Tapping anywhere on the row toggles the
 * switch, and a listener hears about each change. Every constructor builds the row through
 * initView, which can take the icon, label and initial state from XML attributes. The checked
 * field mirrors the switch: setChecked writes both, and isChecked re-reads the switch to refresh
 * the field. An int value can be stored and read back; the row itself does not use it.
 */
package com.jalteren.trafficlights.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.trafficlights.R;

public class DangerousSlowdownSettingsItem extends LinearLayout {
	/**
	 * Called with the row itself whenever the switch's state changes, whether from a tap or from
	 * setChecked.
	 */
	public interface ItemCheckedListener {
		void onItemCheckedChanged(DangerousSlowdownSettingsItem item);
	}

	@BindView(R.id.dangerous_slowdown_settings_item_icon)
	protected ImageView iconView;
	@BindView(R.id.dangerous_slowdown_settings_item_text)
	protected TextView textView;
	@BindView(R.id.dangerous_slowdown_settings_item_switch)
	protected SwitchCompat switchView;

	/**
	 * Can lag behind the switch until setChecked or isChecked updates it.
	 */
	boolean checked;
	private int value;
	private String text;
	private ItemCheckedListener checkedListener;

	public DangerousSlowdownSettingsItem(Context context) {
		super(context);
		initView(context, null);
	}

	public DangerousSlowdownSettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public DangerousSlowdownSettingsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DangerousSlowdownSettingsItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {

		// Inflate layout while including this view into parent view
		inflate(context, R.layout.view_dangerous_slowdown_settings_item, this);

		// The layout is inflated into this view as its root, so its children must exist before
		// ButterKnife.bind runs.
		setOrientation(LinearLayout.HORIZONTAL);
		setClickable(true);
		setBackground(CompatUtils.getTouchFeedbackBackground(context));

		// Must follow inflate, because it looks up the child views the layout has just added.
		ButterKnife.bind(this);

		// Set custom parameters from XML attributes
		if(attrs != null) {
			// Attributes come from the DangerousSlowdownSettingsItem styleable; the array is
			// recycled in finally even if a read throws.
			final TypedArray ta = context.getTheme().obtainStyledAttributes(
					attrs,
					R.styleable.DangerousSlowdownSettingsItem, 0, 0);
			try {
				// Set icon if provided
				int iconId = ta.getResourceId(0, 0);
				// Index 0 is read as the icon resource; 0 means none was given, leaving the
				// layout's icon.
				if (iconId != 0) {
					setIcon(iconId);
				}

				// Set text (which is item name) if provided
				text = ta.getString(2);
				// Index 2 is read as the label; an absent attribute gives null, which clears the
				// label.
				textView.setText(text);

				// Set checked state if provided
				checked = ta.getBoolean(1, true);
				// Index 1 defaults to true, so rows created from XML start checked unless told
				// otherwise. Without attributes, checked stays false and the switch keeps its
				// layout state.
				switchView.setChecked(checked);

			} finally {
				ta.recycle();
			}
		}

		// Handle item clicking by toggling check box
		this.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row click flips the stored checked value and pushes it to the switch, which
				// then fires the change listener.
				setChecked(!checked);
			}
		}));

		//Handle check box toggle
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// The listener is optional; with none set, changes go unreported.
				if(checkedListener != null) {
					checkedListener.onItemCheckedChanged(DangerousSlowdownSettingsItem.this);
				}
			}
		});

	}

	public void setOnCheckedChangedListener(ItemCheckedListener l) {
		this.checkedListener = l;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	public void setIcon(int resource) {
		Drawable drawable = CompatUtils.getDrawable(getContext(), resource);
		iconView.setImageDrawable(drawable);
	}

	public void setText(int resourceId) {
		text = getContext().getString(resourceId);
		textView.setText(text);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		// The switch fires its change listener only if this value differs from its current state.
		switchView.setChecked(this.checked);
	}

	public final boolean isChecked() {
		// Re-syncs the field from the switch, since the switch can also be toggled directly.
		checked = switchView.isChecked();
		return checked;
	}
}
