package de.garmemex.hitradioffh.audio

/**
 * Has [listenerid] and [timestamp] placeholders but no [consentstring] one.
 */
const val STATIC_VAST_URL =
    "https://radio.adserver.example/vast/2.0/request/alias/id104?companion_zone_alias=id64&aw_0_req.gdpr=true&aw_0_enc.profileId=7&listenerid=[listenerid]&cb=[timestamp]"

const val SHOULD_ALWAYS_SHOW_STATIC_PREROLL_AD = false
