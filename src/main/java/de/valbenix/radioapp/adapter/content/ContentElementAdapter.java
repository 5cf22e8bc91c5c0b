/*
 * Maps a list of ContentElement objects to RecyclerView view types and creates holders through
 * ContentElementViewHolderFactory. getItemViewType picks a constant per element class and refines
 * some of them by headline style, gallery size or layout number. Web view and banner elements get
 * a per-position type above a large base, and that type is recorded in a set so onCreateViewHolder
 * can fold it back to the base before asking the factory. Holders call back through
 * ViewHolderController, which forwards to the AdapterController given at construction and drops
 * calls when that is null.
 */
package de.valbenix.radioapp.adapter.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.article.RegioAdapter;
import de.valbenix.radioapp.article.viewholder.ContentElementViewHolder;
import de.valbenix.radioapp.article.viewholder.ContentElementViewHolderFactory;
import de.valbenix.radioapp.domain.model.NewsTopic;
import de.valbenix.radioapp.domain.model.content.BannerContentElement;
import de.valbenix.radioapp.domain.model.content.DisqusContentElement;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement;
import de.valbenix.radioapp.domain.model.content.NTContentElement;
import de.valbenix.radioapp.domain.model.content.RegioSliderContentElement;
import de.valbenix.radioapp.domain.model.content.ShareButtonsContentElement;
import de.valbenix.radioapp.domain.model.content.TextContentElement;
import de.valbenix.radioapp.domain.model.content.TextsliderContentElement;
import de.valbenix.radioapp.domain.model.content.WebViewContentElement;
import de.valbenix.radioapp.domain.model.content.audio.AudioFooterContentElement;
import de.valbenix.radioapp.domain.model.content.audio.AudioSeparatorContentElement;
import de.valbenix.radioapp.domain.model.content.audio.FlatAudioContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.domain.model.content.staggered_gallery.StaggeredGalleryContentElement;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This adapter is responsible for a list of generic {@link ContentElement}s
 * 
 */
@Deprecated
public class ContentElementAdapter extends RecyclerView.Adapter<ContentElementViewHolder> {

	// ========================================================
	// Constant
	// ========================================================

	// ----- view types -----
	public static final int VIEW_TYPE__NOT_IMPL = 0;
	/**
	 * Shares value 0 with VIEW_TYPE__NOT_IMPL, so both map to the same holder type.
	 */
	public static final int VIEW_TYPE__EMPTY = 0;
	public static final int VIEW_TYPE__HEADLINE_MAJOR = 1;
	public static final int VIEW_TYPE__HEADLINE_MINOR = 2;
	public static final int VIEW_TYPE__TEXTVIEW = 3;
	public static final int VIEW_TYPE__TEXTVIEW_AS_WEBVIEW = 4;
	public static final int VIEW_TYPE__GALLERY = 5;
	public static final int VIEW_TYPE__GALLERY_SINGLE_IMAGE = 6;
	public static final int VIEW_TYPE__STAGGERED_GALLERY = 7;
	public static final int VIEW_TYPE__SHARE_BUTTONS = 8;
	public static final int VIEW_TYPE__AUDIO = 9;
	public static final int VIEW_TYPE__AUDIO_SEPARATOR = 10;
	public static final int VIEW_TYPE__DISQUS = 11;
	/**
	 * Base for per-position web view types; position 3 yields 100003. It sits far above the small
	 * fixed constants, so offset types do not collide with them.
	 */
	public static final int VIEW_TYPE__WEBVIEW = 100000;
	public static final int VIEW_TYPE__TEXT_SLIDER = 12;
	public static final int VIEW_TYPE__NT_LAYOUT_1 = 13;
	public static final int VIEW_TYPE__NT_LAYOUT_2 = 14;
	public static final int VIEW_TYPE__NT_LAYOUT_3 = 15;
	public static final int VIEW_TYPE__REGIO_SLIDER = 16;
	public static final int VIEW_TYPE__AUDIO_FOOTER = 17;
	/**
	 * Base for per-position banner types; position 0 yields 200000, the base itself.
	 */
	public static final int VIEW_TYPE__AD_BANNER = 200000;

