/*
 * Dagger subcomponent for one activity's lifetime, combining activity, media player and web
 * bindings with those inherited from its parent. Each inject overload fills the @Inject fields and
 * methods of the object it is given. Dagger picks the overload by the argument's static type, so a
 * supertype reference injects only that supertype's members. Bindings marked @ActivityScope are
 * created once per instance of this component.
 */
package de.valbenix.radioapp.internal.dagger.component;

import dagger.Subcomponent;

import de.valbenix.radioapp.BaseMainActivity;
import de.valbenix.radioapp.article.ArticleFragment;
import de.valbenix.radioapp.article.viewholder.AudioViewHolder;
import de.valbenix.radioapp.article.viewholder.TextAsWebViewViewHolder;
import de.valbenix.radioapp.article.viewholder.WebViewViewHolder;
import de.valbenix.radioapp.controller.MediaPlayerController;
import de.valbenix.radioapp.fragments.WebViewFragment;
import de.valbenix.radioapp.fragments.augenzeugen.AugenzeugenBaseFragment;
import de.valbenix.radioapp.fragments.augenzeugen.AugenzeugenFragment;
import de.valbenix.radioapp.fragments.benachrichtigungen.EnhancedPushNotificationMockFragment;
import de.valbenix.radioapp.fragments.entertainment.PodcastDetailFragment;
import de.valbenix.radioapp.fragments.feedback.FeedbackFragment;
import de.valbenix.radioapp.fragments.horoskop.HoroskopFragment;
import de.valbenix.radioapp.fragments.impressum.ImpressumFragment;
import de.valbenix.radioapp.fragments.music.HitWuenschenFragment;
import de.valbenix.radioapp.fragments.onair.MorningshowFragment;
import de.valbenix.radioapp.fragments.service.ParkhausDetailFragment;
import de.valbenix.radioapp.fragments.service.ParkhausFragment;
import de.valbenix.radioapp.fragments.service.SchulausfaelleFragment;
import de.valbenix.radioapp.fragments.service.SpritspionFragment;
import de.valbenix.radioapp.fragments.service.WetterFragment;
import de.valbenix.radioapp.fragments.verkehr.BlitzerFragment;
import de.valbenix.radioapp.fragments.vtipps.VTippsFragment;
import de.valbenix.radioapp.internal.dagger.modules.ActivityModule;
import de.valbenix.radioapp.internal.dagger.modules.MediaPlayerModule;
import de.valbenix.radioapp.internal.dagger.scopes.ActivityScope;
import de.valbenix.radioapp.view.modalgallery.ModalGalleryActivity;
import de.valbenix.radioapp.web.WebModule;
import de.valbenix.radioapp.web.WebViewPresenter;
import de.valbenix.radioapp.web.javascript.AppJavascriptInterface;

/**
 * ActivityModule has no no-argument constructor, so an instance built with the Activity has to be
 * supplied whenever this subcomponent is created.
 */
@Subcomponent(
        modules = {
                ActivityModule.class,
                MediaPlayerModule.class,
                WebModule.class
        }
)
@ActivityScope
public interface ActivityComponent {
    void inject(BaseMainActivity activity);

    void inject(ArticleFragment fragment);

    // Plain objects such as view holders, presenters and a JavaScript interface are injected here
    // as well, so whoever creates them must have this component at hand to call inject.
    void inject(AudioViewHolder viewHolder);

    void inject(TextAsWebViewViewHolder viewHolder);

    void inject(WebViewViewHolder viewHolder);

    // MediaPlayerModule passes this component into the constructor of the MediaPlayerController it
    // builds, so that controller holds a component with a matching overload.
    void inject(MediaPlayerController mediaPlayerController);

    void inject(WebViewFragment fragment);

    // Both the base fragment type and a concrete fragment type have overloads, so which fields get
    // filled depends on the static type at the call site.
    void inject(AugenzeugenBaseFragment fragment);

    void inject(AugenzeugenFragment from);

    void inject(EnhancedPushNotificationMockFragment from);

    void inject(PodcastDetailFragment from);

    void inject(FeedbackFragment from);

    void inject(HoroskopFragment from);

    void inject(ImpressumFragment from);

    void inject(HitWuenschenFragment from);

    void inject(MorningshowFragment from);

    void inject(ParkhausDetailFragment from);

    void inject(ParkhausFragment from);

    void inject(SchulausfaelleFragment from);

    void inject(SpritspionFragment from);

    void inject(WetterFragment from);

    void inject(BlitzerFragment from);

    void inject(VTippsFragment from);

    void inject(ModalGalleryActivity from);

    void inject(WebViewPresenter webViewPresenter);

    void inject(AppJavascriptInterface appJavascriptInterface);
}
