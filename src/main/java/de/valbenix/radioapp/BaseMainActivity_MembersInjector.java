/*
 * Dagger members injector for BaseMainActivity. It keeps one Provider per injected field. On
 * injectMembers it asks each provider for a value and assigns it directly to the activity's
 * matching field, in a fixed order. The static create factory builds the injector from the five
 * providers. The static per-field inject methods let a component set a single field without going
 * through the whole injector.
 */
package de.valbenix.radioapp;

import dagger.MembersInjector;

import de.gd.permission.interfaces.PermissionController;
import de.valbenix.radioapp.controller.DefaultLocationController;
import de.valbenix.radioapp.controller.PowerManagementController;
import de.valbenix.radioapp.player.AudioPlayerController;
import de.valbenix.radioapp.web.javascript.UploadFileController;

import javax.inject.Provider;

/**
 * One instance can inject any number of activities, because it holds only providers and no
 * activity.
 */
public final class BaseMainActivity_MembersInjector implements
    MembersInjector<BaseMainActivity> {
    private final Provider<AudioPlayerController> audioPlayerControllerProvider;

    private final Provider<UploadFileController> uploadFileControllerProvider;

    private final Provider<PowerManagementController> powerManagementControllerProvider;

    private final Provider<DefaultLocationController> defaultLocationControllerProvider;

    private final Provider<PermissionController> permissionControllerProvider;

    public BaseMainActivity_MembersInjector(
        Provider<AudioPlayerController> audioPlayerControllerProvider,
        Provider<UploadFileController> uploadFileControllerProvider,
        Provider<PowerManagementController> powerManagementControllerProvider,
        Provider<DefaultLocationController> defaultLocationControllerProvider,
        Provider<PermissionController> permissionControllerProvider) {
        this.audioPlayerControllerProvider = audioPlayerControllerProvider;
        this.uploadFileControllerProvider = uploadFileControllerProvider;
        this.powerManagementControllerProvider = powerManagementControllerProvider;
        this.defaultLocationControllerProvider = defaultLocationControllerProvider;
        this.permissionControllerProvider = permissionControllerProvider;
    }

    /**
     * Equivalent to calling the constructor with the same five providers in the same order.
     */
    public static MembersInjector<BaseMainActivity> create(
        Provider<AudioPlayerController> audioPlayerControllerProvider,
        Provider<UploadFileController> uploadFileControllerProvider,
        Provider<PowerManagementController> powerManagementControllerProvider,
        Provider<DefaultLocationController> defaultLocationControllerProvider,
        Provider<PermissionController> permissionControllerProvider) {
        return new BaseMainActivity_MembersInjector(
        audioPlayerControllerProvider,
        uploadFileControllerProvider,
        powerManagementControllerProvider,
        defaultLocationControllerProvider,
        permissionControllerProvider);
    }

    /**
     * Each provider is queried only now, at injection time, and not when the injector is built.
     * Fields are set in this order: audio player, upload, power management, location, permission.
     * An exception from one provider leaves the later fields unset.
     */
    @Override
    public void injectMembers(BaseMainActivity instance) {
        injectAudioPlayerController(instance, audioPlayerControllerProvider.get());
        injectUploadFileController(instance, uploadFileControllerProvider.get());
        injectPowerManagementController(instance, powerManagementControllerProvider.get());
        injectDefaultLocationController(instance, defaultLocationControllerProvider.get());
        injectPermissionController(instance, permissionControllerProvider.get());
    }

    /**
     * Assigns the field directly, which requires it to be visible from this package. The same
     * holds for the four other inject methods.
     */
    public static void injectAudioPlayerController(BaseMainActivity instance,
        AudioPlayerController audioPlayerController) {
        instance.audioPlayerController = audioPlayerController;
    }

    public static void injectUploadFileController(BaseMainActivity instance,
        UploadFileController uploadFileController) {
        instance.uploadFileController = uploadFileController;
    }

    public static void injectPowerManagementController(BaseMainActivity instance,
        PowerManagementController powerManagementController) {
        instance.powerManagementController = powerManagementController;
    }

    public static void injectDefaultLocationController(BaseMainActivity instance,
        DefaultLocationController defaultLocationController) {
        instance.defaultLocationController = defaultLocationController;
    }

    public static void injectPermissionController(BaseMainActivity instance,
        PermissionController permissionController) {
        instance.permissionController = permissionController;
    }
}