	// ========================================================
	// Fields
	// ========================================================
	private final boolean isSideBar;
	/**
	 * May be null; every forwarding method in viewHolderController checks it before use.
	 */
	private final AdapterController adapterController;
	private final ContentElementViewHolderFactory contentElementViewHolderFactory;
	private List<ContentElement> contentElements;
	/**
	 * Grows with each web view type handed out and is never cleared. A type therefore stays
	 * recognized by onCreateViewHolder after setContentElements swaps the list.
	 */
	private Set<Integer> webViewViewTypes;
	private Set<Integer> bannerViewTypes;
	/**
	 * Cached result of invalidateItemHasPadding, refreshed only by setContentElements; changes
	 * made to the list afterwards do not update it.
	 */
	private boolean itemsHasPadding;

	// ========================================================
	// Constructors
	// ========================================================

	public ContentElementAdapter(final AdapterController ac, final boolean isSideBar) {
		this.isSideBar = isSideBar;
		this.adapterController = ac;
		this.webViewViewTypes = new HashSet<>();
		this.bannerViewTypes = new HashSet<>();
		this.contentElementViewHolderFactory = new ContentElementViewHolderFactory();
	}

	// ========================================================
	// Getters / Setters
	// ========================================================
	public List<ContentElement> getContentElements() {
		return this.contentElements;
	}

	/**
	 * Keeps the caller's list itself, which removeBannerContentElement later removes from
	 * directly, so the list must support remove(int).
	 */
	public void setContentElements(List<ContentElement> contentElements) {
		this.contentElements = contentElements;
		invalidateItemHasPadding();
		notifyDataSetChanged();
	}

	public boolean isSideBar() {
		return isSideBar;
	}

	// ========================================================
	// Inner and Anonymous Classes
	// ========================================================
	public interface AdapterController {
		void openArticle(@NonNull NewsTopic newsTopic);

		void scrollToItem(int positionStart);

		void scrollToItem(int positionStart, int offset);

		void registerForLifecycleCallbacks(WebView webView);

		void registerForLifecycleCallbacks(BannerFrameView bannerFrameView);

		RegioAdapter.ClickHandler getRegioClickHandler();
	}

	/**
	 * Bridge for holders. Each call goes to adapterController when present and is otherwise
	 * dropped, with getRegioClickHandler returning null instead.
	 */
	private final ViewHolderController viewHolderController = new ViewHolderController() {
		@Override
		public void scrollToItem(int positionStart) {
			if (adapterController != null) {
				adapterController.scrollToItem(positionStart);
			}
		}

		@Override
		public void scrollToItem(int positionStart, int offset) {
			if (adapterController != null) {
				adapterController.scrollToItem(positionStart, offset);
			}
		}

		@Override
		public void openArticle(int position) {
			if (adapterController == null) {
				return;
			}
			// getItem returns null for NO_POSITION or a position past the end, the instanceof
			// check then fails, and a stale position opens nothing.
			ContentElement contentElement = getItem(position);
			if (contentElement instanceof NTContentElement) {
				NewsTopic newsTopic = ((NTContentElement) contentElement).getNewsTopic();
				if (newsTopic != null) {
					adapterController.openArticle(newsTopic);
				}
			}
		}

		@Override
		public void onNoAdBanner() {
			// The removal targets position 0 whichever holder reported the missing ad.
			removeBannerContentElement();
		}

		@Override
		public RegioAdapter.ClickHandler getRegioClickHandler() {
			if (adapterController != null) {
				return adapterController.getRegioClickHandler();
			}
			return null;
		}

		@Override
		public void registerForLifecycleCallbacks(WebView webView) {
			if (adapterController != null) {
				adapterController.registerForLifecycleCallbacks(webView);
			}
		}

		@Override
		public void registerForLifecycleCallbacks(BannerFrameView bannerFrameView) {
			if (adapterController != null) {
				adapterController.registerForLifecycleCallbacks(bannerFrameView);
			}
		}
	};

	// ========================================================
	// Methods
	// ========================================================

