package de.garmemex.hitradioffh.tracking

/**
 * Handed to the screens by Koin; the tracking itself goes through the functions of Tracking.kt.
 */
class TrackingApi
