/*
 * Bindable state for the graph's connection status: a status text, an icon and a one-decimal value
 * string. Each setter raises a property change so that bound views refresh.
 */
package com.zalnedex.flextune.ui.view.graph;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.databinding.BaseObservable;

import com.zalnedex.flextune.R;

import java.util.Locale;

public class GraphStatusViewModel extends BaseObservable {
	private Context context;

	private String statusText = "Not Connected";
	private Drawable icon;
	private String valueText = "0.0";

	public GraphStatusViewModel(Context context) {
		this.context = context;
		this.icon = context.getResources().getDrawable(R.drawable.bf_info_icon_red, null);
	}

	public String getStatusText() {
		return statusText;
	}

	public String getValueText() {
		return valueText;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
		notifyPropertyChanged(1);

		// The check ignores case: "Not Connected" gets the red icon and "Connected" the green one.
		if (statusText.toLowerCase().contains("not"))
			setIcon(context.getResources().getDrawable(R.drawable.bf_info_icon_red, null));
		else
			setIcon(context.getResources().getDrawable(R.drawable.bf_info_icon_green, null));
	}

	public void setValueText(float valueText) {
		// Locale.US keeps a dot as the decimal separator; 12.34 becomes "12.3".
		this.valueText = String.format(Locale.US, "%.1f", valueText);
		notifyPropertyChanged(6);
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
		notifyPropertyChanged(7);
	}
}