	private void invalidateItemHasPadding() {
		// Stops at the first element with bottom padding and skips null entries. Example: for [A
		// without padding, B with padding, C] the flag becomes true after checking B, and C is
		// never examined.
		if (contentElements != null) {
			for (ContentElement contentElement : contentElements) {
				if (contentElement != null && contentElement.hasPaddingBottom()) {
					this.itemsHasPadding = true;
					return;
				}
			}
		}
		// Reached for a null list, an empty list, or a list with no padded element.
		this.itemsHasPadding = false;
	}

	@Override
	public int getItemCount() {
		return (this.contentElements != null) ? this.contentElements.size() : 0;
	}

	@Nullable
	public ContentElement getItem(int position) {
		// Only -1 (NO_POSITION) and positions at or past the count yield null. A null list gives a
		// count of 0, so every such position yields null then.
		if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
			return null;
		}
		return this.contentElements.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		ContentElement contentElement = getItem(position);
		if (contentElement == null) {
			return VIEW_TYPE__NOT_IMPL;
		}

		// Branches are tried in this order, so an element matching several classes takes the first
		// matching branch.
		if (contentElement instanceof TextContentElement) {
			TextContentElement TextContentElement = (TextContentElement) contentElement;
			return (TextContentElement.containsIllegalTags()) ? VIEW_TYPE__TEXTVIEW_AS_WEBVIEW : VIEW_TYPE__TEXTVIEW;

		} else if (contentElement instanceof HeadlineContentElement) {
			return getHeadlineViewType((HeadlineContentElement) contentElement);

		} else if (contentElement instanceof GalleryContentElement) {
			return getGalleryViewType((GalleryContentElement) contentElement);

		} else if (contentElement instanceof StaggeredGalleryContentElement) {
			return VIEW_TYPE__STAGGERED_GALLERY;

		} else if (contentElement instanceof TextsliderContentElement) {
			return VIEW_TYPE__TEXT_SLIDER;

		} else if (contentElement instanceof FlatAudioContentElement) {
			return VIEW_TYPE__AUDIO;

		} else if (contentElement instanceof AudioSeparatorContentElement) {
			return VIEW_TYPE__AUDIO_SEPARATOR;

		} else if (contentElement instanceof AudioFooterContentElement) {
			return VIEW_TYPE__AUDIO_FOOTER;

		} else if (contentElement instanceof ShareButtonsContentElement) {
			return VIEW_TYPE__SHARE_BUTTONS;

		} else if (contentElement instanceof DisqusContentElement) {
			return VIEW_TYPE__DISQUS;

		} else if (contentElement instanceof WebViewContentElement) {
			// The type is unique per position, so a holder of this type is only reused at the same
			// position while the list is unchanged. Example: positions 2 and 5 give 100002 and
			// 100005.
			int viewType = VIEW_TYPE__WEBVIEW + position;
			webViewViewTypes.add(viewType);

			return viewType;
		} else if (contentElement instanceof NTContentElement) {
			return getNTLayoutViewType((NTContentElement) contentElement);

		} else if (contentElement instanceof BannerContentElement) {
			// The same per-position scheme as web views applies, so a banner at position 4 gets
			// 200004.
			int viewType = VIEW_TYPE__AD_BANNER + position;
			bannerViewTypes.add(viewType);
			return viewType;

		} else if (contentElement instanceof RegioSliderContentElement) {
			return VIEW_TYPE__REGIO_SLIDER;
		}

