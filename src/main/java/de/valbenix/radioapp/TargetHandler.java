/*
 * Gives this target's answers to the ITargetHandler hooks. It relabels the weather fallback city
 * from a string resource and upper-cases headlines. It passes inner content through unchanged and
 * returns fixed flags for the Blitzer controls, webcam night mode and traffic lights.
 */
package de.valbenix.radioapp;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.news.wetter.WeatherRegionVO;

public class TargetHandler implements ITargetHandler {

	// ========================================================
	// Constructors
	// ========================================================

	public TargetHandler(Context context) {
		this.context = context;
	}

	private Context context;

	// ========================================================
	// Methods
	// ========================================================

	@Override
	public WeatherRegionVO interceptWeatherFallbackLocation(WeatherRegionVO location) {
		// Changes the passed object in place and returns that same instance, so a null location
		// throws here.
		location.setCity(this.context.getString(R.string.weather_fallback_default_city_label));

		return location;
	}

	@Override
	public String interceptHeadline(String headline) {
		// toUpperCase without a Locale uses the device's default locale, so the result can differ
		// by device language.
		return headline == null ? null : headline.toUpperCase();
	}

	@Override
	public boolean hasBlitzerCallButtonControls() {
		return true;
	}

	@Override
	public boolean hasBlitzerFeedbackControls() {
		return true;
	}

	@Override
	public String interceptInnerContent(String innerContent) {
		return innerContent;
	}

	@Override
	public boolean isForceWebcamNightmode() {
		return false;
	}

	@Override
	public boolean isTrafficLightsEnabled() {
		return true;
	}
}
