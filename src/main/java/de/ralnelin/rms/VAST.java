/*
 * Mutable bean for one parsed VAST ad, filled field by field through its setters and read back
 * through matching getters, with no logic beyond toString. The numeric values are boxed Integers,
 * so null means not parsed while 0 is a real value. The total duration is held as separate minutes
 * and seconds and is not combined here.
 */
package de.ralnelin.rms;

/**
 * The fields of one VAST ad that VastUtil reads: title, impression, duration, media file, the
 * five tracking URLs and the companion banner. Durations and companion sizes stay null until
 * parsed, so VastUtil can tell a missing value from zero.
 */
public class VAST {
    private String adTitle;
    private String impressionUrl;
    private String mediaFileUrl;
    /**
     * Minutes and seconds are kept apart. If they are set as 1 and 30, the total is 1 * 60 + 30 =
     * 90 seconds, which a reader must work out itself.
     */
    private Integer durationMins;
    private Integer durationSecs;

    /**
     * Event URLs in VAST order: start, then the first quartile, midpoint and third quartile at 25,
     * 50 and 75 percent of the duration, then complete.
     */
    private String trackingStart;
    private String trackingFirstQuartile;
    private String trackingMidpoint;
    private String trackingThirdQuartile;
    private String trackingComplete;

    /**
     * Companion banner data. Its height and width are boxed like the durations, so an unset size
     * stays null rather than reading as 0.
     */
    private String bannerClickUrl;
    private String bannerResUrl;
    private String bannerTrackingUrl;
    private Integer companionAdHeight;
    private Integer companionAdWidth;

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getMediaFileUrl() {
        return mediaFileUrl;
    }

    public void setMediaFileUrl(String mediaFileUrl) {
        this.mediaFileUrl = mediaFileUrl;
    }

    public Integer getDurationMins() {
        return durationMins;
    }

    public void setDurationMins(Integer durationMins) {
        this.durationMins = durationMins;
    }

    public Integer getDurationSecs() {
        return durationSecs;
    }

    public void setDurationSecs(Integer durationSecs) {
        this.durationSecs = durationSecs;
    }

    public String getTrackingStart() {
        return trackingStart;
    }

    public void setTrackingStart(String trackingStart) {
        this.trackingStart = trackingStart;
    }

    public String getTrackingFirstQuartile() {
        return trackingFirstQuartile;
    }

    public void setTrackingFirstQuartile(String trackingFirstQuartile) {
        this.trackingFirstQuartile = trackingFirstQuartile;
    }

    public String getTrackingMidpoint() {
        return trackingMidpoint;
    }

    public void setTrackingMidpoint(String trackingMidpoint) {
        this.trackingMidpoint = trackingMidpoint;
    }

    public String getTrackingThirdQuartile() {
        return trackingThirdQuartile;
    }

    public void setTrackingThirdQuartile(String trackingThirdQuartile) {
        this.trackingThirdQuartile = trackingThirdQuartile;
    }

    public String getTrackingComplete() {
        return trackingComplete;
    }

    public void setTrackingComplete(String trackingComplete) {
        this.trackingComplete = trackingComplete;
    }

    public String getBannerClickUrl() {
        return bannerClickUrl;
    }

    public void setBannerClickUrl(String bannerClickUrl) {
        this.bannerClickUrl = bannerClickUrl;
    }

    public String getBannerResUrl() {
        return bannerResUrl;
    }

    public void setBannerResUrl(String bannerResUrl) {
        this.bannerResUrl = bannerResUrl;
    }

    public String getBannerTrackingUrl() {
        return bannerTrackingUrl;
    }

    public void setBannerTrackingUrl(String bannerTrackingUrl) {
        this.bannerTrackingUrl = bannerTrackingUrl;
    }

    public Integer getCompanionAdHeight() {
        return companionAdHeight;
    }

    public void setCompanionAdHeight(Integer companionAdHeight) {
        this.companionAdHeight = companionAdHeight;
    }

    public Integer getCompanionAdWidth() {
        return companionAdWidth;
    }

    public void setCompanionAdWidth(Integer companionAdWidth) {
        this.companionAdWidth = companionAdWidth;
    }

    @Override
    public String toString() {
        // Only the title, media file and duration are printed; the tracking and banner URLs are
        // left out. The duration is joined with a colon and no padding, so 1 minute 5 seconds
        // prints as 1:5, and unset parts print as null:null.
        return "VAST{adTitle=" + adTitle + ", mediaFileUrl=" + mediaFileUrl
                + ", duration=" + durationMins + ":" + durationSecs + "}";
    }
}
