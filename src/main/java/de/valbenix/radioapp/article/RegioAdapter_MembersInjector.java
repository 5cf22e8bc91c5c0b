/*
 * Dagger members injector for RegioAdapter: it holds a provider of ITargetHandler and, on
 * injectMembers, fetches one instance from it and writes it into the adapter's protected
 * targetHandler field, which it can reach because it sits in the same package.
 */
package de.valbenix.radioapp.article;

import dagger.MembersInjector;

import de.valbenix.radioapp.ITargetHandler;

import javax.inject.Provider;

public final class RegioAdapter_MembersInjector implements MembersInjector<RegioAdapter> {
  private final Provider<ITargetHandler> targetHandlerProvider;

  public RegioAdapter_MembersInjector(Provider<ITargetHandler> targetHandlerProvider) {  
    this.targetHandlerProvider = targetHandlerProvider;
  }

  public static MembersInjector<RegioAdapter> create(
      Provider<ITargetHandler> targetHandlerProvider) {  
    return new RegioAdapter_MembersInjector(targetHandlerProvider);
  }

  @Override
  public void injectMembers(RegioAdapter instance) {  
    injectTargetHandler(instance, targetHandlerProvider.get());
  }

  public static void injectTargetHandler(
      RegioAdapter instance, ITargetHandler targetHandler) {
    instance.targetHandler = targetHandler;
  }
}
