package de.valbenix.radioapp.article.viewholder;

import dagger.MembersInjector;

import de.valbenix.radioapp.controller.interfaces.IDiscussController;

import javax.inject.Provider;

/**
 * Dagger members injector that fills the controller field of DisqusCommentViewHolder. It assigns
 * the field directly, so the field must stay visible within this package.
 */
public final class DisqusCommentViewHolder_MembersInjector implements MembersInjector<DisqusCommentViewHolder> {
  private final Provider<IDiscussController> discussControllerProvider;

  public DisqusCommentViewHolder_MembersInjector(Provider<IDiscussController> discussControllerProvider) {
    this.discussControllerProvider = discussControllerProvider;
  }

  public static MembersInjector<DisqusCommentViewHolder> create(Provider<IDiscussController> discussControllerProvider) {
    return new DisqusCommentViewHolder_MembersInjector(discussControllerProvider);
  }

  @Override
  public void injectMembers(DisqusCommentViewHolder instance) {
    // The provider is asked again on every injection, so its scope decides whether holders share
    // one controller.
    injectDiscussController(instance, discussControllerProvider.get());
  }

  /**
   * Injects the {@code discussController} property to the provided
   * {@link DisqusCommentViewHolder} instance, bypassing any scoping rules.
   * Such a field injection may be useful in rare situations where constructor
   * injection is not possible.
   */
  public static void injectDiscussController(DisqusCommentViewHolder instance, IDiscussController discussController) {
    instance.discussController = discussController;
  }
}
