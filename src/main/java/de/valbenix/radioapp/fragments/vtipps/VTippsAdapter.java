/*
 * Builds one flat list of mixed row objects for a ListView, from either dated event groups or
 * regional event entries, and draws each row with a layout chosen by the row object's class. Each
 * constructor fills the items list once. getItemViewType maps the class of each entry to a view
 * type, and getView and isEnabled both work from that type. Space, Divider and Advertisement1
 * carry no data and only pick a layout. The tablet and landscape flags read at construction decide
 * whether the top banner row is added and which image size getView requests.
 */
package de.valbenix.radioapp.fragments.vtipps;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.advertisement.banner.BannerFrameView;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.vtipps.EventVO;
import de.valbenix.radioapp.model.vtipps.EventsVO;
import de.valbenix.radioapp.model.vtipps.RegioEventsVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.view.SpannableHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the listview with a list of {@link EventVO}.
 */
public class VTippsAdapter extends BaseAdapter { 

	/**
	 * These view type ids go to the ListView for view recycling, so every value returned must stay
	 * between 0 and VIEW_TYPE_COUNT - 1.
	 */
	private static final int VIEW_TYPE_EVENT = 0;
	private static final int VIEW_TYPE_SECTION = 1;
	private static final int VIEW_TYPE_CLICKABLE_SECTION = 2;
	private static final int VIEW_TYPE_DIVIDER = 3;
	private static final int VIEW_TYPE_SPACE = 4;
	private static final int VIEW_TYPE_ADVERTISEMENT1 = 5;
	private static final int VIEW_TYPE_COUNT = 6;

	/**
	 * This is the index of the group or regional entry that the single banner row is placed
	 * before.
	 */
	public static final int ADVERTISEMENT_POSITION_1 = 0;

	// context passed when instantiating the adapter.
	private Context mContext;
	
    // list of items backing the ListView
	private ArrayList<Object> items;
	// whether source is regional events.
	private boolean isRegioEventList;
	/**
	 * Both flags are read once in the constructors, so a later orientation change is only seen by
	 * a newly built adapter.
	 */
	private boolean isTablet = false;
	private boolean isLandscape = false;
	
