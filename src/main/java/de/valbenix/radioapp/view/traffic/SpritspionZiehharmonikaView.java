/*
 * Builds a vertical list of stations from a SpritspionVO, adding for each station a header row
 * (name, price, distance) and then a detail view (address, opening times, navigation button, error
 * link), so the children come in header/detail pairs. Only one detail view is meant to be open at
 * a time. A single ViewHolder, shared by every row's click listener, remembers the last opened
 * detail view and the last clicked header, so a click can close the old row before opening the new
 * one. Expand, collapse and error-link clicks are passed on to optional listeners, which are read
 * at click time. The three-argument setExpandCollapseIcon stores each station's closed flag in the
 * arrow icon's tag during construction, and the two-argument form reads it back on clicks.
 */
package de.valbenix.radioapp.view.traffic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.spritspion.OpeningTimeVO;
import de.valbenix.radioapp.model.spritspion.SpritspionVO;
import de.valbenix.radioapp.model.spritspion.StationVO;
import de.valbenix.radioapp.model.spritspion.dao.SpritSpionFuelType;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SpritspionZiehharmonikaView extends LinearLayout {

	/**
	 * Log-Tag
	 */
	private static final String TAG = SpritspionZiehharmonikaView.class
			.getSimpleName();

	/**
	 * Optional callback that receives the header row after a click leaves that row's detail view
	 * visible; it is fetched through its getter at click time, so setting it after construction
	 * still takes effect.
	 */
	private View.OnClickListener listItemExpandClickListener;

	/**
	 * Optional callback that receives the previously open detail view when a click hides it; when
	 * null, no notification is sent.
	 */
	private View.OnClickListener listItemCollapseClickListener;

	/**
	 * Optional callback that receives the clicked error-link view, whose tag is that row's
	 * StationVO.
	 */
	private View.OnClickListener reportErrorLinkClickListener;

	/**
	 * Holds the fuel type exactly as passed to the constructor, even when null; the fallback taken
	 * from the searched fuel only changes the local variable used to pick prices.
	 */
	private SpritSpionFuelType spritspionFuelType;

	/**
	 * Header rows in station order; index i matches index i of listItemInnerViews. Stays null when
	 * the one-argument constructor is used.
	 */
	private List<View> listItemViews;

	/**
	 * Detail views in station order, parallel to listItemViews.
	 */
	private List<View> listItemInnerViews;

	/**
	 * Creates an empty layout with no rows; both view lists stay null here.
	 */
	public SpritspionZiehharmonikaView(Context context) {
		super(context);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 * @param layoutInflater
	 *            LayoutInflater for accessing XML Layout-Resources
	 * @param spritspionVO
	 *            SpritspionVO with {@link StationVO}s
	 * @param spritspionFuelType
	 *            {@link SpritSpionFuelType}
	 * @param showAddress
	 *            true if shown Address inside collapsed station-view
	 */
	public SpritspionZiehharmonikaView(final Context context,
			LayoutInflater layoutInflater, SpritspionVO spritspionVO,
			SpritSpionFuelType spritspionFuelType, boolean showAddress) {

		super(context);

		listItemViews = new ArrayList<View>();
		listItemInnerViews = new ArrayList<View>();

		// Read once and reused for every text that marks a closed station grey, including the
		// opening-time rows.
		int closedTextColor = context.getResources().getColor(
				R.color.closedStationTableTextColor);

		this.spritspionFuelType = spritspionFuelType;

		// Assigns to the parameter, not the field, so only price selection below sees the fuel
		// type derived from the searched fuel.
		if (spritspionFuelType == null && spritspionVO != null) {
			spritspionFuelType = SpritSpionFuelType.getByStringId(spritspionVO
					.getSearchedFuel());
		}

		setOrientation(LinearLayout.VERTICAL);

		// One holder shared by all rows' click listeners, which is what lets a click on one row
		// close the detail view opened by another.
		final ViewHolder itemHolder = new ViewHolder();

		List<StationVO> stationVOList = spritspionVO.getStations();
		// When there are no stations, the layout stays empty and both lists are empty but not
		// null.
		if (stationVOList == null) {
			return;
		}

		for (int i = 0; i < stationVOList.size(); i++) {
			final StationVO currStationVO = stationVOList.get(i);

			int innerResourceId = R.layout.verkehr_spritspion_zm_listitem_inner;
			int listItemResourceId = R.layout.verkehr_spritspion_zm_listitem;

			// use the other views with address
			if (showAddress) {
				innerResourceId = R.layout.verkehr_spritspion_zm_listitem_with_address_inner;
				listItemResourceId = R.layout.verkehr_spritspion_zm_listitem_with_address;
			}

			// Both views are inflated without a parent and added to this layout at the end of the
			// iteration, header first, so each detail view sits directly below its header.
			final View listItem = layoutInflater.inflate(
					listItemResourceId, null);

			final View listItemInner = layoutInflater.inflate(
					innerResourceId, null);

			listItemViews.add(listItem);

			// The click listener compares these StationVO tags to tell whether the clicked row is
			// the one already open.
			listItem.setTag(currStationVO);

			listItemInner.setTag(currStationVO);

			listItemInnerViews.add(listItemInner);

			//set background color light/dark depending on current row
			int backgroundColor;
			// Even indices get the light color, so row 0 is light, row 1 dark, row 2 light, and so
			// on.
			if (i % 2 == 0) {
				backgroundColor = context.getResources().getColor(R.color.parkhaus_zh_list_background_light);
			}else{
				backgroundColor = context.getResources().getColor(R.color.parkhaus_zh_list_background_dark);
			}

			// Namen
			// ------------------------------

			View nameWrapper = listItem.findViewById(R.id.nameWrapper);
			if (nameWrapper != null)
				nameWrapper.setBackgroundColor(backgroundColor);

			TextView name = (TextView) listItem.findViewById(R.id.name);
			String stationBrand = currStationVO.getBrand();
			name.setText(stationBrand);
			// Falls back to the station name when the brand is null or empty; the navigation query
			// uses the same preference.
			if (stationBrand == null || stationBrand.isEmpty()) {
				name.setText(currStationVO.getName());
			}

			// Price + Symbol
			// ------------------------------

			View priceWrapper = listItem.findViewById(R.id.priceWrapper);
			priceWrapper.setTag(currStationVO);
			priceWrapper.setBackgroundColor(backgroundColor);

			TextView price = (TextView) listItem.findViewById(R.id.price);

			// Cheapest takes precedence over nearest, and a nearest station gets its highlight
			// background only while it is open. The white price text set here is replaced below by
			// the highlight text color and, for closed stations, by grey.
			if (currStationVO.isCheapest()) {

				priceWrapper
						.setBackgroundColor(getResources()
								.getColor(
										R.color.cheapestStationTableBackgroundColor));
				price.setTextColor(getResources().getColor(R.color.white));

			} else if (currStationVO.isNearest() && !currStationVO.isClosed()) {

				priceWrapper
						.setBackgroundColor(getResources()
								.getColor(
										R.color.nearestStationTableBackgroundColor));

			}

			price.setText(null);
			price.setTag(currStationVO);

			TextView priceThirdDigit = (TextView) listItem
					.findViewById(R.id.priceThirdDigit);
			priceThirdDigit.setText(null);
			priceThirdDigit.setTag(currStationVO);

			String fuelPrice = null;

			// Fuel-Type-based prices
			// --------------------

			if (spritspionFuelType != null) {

				// A null fuel type, or one not matched here, leaves fuelPrice null, so the price
				// and the third digit stay empty.
				switch (spritspionFuelType) {

				case E5:
					fuelPrice = currStationVO.getFuelPriceE5();
					break;

				case E10:
					fuelPrice = currStationVO.getFuelPriceE10();
					break;

				case DIESEL:
					fuelPrice = currStationVO.getFuelPriceDiesel();
					break;

				}
			}

			fuelPrice = formatNumber(fuelPrice);

			// separate third after-comma digit from rest

			String firstAfterCommaDigit = null;
			String lastAfterCommaDigit = null;

			if (fuelPrice != null) {

				// Splits off the last character as the separate third digit once the string is
				// longer than four characters. Example: "1.759" becomes "1,759" (length 5), so the
				// price shows "1,75" and the third digit shows "9"; "1,75" has length 4 and is
				// shown whole with an empty third digit.
				if (fuelPrice.length() > 4) {
					firstAfterCommaDigit = fuelPrice.substring(0,
							fuelPrice.length() - 1);
					lastAfterCommaDigit = fuelPrice.substring(
							fuelPrice.length() - 1, fuelPrice.length());
				} else {
					firstAfterCommaDigit = fuelPrice;
				}
			}

			price.setText(firstAfterCommaDigit);
			priceThirdDigit.setText(lastAfterCommaDigit);

			// set color of prices to color based on nearest/cheapest

			if (currStationVO.isNearest() || currStationVO.isCheapest()) {
				TextView priceCurrency = (TextView) listItem
						.findViewById(R.id.priceCurrency);

				int colorId = getResources().getColor(
						R.color.cheapestStationTableTextColor);

				if (!currStationVO.isCheapest()) {
					colorId = getResources().getColor(
							R.color.nearestStationTableTextColor);
				}

				price.setTextColor(colorId);
				priceThirdDigit.setTextColor(colorId);
				priceCurrency.setTextColor(colorId);
			}

			// Entfernung in km
			// ------------------------------

			TextView distanceKM = (TextView) listItem
					.findViewById(R.id.distanceKM);

			String distance = null;
			// The distance must be a string that BigDecimal can parse, or construction fails with
			// NumberFormatException. Example: "3.456" is rounded HALF_UP to "3.46" and shown as
			// "3,46 km".
			if (currStationVO.getDistance() != null) {
				distance = new BigDecimal(currStationVO.getDistance())
						.setScale(2, RoundingMode.HALF_UP).toString();

				distanceKM.setText(formatNumber(distance) + " km");

			} else {
				distanceKM.setText("");
			}

			distanceKM.setTag(currStationVO);
			distanceKM.setBackgroundColor(backgroundColor);

			View distanceKmWrapper = listItem.findViewById(R.id.distanceKmWrapper);
			distanceKmWrapper.setBackgroundColor(backgroundColor);

			View expandIconWrapper = listItem.findViewById(R.id.expandIconWrapper);
			expandIconWrapper.setBackgroundColor(backgroundColor);

			// Innere Liste (ausgeklappt)
			// ---------------------------------

			if (listItemInner != null) {
				listItemInner.setTag(currStationVO);
				listItemInner.setBackgroundColor(backgroundColor);
			}

			TextView address;
			// With showAddress the address sits in the always-visible header row; otherwise it
			// sits in the collapsible detail view. Both layouts must contain an addressText view.
			if (showAddress) {
				address = (TextView) listItem.findViewById(R.id.addressText);
			} else {
				address = (TextView) listItemInner
						.findViewById(R.id.addressText);
			}
			address.setBackgroundColor(backgroundColor);
			address.setTag(currStationVO);

			// mark closed stations as grey
			if (currStationVO.isClosed()) {
				TextView priceCurrency = ((TextView) listItem
						.findViewById(R.id.priceCurrency));

				if (price != null)
					price.setTextColor(closedTextColor);

				if (priceThirdDigit != null)
					priceThirdDigit.setTextColor(closedTextColor);

				if (priceCurrency != null)
					priceCurrency.setTextColor(closedTextColor);

				if (name != null)
					name.setTextColor(closedTextColor);

				if (address != null)
					address.setTextColor(closedTextColor);

				if (priceThirdDigit != null)
					priceThirdDigit.setTextColor(closedTextColor);

				if (distanceKM != null)
					distanceKM.setTextColor(closedTextColor);

				if (address != null)
					address.setTextColor(closedTextColor);

				ImageView naviIconImageView = (ImageView) listItemInner
						.findViewById(R.id.naviIconImageView);
				naviIconImageView
						.setImageResource(R.drawable.ic_navi_labeled_disabled);
			}

			StringBuilder addressBuilder = new StringBuilder();

			// Builds up to two lines: street and house number, then postcode and place. The line
			// break is added only when the first line has content. Example: "Main St", "5",
			// "12345", "Town" gives "Main St 5\n12345 Town".
			if (currStationVO.getStreet() != null
					|| currStationVO.getHouseNumber() != null) {

				if (currStationVO.getStreet() != null) {
					addressBuilder.append(currStationVO.getStreet()).append(" ");
				}
				if (currStationVO.getHouseNumber() != null) {
					addressBuilder.append(currStationVO.getHouseNumber());
				}

				addressBuilder.append("\n");
			}
			if (currStationVO.getPostcode() != null
					|| currStationVO.getPlace() != null) {

				if (currStationVO.getPostcode() != null) {
					addressBuilder.append(currStationVO.getPostcode()).append(
							" ");
				}
				if (currStationVO.getPlace() != null) {
					addressBuilder.append(currStationVO.getPlace());
				}
			}

			address.setText(addressBuilder.toString());

			// table with opening times and overrides
			// ----------------------------------------------

			TableLayout openingTimesTable = (TableLayout) listItemInner
					.findViewById(R.id.openingTimesTable);

			// add opening times
			List<OpeningTimeVO> openingTimes = currStationVO.getOpeningTimes();
			// Each regular opening time becomes one inflated row, with the day range on the left
			// and the times on the right.
			if (openingTimes != null) {

				for (OpeningTimeVO openingTime : openingTimes) {
					View openingTimeTableRow = layoutInflater.inflate(
							R.layout.verkehr_spritspion_zm_openingtime_row,
							null);

					TextView openingTimesLeft = (TextView) openingTimeTableRow
							.findViewById(R.id.openingTimesLeft);
					TextView openingTimesRight = (TextView) openingTimeTableRow
							.findViewById(R.id.openingTimesRight);

					openingTimesLeft.setText(openingTime.getDayrange());
					openingTimesRight.setText(openingTime.getTimes());

					if (currStationVO.isClosed()) {
						openingTimesLeft.setTextColor(closedTextColor);
						openingTimesRight.setTextColor(closedTextColor);
					}

					openingTimesTable.addView(openingTimeTableRow);
				}
			}

			// add overrides
			List<OpeningTimeVO> overrideTimes = currStationVO
					.getOverrideTimes();
			if (overrideTimes != null) {

				// One blank row separates the override times from the regular ones, and it is
				// added only when at least one override exists.
				if (overrideTimes.size() > 0) {
					// add empty line
					View openingTimeTableRow = layoutInflater.inflate(
							R.layout.verkehr_spritspion_zm_openingtime_row,
							null);

					TextView openingTimesLeft = (TextView) openingTimeTableRow
							.findViewById(R.id.openingTimesLeft);
					TextView openingTimesRight = (TextView) openingTimeTableRow
							.findViewById(R.id.openingTimesRight);

					openingTimesLeft.setText("");
					openingTimesRight.setText("");

					if (currStationVO.isClosed()) {
						openingTimesLeft.setTextColor(closedTextColor);
						openingTimesRight.setTextColor(closedTextColor);
					}

					openingTimesTable.addView(openingTimeTableRow);
				}

				for (OpeningTimeVO openingTime : overrideTimes) {
					View openingTimeTableRow = layoutInflater.inflate(
							R.layout.verkehr_spritspion_zm_openingtime_row,
							null);

					TextView openingTimesLeft = (TextView) openingTimeTableRow
							.findViewById(R.id.openingTimesLeft);
					TextView openingTimesRight = (TextView) openingTimeTableRow
							.findViewById(R.id.openingTimesRight);

					openingTimesLeft.setText(openingTime.getDayrange());
					openingTimesRight.setText(openingTime.getTimes());

					if (currStationVO.isClosed()) {
						openingTimesLeft.setTextColor(closedTextColor);
						openingTimesRight.setTextColor(closedTextColor);
					}

					openingTimesTable.addView(openingTimeTableRow);
				}
			}

			// Navi Button
			// --------------------------------------

			RelativeLayout naviWrapper = (RelativeLayout) listItemInner
					.findViewById(R.id.naviWrapper);
			naviWrapper.setBackgroundColor(backgroundColor);

			naviWrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The coordinates are parsed and appended again as doubles, so latitude and
					// longitude must be numeric strings; a null or non-numeric value throws when
					// the button is clicked.
					String addr = "google.navigation:ll="
							+ Double.parseDouble(currStationVO.getLatitude())
							+ ","
							+ Double.parseDouble(currStationVO.getLongitude())
							+ "&mode=d&";

					StringBuilder addrStr = new StringBuilder();

					String brand = currStationVO.getBrand();
					String name = currStationVO.getName();

					if (brand != null && !brand.isEmpty()) {
						name = brand;
					}

					// Null address parts become empty strings, so the text "null" never reaches
					// the query; the parts are joined with single spaces.
					addrStr = addrStr.append(name).append(" ")
							.append(currStationVO.getStreet() != null ? currStationVO.getStreet() : "").append(" ")
							.append(currStationVO.getHouseNumber() != null ? currStationVO.getHouseNumber() : "").append(" ")
							.append(currStationVO.getPostcode() != null ? currStationVO.getPostcode() : "").append(" ")
							.append(currStationVO.getPlace() != null ? currStationVO.getPlace() : "");

					// If encoding fails, the query part is left off and the intent carries only
					// the coordinates.
					try {
						addr = addr
								+ "&q="
								+ URLEncoder.encode(addrStr.toString(),
										"utf-8");
					} catch (UnsupportedEncodingException e) {
						Log.e(TAG, Log.getStackTraceString(e));
					}

					Uri gmmIntentUri = Uri.parse(addr);
					Intent mapIntent = new Intent(Intent.ACTION_VIEW,
							gmmIntentUri);

					// Starts the activity only when an installed app resolves the intent;
					// otherwise a long toast says navigation is not possible.
					if (mapIntent.resolveActivity(getContext()
							.getPackageManager()) != null) {
						getContext().startActivity(mapIntent);
					} else {
						Toast.makeText(getContext(),
								R.string.navigation_not_possible,
								Toast.LENGTH_LONG).show();
					}

					Log.i("TEST", "NAVI ON CLICK: " + currStationVO.getName());
				}
			});

			// collapse/expand inner list
			if (i == 0) {
				itemHolder.setLastItem(listItem);
				itemHolder.setLastView(listItemInner);

				setExpandCollapseIcon(listItem, true, currStationVO.isClosed());
				listItemInner.setVisibility(View.VISIBLE);
			} else {
				setExpandCollapseIcon(listItem, false, currStationVO.isClosed());
			}

			// One listener per row, attached to both its header and its detail view, so tapping
			// either one toggles the row.
			OnClickListener listItemClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean lastViewVisibleBefore = false;
					View targetView = listItemInner;
					View lastView = itemHolder.getLastView();
					View lastItem = itemHolder.getLastItem();

					if (lastView != null) {

						// Captured before any change, so the collapse callback fires only when
						// this click actually hid a view that was open.
						lastViewVisibleBefore = lastView.getVisibility() == View.VISIBLE;

						// A matching StationVO tag means the clicked row is the remembered one, so
						// the click toggles it: GONE becomes VISIBLE, and any other state becomes
						// GONE. Only opening a different row is reported to GlobalTracker.
						if (lastView.getTag().equals(targetView.getTag())) {

							if (lastView.getVisibility() == View.GONE) {

								targetView.setVisibility(View.VISIBLE);
								setExpandCollapseIcon(lastItem, true);
							} else {
								targetView.setVisibility(View.GONE);
								setExpandCollapseIcon(lastItem, false);
							}

						} else {

							// Closing the previous row before opening the new one keeps at most
							// one detail view open. The old arrow is reset through lastItem, and
							// the two-argument icon call reads the closed flag back from the icon
							// tag.
							lastView.setVisibility(GONE);

							setExpandCollapseIcon(lastItem, false);

							itemHolder.setLastView(targetView);
							targetView.setVisibility(VISIBLE);
							setExpandCollapseIcon(listItem, true);

							GlobalTracker.szmTrackEvent(context, R.string.ga_screen_fuel_spy);
						}
					} else {
						itemHolder.setLastView(targetView);
						targetView.setVisibility(VISIBLE);
						setExpandCollapseIcon(listItem, true);

						GlobalTracker.szmTrackEvent(context, R.string.ga_screen_fuel_spy);
					}

					// Read after the toggle, so the expand callback below fires only when the
					// target ends up shown.
					final int targetViewVisible = targetView.getVisibility();

					// get listeners for updating gui
					View.OnClickListener listItemExpandClickListener = getListItemExpandClickListener();
					View.OnClickListener listItemCollapseClickListener = getListItemCollapseClickListener();

					// In the toggle case lastView is the target itself, so closing the open row
					// also passes that detail view to the collapse listener.
					if (lastView != null) {

						boolean lastViewHiddenAfter = lastView
								.getVisibility() != View.VISIBLE;

						// notify only if the previously open view was closed by this click
						if (lastViewVisibleBefore && lastViewHiddenAfter
								&& listItemCollapseClickListener != null) {
							listItemCollapseClickListener.onClick(lastView);
						}
					}

					// The expand listener receives the header row, not the detail view.
					if (listItemExpandClickListener != null
							&& targetViewVisible == View.VISIBLE) {
						listItemExpandClickListener.onClick(listItem);
					}

					// Recorded even when the click closed the row, so the next click toggles this
					// header's arrow or resets it.
					itemHolder.setLastItem(listItem);

				}
			};

			listItem.setOnClickListener(listItemClickListener);
			listItemInner.setOnClickListener(listItemClickListener);

			// Link "Fehlerhafter Eintrag"
			// ----------------------------------------------------------------------------

			TextView errorLink = (TextView) listItemInner
					.findViewById(R.id.errorLink);
			
			errorLink.setBackgroundColor(backgroundColor);
			// The StationVO tag lets the error-link listener tell which station was reported.
			errorLink.setTag(currStationVO);

			errorLink.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					reportErrorLinkClick(view);

				}
			});

			// Appending header, then detail, keeps the children in station order as pairs.
			addView(listItem);
			addView(listItemInner);

		}

	}

	/**
	 * Set Expand/Collapse Icon to listItem-View.
	 * 
	 * @param listItem
	 *            Current ListItem-View
	 * @param expand
	 *            if true, view is expanded
	 */
	private void setExpandCollapseIcon(View listItem, boolean expand) {

		// Reads the closed flag that the three-argument overload stored in the icon's tag; without
		// that tag the station counts as open, and the collapsed arrow is the dark grey one.
		// Expanded rows always show the same up arrow.
		View expandIconImageViewTemp = listItem
				.findViewById(R.id.expandIconImageView);

		if (expandIconImageViewTemp != null
				&& expandIconImageViewTemp instanceof ImageView) {

			ImageView expandIconImageView = (ImageView) expandIconImageViewTemp;

			boolean stationIsClosed = false;
			Object obj = expandIconImageView.getTag();

			if (obj instanceof Boolean) {
				stationIsClosed = (Boolean) obj;
			}

			if (stationIsClosed) {
				expandIconImageView
						.setImageResource(expand ? R.drawable.ic_arrow_up_rot
								: R.drawable.ic_arrow_spritspion_down_grey);
			} else {
				expandIconImageView
						.setImageResource(expand ? R.drawable.ic_arrow_up_rot
								: R.drawable.ic_arrow_spritspion_down_dark_grey);
			}
		}

	}

	/**
	 * Set Expand/Collapse Icon to listItem-View. Don't call other SetExpPolIcon
	 * Method, because setTag() will be used.
	 * 
	 * @param listItem
	 *            Current ListItem-View
	 * @param expand
	 *            if true, view is expanded
	 * @param stationIsClosed
	 *            true if station is closed
	 */
	private void setExpandCollapseIcon(View listItem, boolean expand,
			boolean stationIsClosed) {

		// Must run for a header before the two-argument form, because it writes the closed flag
		// into the icon tag; the constructor does this for every row.
		View expandIconImageViewTemp = listItem
				.findViewById(R.id.expandIconImageView);

		if (expandIconImageViewTemp != null
				&& expandIconImageViewTemp instanceof ImageView) {

			ImageView expandIconImageView = (ImageView) expandIconImageViewTemp;
			expandIconImageView.setTag(stationIsClosed);

			if (stationIsClosed) {
				expandIconImageView
						.setImageResource(expand ? R.drawable.ic_arrow_up_rot
								: R.drawable.ic_arrow_spritspion_down_grey);
			} else {
				expandIconImageView
						.setImageResource(expand ? R.drawable.ic_arrow_up_rot
								: R.drawable.ic_arrow_spritspion_down_dark_grey);
			}
		}

	}

	/**
	 * Replaces every dot with a comma, so "1.759" becomes "1,759"; null is returned unchanged.
	 */
	private String formatNumber(String input) {
		if (input == null) {
			return null;
		}
		input = input.replace(".", ",");
		return input;
	}

	public View.OnClickListener getListItemExpandClickListener() {
		return listItemExpandClickListener;
	}

	public void setListItemExpandClickListener(
			View.OnClickListener listItemExpandClickListener) {
		this.listItemExpandClickListener = listItemExpandClickListener;
	}

	public View.OnClickListener getListItemCollapseClickListener() {
		return listItemCollapseClickListener;
	}

	public void setListItemCollapseClickListener(
			View.OnClickListener listItemCollapseClickListener) {
		this.listItemCollapseClickListener = listItemCollapseClickListener;
	}

	public View.OnClickListener getReportErrorLinkClickListener() {
		return reportErrorLinkClickListener;
	}

	public void setReportErrorLinkClickListener(
			View.OnClickListener reportErrorLinkClickListener) {
		this.reportErrorLinkClickListener = reportErrorLinkClickListener;
	}

	public SpritSpionFuelType getSpritspionFuelType() {
		return spritspionFuelType;
	}

	/**
	 * Mutable state shared by all row listeners: lastView is the detail view opened most recently,
	 * and lastItem is the header clicked most recently.
	 */
	@SuppressWarnings("hiding")
	private class ViewHolder {

		private View lastView;

		private View lastItem;

		public ViewHolder() {
		}

		public View getLastView() {
			return lastView;
		}

		public void setLastView(View lastView) {
			this.lastView = lastView;
		}

		public View getLastItem() {
			return lastItem;
		}

		public void setLastItem(View lastItem) {
			this.lastItem = lastItem;
		}

	}

	/**
	 * Returns the field itself, so changes to the list are seen here.
	 */
	public List<View> getListItemViews() {
		return listItemViews;
	}

	public List<View> getInnerItemViews() {
		return listItemInnerViews;
	}

	/**
	 * Replaces only what getInnerItemViews returns; the click listeners keep their own references
	 * to the detail views and are not affected.
	 */
	public void setInnerItemViews(List<View> listItemInnerViews) {
		this.listItemInnerViews = listItemInnerViews;
	}

	/**
	 * Passes the error-link view to whichever listener is set at click time, or does nothing when
	 * none is set.
	 */
	private void reportErrorLinkClick(View view) {
		if (reportErrorLinkClickListener != null) {
			reportErrorLinkClickListener.onClick(view);
		}
	}

}
