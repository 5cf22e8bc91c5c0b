package de.garmemex.hitradioffh.misc

/**
 * The server refused the user's tokens even after a refresh: the user has to log in again.
 */
class LogoutException : Exception()