	/**
	 * Create a VTippsAdapter.
	 * 
	 * @param context the application's context.
	 * @param eventsList list of {@link EventsVO}
	 */
	public VTippsAdapter(Context context, EventsVO[] eventsList, boolean hideAdsOnTabletLandscape) {
		isTablet = context.getResources().getBoolean(R.bool.isTablet);
		isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		mContext = context;

		items = new ArrayList<Object>();

		Locale.getDefault();
		
		// sectionPos counts every array element, null ones included. With the start value 0, the
		// banner goes only before the first element, even when that element is null.
		int sectionPos = ADVERTISEMENT_POSITION_1;
		
		for (EventsVO group : eventsList) {
			// The banner is left out only when hideAdsOnTabletLandscape is set and the device is a
			// tablet in landscape.
			if (!(hideAdsOnTabletLandscape && isTablet && isLandscape)) {
				if (sectionPos == ADVERTISEMENT_POSITION_1) {
                    // ad banner once on top of the page.
					Advertisement1 object = new Advertisement1();
					items.add(object);
				}
			}
			sectionPos++;

			// Example: groups [a, b] and [c] give Ad, Space, "DATE1", a, Divider, b, Space,
			// "DATE2", c, which is nine rows in all.
			if (group != null) {
				Space space = new Space();
				items.add(space);

				String proSection = toUpperCase(group.getDatehtml());
				items.add(proSection);

				EventVO[] events = group.getEvents();
				if (events != null) {
					int size = events.length;
					for (int i = 0; i < size; i++) {
						EventVO vo = events[i];
						if (vo != null) {
							items.add(vo);
							// This compares the array index with the last index, so no divider is
							// added after the final array element.
							if (i < (size - 1)) {
								items.add(new Divider());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Create a VTippsAdapter.
	 * 
	 * @param context the application's context.
	 * @param regioEventsList list of {@link RegioEventsVO}
	 */
	public VTippsAdapter(Context context, RegioEventsVO[] regioEventsList, boolean isPodcast) {
		// Each entry that is non-null and has an event item yields three rows: Space,
		// RegioSection, EventVO. No dividers are added.
		mContext = context;
		isRegioEventList = true;
		Locale.getDefault();
		items = new ArrayList<Object>();

		isTablet = context.getResources().getBoolean(R.bool.isTablet);
		isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// The loop index also serves as the banner position, so the banner is added before index 0
		// even when that entry is skipped below.
		for (int i = 0; i < regioEventsList.length; i++) {
			if (!(isPodcast && isTablet && isLandscape)) {
				if (i == ADVERTISEMENT_POSITION_1) {
                    // ad banner once on top of the list.
					Advertisement1 object = new Advertisement1();
					items.add(object);
				}
			}

			// skip missing entries
			if(regioEventsList[i] == null || regioEventsList[i].getEventItem() == null) {
				continue;
			}

			RegioSection itemRegioSection = new RegioSection();
			itemRegioSection.setDisplayedName(regioEventsList[i].getDisplayName());
			// The heading text fills the vtipps_prefix string resource with the upper-cased name.
			// A null name becomes an empty string.
			itemRegioSection.setAdapterDisplayedName(mContext.getString(R.string.vtipps_prefix, toUpperCase(itemRegioSection.getDisplayedName())));
			itemRegioSection.setCategory(regioEventsList[i].getEventItem().getCategory());
			
			Space space = new Space();
			items.add(space);

			items.add(itemRegioSection);
			EventVO vo = regioEventsList[i].getEventItem();
			items.add(vo);
		}
	}

	@Override
    public long getItemId(int position) {
	    return position;
    }

    @Override
	public int getCount() {
		// Returns 0 when items is null.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
    public int getItemViewType(int position) {
	    // Any class not tested here, Space included, falls through to VIEW_TYPE_SPACE.
	    Object item = getItem(position);
		if (item instanceof EventVO) {
			return VIEW_TYPE_EVENT;
		} else if (item instanceof RegioSection) {
			return VIEW_TYPE_CLICKABLE_SECTION;
		} else if (item instanceof String) {
			return VIEW_TYPE_SECTION;
		} else if(item instanceof Divider) {
			return VIEW_TYPE_DIVIDER;
		} else if(item instanceof Advertisement1) {
			return VIEW_TYPE_ADVERTISEMENT1;
		}
		return VIEW_TYPE_SPACE;
    }

	@Override
    public int getViewTypeCount() {
        // This must match the number of distinct values getItemViewType can return, which is six
        // (0 to 5).
        return VIEW_TYPE_COUNT;
    }

	@Override
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);
		// Only event rows and regional section headings are clickable. Spacers, dividers, banners
		// and date headings are not.
		return type == VIEW_TYPE_EVENT || type == VIEW_TYPE_CLICKABLE_SECTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final Object item = getItem(position);
		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		
		// A layout is inflated only when no recycled view is given. Because getItemViewType
		// separates the layouts, a recycled view always carries a ViewHolder that matches its
		// type.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layoutId = 0;
			switch(type) {
			case VIEW_TYPE_ADVERTISEMENT1:
				layoutId = R.layout.item_banner_padding_top_leftright;
				break;
			case VIEW_TYPE_EVENT:
				layoutId = isRegioEventList ? R.layout.layout2_listitem_vtipps_regio : R.layout.layout2_listitem_vtipps; 
				break;
			case VIEW_TYPE_CLICKABLE_SECTION:
				layoutId = R.layout.layout_listitem_vtipps_clickable_section;
				break;
			case VIEW_TYPE_SECTION:
				layoutId = R.layout.layout_listitem_vtipps_section;
				break;
			case VIEW_TYPE_DIVIDER:
				layoutId = R.layout.layout_listitem_vtipps_divider;
				break;
			default:
				layoutId = R.layout.layout_listitem_vtipps_space;
				break;
			}
			view = vi.inflate(layoutId, parent, false);
			// ViewHolder looks up every id in every layout. Ids missing from a layout stay null,
			// which is why the branches below check for null.
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);

			if(type == VIEW_TYPE_ADVERTISEMENT1) {
				// The root of the banner layout is cast to BannerFrameView. post defers the
				// category setting and loading until after inflation. This runs only for newly
				// inflated banner rows, so a recycled banner view is not loaded again.
				final BannerFrameView bannerFrameView = ((BannerFrameView) view);
				// load the banner once the view has been attached
				bannerFrameView.post(new Runnable() {
					@Override
					public void run() {
						bannerFrameView.setAdvertisementCategory(R.string.ad_events);
						bannerFrameView.load(mContext);
					}
				});
			}
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		switch(type) {
		case VIEW_TYPE_ADVERTISEMENT1:
			// nothing to do
			break;
		case VIEW_TYPE_EVENT: 
		
			final EventVO vo = ((EventVO) item);
			if(viewHolder.getItemSection() != null) {
				viewHolder.getItemSection().setText(vo.getHeadline());
			}
			if(viewHolder.getItemText() != null) {
				// The teaser HTML is parsed into styled text, and SpannableHelper.trim removes the
				// surrounding whitespace.
				CharSequence charSequence = SpannableHelper.trim(Html.fromHtml(vo.getTeasertext()));
				viewHolder.getItemText().setText(charSequence);
			}

			String imageSize = ScaledImageVO.ImageSize.SMALL.toString();

			// use bigger images on tablet or in landscape orientation.
			if (isTablet || isLandscape) {
				imageSize = ScaledImageVO.ImageSize.BIG.toString();
			}

			// The image is loaded asynchronously into this row's ImageView, chosen from the
			// event's images by the size key.
			DownloadImageAsyncHelper.loadImageAsync(mContext, viewHolder.getImageView(), vo.getImages(), imageSize);
			
			break;
		
		case VIEW_TYPE_SECTION:
			if(viewHolder.getSection() != null) {
				viewHolder.getSection().setText((String) item);
			}
			break;
			
		case VIEW_TYPE_CLICKABLE_SECTION:
			if(viewHolder.getSection() != null) {
				viewHolder.getSection().setText(((RegioSection) item).getAdapterDisplayedName());
			}
			break;
		case VIEW_TYPE_DIVIDER:
			break;
		
		}
		
		return view;
	}

	/**
	 * Wrapper method for text.toUpperCase(Locale.GERMAN) to prevent java.lang.NullPointerException
	 *
	 * @return text.toUpperCase(Locale.GERMAN), or an empty string for null
	 */
	public String toUpperCase(String text) {
		// A fixed locale keeps the upper-casing independent of the device language, and null is
		// turned into an empty string so callers can append it safely.
		return text == null ? "" : text.toUpperCase(Locale.GERMAN);
	}
	
	/**
	 * Holds a regional entry's raw name, its formatted heading text and the category of its event
	 * item. getView shows only the heading text.
	 */
	class RegioSection {
		private String displayedName;
		private String category;
		private String adapterDisplayedName;
		
		public RegioSection() { }
		
		public String getAdapterDisplayedName() {
			return adapterDisplayedName;
		}

		public void setAdapterDisplayedName(String adapterDisplayedName) {
			this.adapterDisplayedName = adapterDisplayedName;
		}
		
		public String getDisplayedName() {
			return displayedName;
		}
		public void setDisplayedName(String displayedName) {
			this.displayedName = displayedName;
		}
		public String getCategory() {
			return category;
		}
		public void setCategory(String category) {
			this.category = category;
		}
	}
	
	/**
	 * Viewholder class. Caches the views in each listItem.
	 */
	class ViewHolder {
		/**
		 * These view references are cached per row view so each recycled row skips the
		 * findViewById lookups.
		 */
		View itemWrapper;
		TextView section;
		ImageView imageView;
		
		TextView itemSection;
		TextView itemText;
		
		public ViewHolder(View view) {
			itemWrapper = view.findViewById(R.id.vtipps_item_wrapper);
			section = (TextView) view.findViewById(R.id.vtipps_section);
			itemSection = (TextView) view.findViewById(R.id.vtipps_item_section);
			itemText = (TextView) view.findViewById(R.id.vtipps_item_text);
			imageView = (ImageView) view.findViewById(R.id.vtipps_item_image);
		}

		public View getItemWrapper() {
			return itemWrapper;
		}

		public TextView getSection() {
			return section;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public TextView getItemSection() {
			return itemSection;
		}

		public TextView getItemText() {
			return itemText;
		}
	}

	/**
	 * Divider, Space and Advertisement1 are marker classes: getItemViewType reads only their
	 * class, and their instances hold no state.
	 */
	class Divider {
	}
	
	class Space {
	}

	class Advertisement1 {
	}
}
