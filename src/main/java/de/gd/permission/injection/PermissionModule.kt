/*
 * Dagger module binding PermissionController to DefaultPermissionController under ActivityScope,
 * so one activity-scoped component injects a single shared instance.
 */
package de.gd.permission.injection

import dagger.Binds
import dagger.Module

import de.gd.permission.DefaultPermissionController
import de.gd.permission.interfaces.PermissionController
import de.valbenix.radioapp.internal.dagger.scopes.ActivityScope

@Module
@Suppress("unused")
abstract class PermissionModule {

    @Binds
    @ActivityScope
    abstract fun bindPermissionController(imagePicker: DefaultPermissionController): PermissionController


}
