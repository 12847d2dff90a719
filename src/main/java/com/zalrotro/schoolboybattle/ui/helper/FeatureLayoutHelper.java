/*
 * Fills a stats panel with a model's health, force and defense values, and shows or hides that
 * panel as a whole. The constructor looks up the panel and its three text views once, so
 * bindFeatures can be called again and again to refresh the values without further lookups.
 */
package com.zalrotro.schoolboybattle.ui.helper;

import android.view.View;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBFeatures;
import com.zalrotro.schoolboybattle.utils.CodeUtils;

public class FeatureLayoutHelper {

	private final TextView health;
	private final TextView force;
	private final TextView protect;
	private final View featureLayout;

	/**
	 * featureLayoutParent must contain a view with id features_layout, and that view must hold the
	 * three feature text views.
	 */
	public FeatureLayoutHelper(View featureLayoutParent) {
		featureLayout = featureLayoutParent.findViewById(R.id.features_layout);
		this.health = (TextView) featureLayout.findViewById(R.id.feature_layout_health);
		this.force = (TextView) featureLayout.findViewById(R.id.feature_layout_force);
		this.protect = (TextView) featureLayout.findViewById(R.id.feature_layout_protect);
	}

	public void bindFeatures(SBFeatures features) {
		this.health.setText(CodeUtils.amountToString(features.getHealth()));
		this.force.setText(CodeUtils.amountToString(features.getForce()));
		// The protect field shows the model's defense value.
		this.protect.setText(CodeUtils.amountToString(features.getDefense()));
	}

	/**
	 * Applies to the whole panel, so all three values appear or disappear together.
	 */
	public void setVisibility(int visibility) {
		featureLayout.setVisibility(visibility);
	}

}
