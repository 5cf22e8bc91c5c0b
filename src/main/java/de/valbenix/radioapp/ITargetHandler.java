package de.valbenix.radioapp;

import de.valbenix.radioapp.model.news.wetter.WeatherRegionVO;

/**
 * Target-specific switches and text hooks. Instances come from
 * ITargetFactory.constructTargetHandler, and callers branch on these answers instead of on the
 * build.
 */
public interface ITargetHandler {

	/**
	 * Return true here, when traffic light(s) should be shown for the speed cam
	 */
	boolean isTrafficLightsEnabled();

	/**
	 * When this method returns true all webcams will be shown in night mode.
	 *
	 * @return true or false
	 */
	boolean isForceWebcamNightmode();

	/**
	 * Returns the weather location for the provided location.
	 */
	WeatherRegionVO interceptWeatherFallbackLocation(WeatherRegionVO location);

	/**
	 * Intercepts a given inner HTML content.
	 *
	 * @param content
	 * 		The inner html content.
	 * @return The modified inner html content.
	 */
	String interceptInnerContent(String content);

	/**
	 * Intercepts a given headline.
	 *
	 * @param headline
	 * 		The headline.
	 * @return The modified headline.
	 */
	String interceptHeadline(String headline);

	boolean hasBlitzerCallButtonControls();

	boolean hasBlitzerFeedbackControls();

}
