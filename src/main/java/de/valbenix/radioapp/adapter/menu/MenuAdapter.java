/*
 * Builds the views for an expandable navigation menu: each top-level entry becomes a title row
 * with a name, an icon, an arrow and a state-driven background, and its expanded content is a
 * vertical stack of child rows. The adapter registers itself as its own expand/collapse listener
 * and records the expanded position in selectedItemPosition, which getTitleView uses to mark that
 * row selected. Child rows and their settings icons store their IMenuData in the view tag, and the
 * click delegates pass it to the registered OnMenuNavigationClickListener. Expanding an entry
 * without children reports onMenuClick instead and collapses the entry again.
 */
package de.valbenix.radioapp.adapter.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.ExpandCollapseListener;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.menu.IMenuData;
import de.valbenix.radioapp.model.menu.MenuData;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends ExpandableListItemAdapter<IMenuData> implements ExpandCollapseListener {

	private static final String TAG = MenuAdapter.class.getSimpleName();
	/**
	 * Sentinel meaning no entry is expanded; since no list position is -1, the selected check in
	 * getTitleView is false for every row while this value holds.
	 */
	private static final int UNSELECTED_ITEM = -1;

	private OnMenuNavigationClickListener navigationClickListener;
	/**
	 * Written by onItemExpanded and reset by onItemCollapsed; getTitleView compares it with each
	 * position to set the selected state that drives the row's background, text colour and icon
	 * state lists.
	 */
	private int selectedItemPosition = UNSELECTED_ITEM;

	private LayoutInflater inflater;
	/**
	 * Backgrounds for the first, last and middle child rows, loaded once in the constructor and
	 * reused for every child row inflateChildEntries builds.
	 */
	private Drawable bgTop;
	private Drawable bgBottom;
	private Drawable bg;
	private int bgPadding;

	/**
	 * Same list that is handed to the superclass; getTitleView reads it directly while
	 * getContentView and the listener callbacks go through getItem.
	 */
	private List<IMenuData> items;

	/**
	 * Handles a tap on a child row: the tag was set to that child's data in inflateChildEntries,
	 * and nothing happens while no listener is registered.
	 */
	private View.OnClickListener childClickDelegate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("OnClickListener", "childClickDelegate");
			IMenuData menuData = (IMenuData) v.getTag();
			if (navigationClickListener != null) {
				navigationClickListener.onMenuGroupChildClick(menuData);
			}
		}
	};

	/**
	 * Same pattern as childClickDelegate, but the tag lives on the settings ImageView and the call
	 * goes to onMenuGroupChildSettingsClick.
	 */
	private View.OnClickListener childSettingsClickDelegate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i("OnClickListener", "childSettingsClickDelegate");
			IMenuData menuData = (IMenuData) v.getTag();
			if (navigationClickListener != null) {
				navigationClickListener.onMenuGroupChildSettingsClick(menuData);
			}
		}
	};

	/**
	 * Alternate drawable names for icon names from the menu data; getTitleView looks the data's
	 * icon up here and falls back to the name unchanged, so "ic_news" loads ic_nachrichten and
	 * ic_nachrichten_selected.
	 */
	private final HashMap<String, String> iconNameVariantMapper = new HashMap<String, String>();
	{
		iconNameVariantMapper.put("ic_news", "ic_nachrichten");
		iconNameVariantMapper.put("ic_staupilot", "ic_verkehr");
		iconNameVariantMapper.put("ic_party", "ic_freizeit");
		iconNameVariantMapper.put("ic_telefon", "ic_kontakt");
		iconNameVariantMapper.put("ic_zahnrad", "ic_option");
	}

	public MenuAdapter(Context context, List<IMenuData> items) {
		super(context, items);

		// Exceptions during setup are only logged and not rethrown, so any field not yet assigned
		// when one occurs stays null.
		try {
			// Initialize
			this.items = items;

			inflater = LayoutInflater.from(context);

			Resources resources = context.getResources();
			bgTop = resources.getDrawable(R.drawable.ic_child_shadow_corner_top);
			bgBottom = resources.getDrawable(R.drawable.ic_child_shadow_corner_bottom);
			bg = resources.getDrawable(R.drawable.navigation_list_bg_expanded);
			// Padding is 8 dp scaled by the display density, so a density of 2.0 gives 16 px and
			// a density of 1.5 gives 12 px.
			bgPadding = Math.round(8 * resources.getDisplayMetrics().density);

			// With the adapter as its own listener, onItemExpanded and onItemCollapsed run for
			// expand and collapse events on the list.
			super.setExpandCollapseListener(this);
		} catch (IllegalArgumentException ex) {
			Log.e(TAG, "IllegalArgumentException" + ex.getMessage());
		} catch (RuntimeException ex) {
			Log.e(TAG, "RuntimeException" + ex.getMessage());
		} catch (Exception ex) {
			Log.e(TAG, "Unknown Exception" + ex.getMessage());
		}
	}

	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		try {
			// A recycled layout is cleared below and refilled, so child rows are inflated anew on
			// every call rather than reused.
			if (convertView == null) {
				convertView = new LinearLayout(parent.getContext());
				((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);
			}

			LinearLayout ll = (LinearLayout) convertView;
			ll.removeAllViews();

			// Init child view items
			IMenuData objIMenuData = getItem(position);

			// Inflate each child view item
			if (objIMenuData.getChildren() == null) {
				// The empty list is stored on the data object itself, so the content becomes an
				// empty layout and later size checks see zero children.
				objIMenuData.setChildren(new ArrayList<MenuData>());
			}

			inflateChildEntries(ll, objIMenuData.getChildren());

			// Set background
			if (Boolean.TRUE.equals(objIMenuData.getBlackbg())) {
				ll.setBackgroundResource(R.color.menu_background_alternative);
			} else {
				ll.setBackgroundResource(R.color.menu_children_background);
			}

			return convertView;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Adds one row per child, each with weight 1 against a weight sum equal to the child count, so
	 * three children each get a third. The first row gets bgTop, the last bgBottom and the rest
	 * bg; with three children, rows 0 and 1 show their divider and row 2 hides it. A single child
	 * takes the first branch because i == 0 is tested first, and its divider is hidden.
	 */
	private void inflateChildEntries(LinearLayout ll, List<MenuData> children) {
		try {
			ll.setWeightSum(children.size());

			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

			boolean singleChild = (children.size() == 1);

			int i = 0;
			View convertView;
			Drawable background;
			for (IMenuData child : children) {
				// Inflated without a parent, so the layout's root params are not applied; llParams
				// is supplied in addView instead.
				convertView = inflater.inflate(R.layout.navigationlist_item, null);

				// Remove the item's own background
				convertView.setBackgroundResource(android.R.color.transparent);

				// Set list item data
				convertView.setTag(child);
				convertView.setOnClickListener(childClickDelegate);

				// Set the list item text.
				TextView lblListItem = (TextView) convertView.findViewById(R.id.lblListItem);
				lblListItem.setTypeface(FontUtil.getRobotoFont(ll.getContext()), Typeface.NORMAL);
				lblListItem.setText(child.getName());

				// On API 11+ draw the dotted divider in a software layer
				View divider = convertView.findViewById(R.id.navigation_child_divider_dotted);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					divider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				if (i == 0) {
					// Set list item background
					background = bgTop;

					// Hide the divider of the top item if no other items follow
					divider.setVisibility(singleChild ? View.INVISIBLE : View.VISIBLE);
				} else if (i == children.size() - 1) {
					// Set list item background
					background = bgBottom;

					// Set the divider invisible at the bottom of the bottom item
					divider.setVisibility(View.INVISIBLE);
				} else {
					// Set list item background
					background = bg;

					// Set the divider visible
					divider.setVisibility(View.VISIBLE);
				}

				// Bind the settings click delegate
				ImageView ivSettings = (ImageView) convertView.findViewById(R.id.ivSettings);
				ivSettings.setOnClickListener(childSettingsClickDelegate);
				ivSettings.setTag(child);

				// Show/hide settings icon
				if (child.getSettingsLink() != null && child.getSettingsLink().length() > 0) {
					ivSettings.setVisibility(View.VISIBLE);
				} else {
					ivSettings.setVisibility(View.INVISIBLE);
				}

				// Set background-drawable
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					convertView.findViewById(R.id.navigation_child_shadow).setBackground(background);
				} else {
					// Deprecated in API level 16
					convertView.findViewById(R.id.navigation_child_shadow).setBackgroundDrawable(background);
				}

				ll.addView(convertView, llParams);

				i++;
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public View getTitleView(int position, View convertView, ViewGroup parent) {
		try {
			// Init group view item
			IMenuData objIMenuData = items.get(position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.navigationlist_group, null);

				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.lblListHeader);
				holder.ivArrow = (ImageView) convertView.findViewById(R.id.arrow);
				holder.ivIcon = (ImageView) convertView.findViewById(com.facebook.R.id.icon);
				holder.rlBackground = (RelativeLayout) convertView.findViewById(R.id.navigation_group_shadow);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The selected flag set here is what the state-list background, colour list and icon
			// drawable below react to.
			convertView.setSelected(position == selectedItemPosition);

			// Set the list item text.
			holder.tvTitle.setTypeface(FontUtil.getGroteskFont(parent.getContext()), Typeface.NORMAL);
			holder.tvTitle.setText(objIMenuData.getName());
			holder.tvTitle.setTextColor(getTitleColorState(convertView.getContext()));

			// Set icon for selected and non-selected state
			if (objIMenuData.getIcon() != null) {
				Log.i(TAG,"Locating icon: "+objIMenuData.getIcon());

				// If we have some known variants (ic_nachrichten.png vs. ic_news.png) for our icon, use the variant
				String iconName = iconNameVariantMapper.get(objIMenuData.getIcon());
				if (iconName == null) {
					iconName = objIMenuData.getIcon();
				}

				// Icon name resolution: the variant map first, then the raw name from the data.
				StateListDrawable iconDrawable = getIconStateDrawable(convertView.getContext(), iconName, isExpanded(position));

				// Set the icon as image resource
				holder.ivIcon.setImageDrawable(iconDrawable);
				holder.ivIcon.setVisibility(View.VISIBLE);
			} else {
				// Hide the icon if no icon is present in data
				holder.ivIcon.setVisibility(View.INVISIBLE);
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				holder.rlBackground.setBackground(getBackgroundStateDrawable(convertView.getContext()));
			} else {
				//Deprecated in API level 16
				holder.rlBackground.setBackgroundDrawable(getBackgroundStateDrawable(convertView.getContext()));
			}

			// Set background
			if (Boolean.TRUE.equals(objIMenuData.getBlackbg())) {
				convertView.setBackgroundResource(R.color.menu_background_alternative);
			} else {
				convertView.setBackgroundResource(R.color.menu_background);
				// The arrow visibility set here is always replaced by the child-count check below.
				holder.ivArrow.setVisibility(View.VISIBLE);
			}

			// Set arrow visible or not
			if (objIMenuData.getChildren() == null || objIMenuData.getChildren().size() <= 0) {
				holder.ivArrow.setVisibility(View.INVISIBLE);
			} else {
				holder.ivArrow.setVisibility(View.VISIBLE);
			}

			// Padding is applied after the background is set, because assigning a background
			// drawable can change a view's padding.
			holder.rlBackground.setPadding(0, this.bgPadding, 0, this.bgPadding);

			return convertView;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Resolves drawables by name at run time, where getIdentifier returns 0 if none exists.
	 * StateListDrawable uses the first state that matches, so a pressed but unselected row matches
	 * the not-selected entry and shows the regular icon, while a selected row reaches the third
	 * entry. If the regular icon is missing, the list stays empty and no icon is drawn.
	 */
	private StateListDrawable getIconStateDrawable(Context context, String icon, boolean isExpanded) {
		Resources res = context.getResources();
		String packageName = context.getPackageName();

		Log.i(TAG, "Loading icon: " + icon);

		// Get regular icon-resource
		int icRegular = res.getIdentifier(icon, "drawable", packageName);

		// Get selected icon-resource (-> <icon>_selected.png)
		int icSelected = res.getIdentifier(icon + "_selected", "drawable", packageName);

		// Set icon for selected and non-selected state
		StateListDrawable list = new StateListDrawable();

		if (icRegular != 0) {

			list.addState(new int[] { -android.R.attr.state_selected }, res.getDrawable(icRegular));

			if (icSelected != 0) {
				// Use the selected icon for the pressed and selected state
				list.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(icSelected));
				list.addState(new int[] { android.R.attr.state_selected }, res.getDrawable(icSelected));
			} else {
				// Something wrong with file naming?
				Log.e(TAG, "Menu icon not found:" + icon + "_selected");
			}
		} else {
			// Something wrong with file naming?
			Log.e(TAG, "Menu icon not found:" + icon);
		}

		return list;
	}

	private StateListDrawable getBackgroundStateDrawable(Context context) {
		Resources res = context.getResources();

		// Expanded background when selected, regular background otherwise
		StateListDrawable list = new StateListDrawable();
		// First match wins: selected rows get the expanded background, and WILD_CARD catches every
		// other state.
		list.addState(new int[] { android.R.attr.state_selected }, res.getDrawable(R.drawable.navigation_list_bg_expanded));
		list.addState(StateSet.WILD_CARD, res.getDrawable(R.drawable.navigation_list_bg));

		return list;
	}

	/**
	 * The first matching state decides the colour: pressed or selected gives the expanded colour,
	 * and unselected gives the normal one.
	 */
	private ColorStateList getTitleColorState(Context context) {
		Resources resources = context.getResources();

		final int states[][] = new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { android.R.attr.state_selected },
			new int[] { -android.R.attr.state_selected } };

		final int colors[] = new int[] { resources.getColor(R.color.navigationlist_group_selector_expanded),
			resources.getColor(R.color.navigationlist_group_selector_expanded), resources.getColor(R.color.navigationlist_group_selector_normal) };

		return new ColorStateList(states, colors);
	}

	@Override
	public void onItemCollapsed(int position) {
		// Resets the selection whatever position collapses; the row picks this up the next time
		// getTitleView binds it.
		this.selectedItemPosition = UNSELECTED_ITEM;
		Log.d("Navigation", "onItemCollapsed");

		IMenuData item = getItem(position);
		// Only entries with children have their title row deselected; any exception from the
		// lookup is swallowed so the collapse still completes.
		if (item.getChildren() != null && item.getChildren().size() > 0) {
			// Set it unselected
			try {
				View titleView = getTitleView(position);
				titleView.setSelected(false);
			} catch (Exception ex) {
				// ignored if the title view can't be retrieved
			}
		}
	}

	@Override
	public void onItemExpanded(int position) {
		Log.d("Navigation", "onItemExpanded");
		// Records the expanded position before anything else, so a rebind of that row shows it
		// selected.
		this.selectedItemPosition = position;

		IMenuData item = getItem(position);
		if (item == null) {
			return;
		}

		// Set it selected.
		if (item.getChildren() != null && item.getChildren().size() > 0) {
			View titleView = getTitleView(position);
			titleView.setSelected(true);
		}

		// When the item has no children, it's a single menu without sub menus -> notify the listener.
		if (item.getChildren() == null || item.getChildren().size() == 0) {
			if (navigationClickListener != null) {
				navigationClickListener.onMenuClick(item);

				// Collapse the menu item after we have notified our listener
				this.collapse(position);
			}
		}
	}

	/**
	 * The click delegates read this field at click time, so a listener set after the views are
	 * built still receives events.
	 */
	public void setOnNavigationClickListener(OnMenuNavigationClickListener listener) {
		navigationClickListener = listener;
	}

	/**
	 * Holds the title row's child views, found once when the row is inflated.
	 */
	static class ViewHolder {
		public TextView tvTitle;
		public ImageView ivIcon;
		public ImageView ivArrow;
		public RelativeLayout rlBackground;
	}

	/**
	 * onMenuGroupChildClick and onMenuGroupChildSettingsClick come from child rows and their
	 * settings icons; onMenuClick comes from expanding an entry that has no children.
	 */
	public interface OnMenuNavigationClickListener {
		void onMenuGroupChildClick(IMenuData data);

		void onMenuGroupChildSettingsClick(IMenuData data);

		void onMenuClick(IMenuData data);
	}
}
