/*
 * Builds a vertical accordion of parking facilities grouped by area, all inside the constructor
 * from the given area list. Each facility becomes an inflated row showing its name and a
 * free-places value coloured by status. Each row also has a detail text listing capacity, height
 * limit and opening times. Area titles are inserted only when there is more than one area. All row
 * click listeners share one ViewHolder that remembers the last opened detail view, so opening a
 * different row hides the one opened before it.
 */
package de.valbenix.radioapp.view.traffic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.parkhaeuser.AreaVO;
import de.valbenix.radioapp.model.parkhaeuser.FacilityVO;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FontUtil;

import java.util.List;

public class ParkhausZiehharmonikaView extends LinearLayout {

	public ParkhausZiehharmonikaView(Context context) {
		super(context);
	}

	public ParkhausZiehharmonikaView(final Context context, final LayoutInflater inflater, final List<AreaVO> areaVOs) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);

		// One holder per accordion, captured by every row's listener; it is final so the anonymous
		// listeners can use it.
		final ViewHolder holder = new ViewHolder();
		// Counts rows across all areas and is never reset per area, so the stripes continue: with
		// three rows in the first area, the second area's first row has index 3 and gets the dark
		// colour.
		int listCount = 0;

		/* Alle Areas durchgehen, ausgeben */
		for(int areaCounter = 0; areaCounter < areaVOs.size(); areaCounter++) {
			AreaVO area = areaVOs.get(areaCounter);

			// With a single area the title is omitted and only its rows are shown.
			if (areaVOs.size() > 1) {
				// Inflated with a null parent, so the XML root's layout params are not applied and
				// addView supplies defaults.
				View areaTitle = inflater.inflate(R.layout.verkehr_parkhaus_zm_title, null);

				TextView textView = (TextView) areaTitle.findViewById(R.id.parkhaus_zm_title);
				textView.setTypeface(FontUtil.getRobotoBoldFont(context));
				textView.setText(area.getName());

				addView(areaTitle);	
			}

			/* Alle Facilitys der Area durchgehen, ausgeben */
			List<FacilityVO> facilityVOs = area.getFacilities();
			for(int counterFacility = 0; counterFacility < facilityVOs.size(); counterFacility++){
				final FacilityVO facility = facilityVOs.get(counterFacility);

				View listItem = inflater.inflate(R.layout.verkehr_parkhaus_zm_listitem, null);

				int rowBackground;
				if(listCount % 2 == 0) {
					rowBackground = context.getResources().getColor(R.color.parkhaus_zh_list_background_light);
				} else {
					rowBackground = context.getResources().getColor(R.color.parkhaus_zh_list_background_dark);
				}
				listCount++;

				TextView nameView = (TextView) listItem.findViewById(R.id.name);
				nameView.setTypeface(FontUtil.getRobotoBoldFont(context));
				nameView.setText(facility.getName());
				nameView.setBackgroundColor(rowBackground);

				TextView placesView = (TextView) listItem.findViewById(R.id.vacantPlaces);
				placesView.setTypeface(FontUtil.getRobotoBoldFont(context));
				// Both the text and its colour come from the facility status; see
				// getVacentPlaceText and getColorResourceByStatus.
				placesView.setText(getVacentPlaceText(facility));
				placesView.setTextColor(getColorResourceByStatus(facility.getStatus()));

				RelativeLayout placesWrapper = (RelativeLayout) listItem.findViewById(R.id.vacantPlacesWrapper);
				placesWrapper.setBackgroundColor(rowBackground);

				final TextView contentView = (TextView) listItem.findViewById(R.id.content);
				contentView.setTypeface(FontUtil.getRobotoFont(context));
				contentView.setBackgroundColor(rowBackground);
				// The facility name is kept as this content view's tag.
				contentView.setTag(facility.getName());

				/* Inhalt der Ziehharmonika zusammenbauen */
				StringBuilder contentTextBuilder = new StringBuilder();
				// A capacity of 0 is treated as unknown and the line is skipped.
				if(facility.getPlaces() != 0) {
					contentTextBuilder.append(getResources().getString(R.string.parkhaus_places_text));
					contentTextBuilder.append(" ");
					contentTextBuilder.append(facility.getPlaces());
					contentTextBuilder.append("\n");
				}

				// getVehicleHeight must not be null here; an empty string skips the line.
				if(!facility.getVehicleHeight().isEmpty()) {
					contentTextBuilder.append(getResources().getString(R.string.parkhaus_height_limit_text));
					contentTextBuilder.append(" ");
					contentTextBuilder.append(facility.getVehicleHeight());
					contentTextBuilder.append("\n");
				}

				// Opening times are optional: a missing object or an empty list omits the heading
				// as well.
				if(facility.getOpeningTimes() != null && !facility.getOpeningTimes().getOpeningTimes().isEmpty()) {
					contentTextBuilder.append(getResources().getString(R.string.parkhaus_opening_times_text));
					contentTextBuilder.append("\n");

					for(String workingHour : facility.getOpeningTimes().getOpeningTimes()) {
						contentTextBuilder.append(workingHour);
						contentTextBuilder.append("\n");
					}
				}

				// Each appended line ends with a newline, so the text has a trailing line break;
				// if no section applies, the text is empty.
				contentView.setText(contentTextBuilder.toString());

				// Tapping the row that was last opened toggles its content.
				// Tapping another row closes the previous one and opens the new one.
				listItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The clicked view is the row itself, so this finds that row's own detail
						// view, the same one as contentView.
						final TextView content = (TextView) view.findViewById(R.id.content);
						/* Wenn vorher schon ein view angeklickt war*/
						if(holder.getLastView() != null) {
							/* Prüfe ob der neu angeklickte view der selbe ist*/
							if (holder.getLastView() == content) {
								/* Wenn der Content des vorher angeklickten views versteckt war*/
								if (holder.getLastView().getVisibility() == View.GONE) {
									/* Content dieses views anzeigen*/
									content.setVisibility(View.VISIBLE);
								} else {
									/* Wenn der Content des vorher angeklickten views sichtbar war*/
									/* Content dieses views verstecken*/
									content.setVisibility(View.GONE);
								}

							} else {
								/* Content des vorher aktiv geschalteten views deaktivieren*/
								holder.getLastView().setVisibility(View.GONE);
								/* Aktuellen View als letzten View setzen*/
								holder.setLastView(content);
								/* Diesen View aktiv machen*/
								content.setVisibility(View.VISIBLE);
								// Tracking fires only when a row other than the last one is
								// opened, not when the same row is toggled again.
								GlobalTracker.szmTrackEvent(context, R.string.ga_screen_parking);
							}

						/* Wenn vorher noch kein view angeklickt war */
						}else{
							/* Aktuellen View als letzten View setzen*/
							holder.setLastView(content);
							/* Diesen View aktiv machen*/
							content.setVisibility(View.VISIBLE);
							// The first click in this accordion also counts as opening a row and
							// is tracked.
							GlobalTracker.szmTrackEvent(context, R.string.ga_screen_parking);
						}
					}
				});

				addView(listItem);
			}
		}
	}

	/**
	 * Maps status to text: 0 gives the closed text, 1 to 3 the vacant count, 4 the not-available
	 * text; any other value returns null.
	 */
	private String getVacentPlaceText(FacilityVO facility) {

		String returnString = null;
		switch (facility.getStatus()) {
		case 0:
			returnString =  getResources().getString(R.string.parkhaus_closed_text);
			break;
		case 1:
		case 2:
		case 3:
			returnString = String.valueOf(facility.getVacantPlaces());
			break;
		case 4:
			returnString = getResources().getString(R.string.parkhaus_informations_not_available_text);
			break;
		default:
			break;
		}
		return returnString;
	}

	/**
	 * Status 0 and 1 share the low colour, 2 gets medium and 3 high; 4 and unknown values keep
	 * dark grey.
	 */
	private int getColorResourceByStatus(int status)
	{
		int colorResId = R.color.dark_grey;
		switch (status) {
		case 0:
		case 1:
			colorResId = R.color.percentage_low;
			break;
		case 2:
			colorResId = R.color.percentage_medium;
			break;
		case 3:
			colorResId = R.color.percentage_high;
			break;
		}
		return getResources().getColor(colorResId);
	}

	/**
	 * Mutable slot holding the detail view of the row opened last; it stays null until the first
	 * click.
	 */
	private class ViewHolder {
		private View lastView;

		public View getLastView() {
			return lastView;
		}

		public void setLastView(View lastView) {
			this.lastView = lastView;
		}	
	}
}
