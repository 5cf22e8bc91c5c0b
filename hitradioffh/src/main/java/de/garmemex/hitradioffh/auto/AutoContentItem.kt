package de.garmemex.hitradioffh.auto

/**
 * An entry of the car's playlist: a station, a podcast episode, or a news or traffic report.
 */
data class AutoContentItem(
    val key: String,
    val label: String,
    val sublabel: String,
    val type: String,
    val url: String
) {
    val isPlayableStation: Boolean get() = type == TYPE_STATION

    fun isPodcastEpisode(): Boolean = type == TYPE_PODCAST

    fun isNewsOrTrafficItem(): Boolean = type == TYPE_NEWS || type == TYPE_TRAFFIC

    companion object {
        const val TYPE_STATION = "station"
        const val TYPE_PODCAST = "podcast"
        const val TYPE_NEWS = "news"
        const val TYPE_TRAFFIC = "traffic"
    }
}
