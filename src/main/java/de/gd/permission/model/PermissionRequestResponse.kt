/*
 * Summarises a permission request. The init block recomputes both flags from requestedPermissions,
 * overriding constructor values, so an empty list yields allPermissionsGranted true and rationale
 * false.
 */
package de.gd.permission.model

/**
 * returned response from requesting permissions
 */
class PermissionRequestResponse(

    var requestedPermissions: MutableList<Permission> = ArrayList(),
    var allPermissionsGranted: Boolean = false,
    var shouldShowRequestPermissionRationale: Boolean = false) {

    init {

        shouldShowRequestPermissionRationale = requestedPermissions.any { it.shouldShowRequestPermissionRationale }

        allPermissionsGranted = requestedPermissions.all { it.granted }
    }
}
