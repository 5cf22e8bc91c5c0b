/*
 * Sets the three injected fields of SpritspionFragment for Dagger: a WebViewClient, a
 * PermissionController and a DefaultLocationController. One provider per field is stored at
 * construction, and injectMembers takes a value from each and writes it directly into the field of
 * the given instance.
 */
package de.valbenix.radioapp.fragments.service;

import android.webkit.WebViewClient;

import dagger.MembersInjector;

import de.gd.permission.interfaces.PermissionController;
import de.valbenix.radioapp.controller.DefaultLocationController;

import javax.inject.Provider;

public final class SpritspionFragment_MembersInjector implements MembersInjector<SpritspionFragment> {
  private final Provider<WebViewClient> webViewClientProvider;
  private final Provider<PermissionController> permissionControllerProvider;
  private final Provider<DefaultLocationController> defaultLocationControllerProvider;

  public SpritspionFragment_MembersInjector(Provider<WebViewClient> webViewClientProvider, Provider<PermissionController> permissionControllerProvider, Provider<DefaultLocationController> defaultLocationControllerProvider) {  
    this.webViewClientProvider = webViewClientProvider;
    this.permissionControllerProvider = permissionControllerProvider;
    this.defaultLocationControllerProvider = defaultLocationControllerProvider;
  }

  public static MembersInjector<SpritspionFragment> create(Provider<WebViewClient> webViewClientProvider, Provider<PermissionController> permissionControllerProvider, Provider<DefaultLocationController> defaultLocationControllerProvider) {  
      return new SpritspionFragment_MembersInjector(webViewClientProvider, permissionControllerProvider, defaultLocationControllerProvider);
  }

  @Override
  public void injectMembers(SpritspionFragment instance) {  
    // Each field gets its own get() call, so what each injection receives depends on how its
    // provider is bound. The fields are set in a fixed order, web client first and location
    // controller last.
    injectWebViewClient(instance, webViewClientProvider.get());
    injectPermissionController(instance, permissionControllerProvider.get());
    injectDefaultLocationController(instance, defaultLocationControllerProvider.get());
  }

  /**
   * Each static setter writes one field and does nothing else, so a single dependency can be set
   * by hand without any provider.
   */
  public static void injectWebViewClient(SpritspionFragment instance, WebViewClient webViewClient) {  
    instance.webViewClient = webViewClient;
  }

  public static void injectPermissionController(SpritspionFragment instance, PermissionController permissionController) {  
    instance.permissionController = permissionController;
  }

  public static void injectDefaultLocationController(SpritspionFragment instance, DefaultLocationController defaultLocationController) {  
    instance.defaultLocationController = defaultLocationController;
  }
}
