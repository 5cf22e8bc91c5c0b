package de.gd.permission.model

/**
 * A Permission that can be checked
 */
data class Permission(
    var name: String = "",
    var granted: Boolean,
    var shouldShowRequestPermissionRationale: Boolean,
    var revoked: Boolean)