		// Unknown element classes get type 0, which reaches the factory unchanged.
		return VIEW_TYPE__NOT_IMPL;
	}

	/**
	 * Possible 'visible' values: 1,2
	 */
	private int getHeadlineViewType(@NonNull HeadlineContentElement contentElement) {
		// Example: style 1 gives 1 (major) and style 2 gives 2 (minor); any other value, such as 0
		// or 3, gives 0.
		int headlineStyle = contentElement.getHeadlineStyle();

		if (headlineStyle == 1) {
			return VIEW_TYPE__HEADLINE_MAJOR;
		}
		if (headlineStyle == 2) {
			return VIEW_TYPE__HEADLINE_MINOR;
		}

		return VIEW_TYPE__NOT_IMPL;
	}

	private int getGalleryViewType(@NonNull GalleryContentElement contentElement) {
		int viewType = VIEW_TYPE__NOT_IMPL;
		final List<GalleryVO> gallery = contentElement.getGallery();

		// A null or empty gallery gives 0, one image gives 6, and two or more give 5.
		if (gallery != null && gallery.size() > 0) {
			viewType = (gallery.size() == 1) ? VIEW_TYPE__GALLERY_SINGLE_IMAGE : VIEW_TYPE__GALLERY;
		}

		return viewType;
	}

	private int getNTLayoutViewType(@NonNull NTContentElement contentElement) {
		int viewType;
		// Layouts 1 to 3 map in order to types 13 to 15; any other layout number gives 0.
		switch (contentElement.getLayout()) {
			case 1:
				viewType = VIEW_TYPE__NT_LAYOUT_1;
				break;
			case 2:
				viewType = VIEW_TYPE__NT_LAYOUT_2;
				break;
			case 3:
				viewType = VIEW_TYPE__NT_LAYOUT_3;
				break;
			default:
				viewType = VIEW_TYPE__NOT_IMPL;
		}
		return viewType;
	}

	@Override
	public ContentElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Relies on getItemViewType having recorded this type earlier. Example: 100004 is in
		// webViewViewTypes, so the factory receives 100000.
		if (webViewViewTypes.contains(viewType)) {
			viewType = ContentElementAdapter.VIEW_TYPE__WEBVIEW;
		}
		// Banner types start at 200000, so a folded web view type of 100000 is never in this set
		// and at most one fold applies.
		if (bannerViewTypes.contains(viewType)) {
			viewType = ContentElementAdapter.VIEW_TYPE__AD_BANNER;
		}

		ContentElementViewHolder vh;
		vh = contentElementViewHolderFactory.createViewHolder(parent, viewType);
		return vh;
	}

	@Override
	public void onBindViewHolder(ContentElementViewHolder holder, int position) {
	}

	/**
	 * Reflects the list as of the last setContentElements call.
	 */
	public boolean hasItemsPadding() {
		return itemsHasPadding;
	}

	@Override
	public void onViewAttachedToWindow(ContentElementViewHolder holder) {
		holder.onAttachedToWindow();
	}

	@Override
	public void onViewDetachedFromWindow(ContentElementViewHolder holder) {
		holder.onDetachedFromWindow();
	}

	/**
	 * Removes {@link BannerContentElement} from the list of {@link ContentElement}s if it was found at position 0
	 */
	public void removeBannerContentElement() {
		// getItem(0) returns null on an empty or null list, so instanceof is false and nothing is
		// removed. A single notifyItemRemoved(0) is sent instead of a full refresh.
		if (getItem(0) instanceof BannerContentElement) {
			// Banner is there, so remove it
			this.contentElements.remove(0);
			// Tell adapter about it
			notifyItemRemoved(0);
		}
	}

	/**
	 * Used by {@link ContentElementViewHolder}s that need to interact with the
	 * {@link ContentElementAdapter}
	 */
	public interface ViewHolderController {
		/**
		 * Scrolls the {@link android.support.v7.widget.RecyclerView} to the item specified
		 *
		 * @param positionStart the position of item
		 */
		void scrollToItem(int positionStart);

		/**
		 * Scrolls the {@link android.support.v7.widget.RecyclerView} to the item specified and tries to set an offset
		 *
		 * @param positionStart the position of item
		 * @param offset        the offset of item
		 */
		void scrollToItem(int positionStart, int offset);

		/**
		 * Opens an article corresponding to the {@link ContentElement} at the given position
		 */
		void openArticle(int position);

		/**
		 * Is called when no Ad is available for an AdView. Probably removes the corresponding item from the adapters list
		 */
		void onNoAdBanner();

		/**
		 * viewHolderController returns null here when no AdapterController was given, so callers
		 * must handle a null handler.
		 */
		RegioAdapter.ClickHandler getRegioClickHandler();

		void registerForLifecycleCallbacks(WebView webView);

		void registerForLifecycleCallbacks(BannerFrameView bannerFrameView);
	}
}
