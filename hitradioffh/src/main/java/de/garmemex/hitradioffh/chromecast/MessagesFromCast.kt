package de.garmemex.hitradioffh.chromecast

/**
 * What the cast receiver plays: the media's content id, the custom data the app sent with it
 * (song ids, title, artist, cover colour) and its metadata.
 */
data class MessageFromCastMetaData(val media: CastMedia?)

data class CastMedia(
    val contentID: String?,
    val customData: CastCustomData?,
    val metadata: CastMetadata?
)

data class CastCustomData(
    val masterSong: String?,
    val id: String?,
    val title: String?,
    val artist: String?,
    val coverColor: String?
)

data class CastMetadata(val title: String?, val subtitle: String?, val images: List<CastImage>?)

data class CastImage(val url: String?)

/** The user bookmarked the song running on the receiver. */
data class MessageFromCastBookmark(val media: CastMedia?)

/** The receiver's player went idle; endedReason "END_OF_STREAM" when the media played to its end. */
data class MessageFromCastFinished(val endedReason: String?)

/** The user voted on the receiver for the song with this master id. */
data class MessageFromCastMusicVote(val votingAction: String?, val songMasterId: String?)
