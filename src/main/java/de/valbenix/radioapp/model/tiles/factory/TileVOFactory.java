/*
 * Fills or adjusts a tile according to its id: handleRequest compares the id against fixed strings
 * and hands the tile to one matching private handler, and any id it does not know comes back
 * unchanged. Most handlers build a DAO for the feed, pass on the tile's stored hash when it is
 * non-empty, read the data and append up to three ContentVO children (image plus headline) to the
 * tile's NewsContentVO. Other handlers rewrite the tile's text or content from configuration,
 * alarms, studio data or the weather and radar stores. Handlers change the passed tile in place
 * and return it, though several return null when the content type or the data does not fit.
 * getNextWakeupTime and the two formatDate helpers are stand-alone date utilities, and the alarm
 * handler uses the first.
 */
package de.valbenix.radioapp.model.tiles.factory;

import android.content.Context;

import de.valbenix.radioapp.configuration.ParkhausConfiguration;
import de.valbenix.radioapp.configuration.StaupilotConfiguration;
import de.valbenix.radioapp.configuration.WetterConfiguration;
import de.valbenix.radioapp.controller.AlarmController;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.news.NewsItemVO;
import de.valbenix.radioapp.model.news.NewsOverviewVO;
import de.valbenix.radioapp.model.news.RegioNewsItemVO;
import de.valbenix.radioapp.model.news.RegioOverviewVO;
import de.valbenix.radioapp.model.news.dao.NewsOverviewDAO;
import de.valbenix.radioapp.model.news.dao.PodcastsDAO;
import de.valbenix.radioapp.model.news.dao.RegioNewsDAO;
import de.valbenix.radioapp.model.news.dao.SportDAO;
import de.valbenix.radioapp.model.news.dao.TopicsDAO;
import de.valbenix.radioapp.model.news.wetter.ForecastCityVO;
import de.valbenix.radioapp.model.news.wetter.ForecastVO;
import de.valbenix.radioapp.model.news.wetter.MapForecastVO;
import de.valbenix.radioapp.model.news.wetter.RegenradarVO;
import de.valbenix.radioapp.model.news.wetter.dao.ForecastStore;
import de.valbenix.radioapp.model.news.wetter.dao.RegenradarDAO;
import de.valbenix.radioapp.model.news.wetter.dao.RegenradarStore;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.model.tiles.AugenzeugenContentVO;
import de.valbenix.radioapp.model.tiles.ContentVO;
import de.valbenix.radioapp.model.tiles.FetchContentVO;
import de.valbenix.radioapp.model.tiles.IContentVO;
import de.valbenix.radioapp.model.tiles.NewsContentVO;
import de.valbenix.radioapp.model.tiles.ParkingCityVO;
import de.valbenix.radioapp.model.tiles.ParkingContentVO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.model.tiles.TrafficContentVO;
import de.valbenix.radioapp.model.traffic.TrafficCountVO;
import de.valbenix.radioapp.model.webcams.StudioVO;
import de.valbenix.radioapp.model.webcams.dao.StudioDAO;
import de.valbenix.radioapp.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.alarm.db.AlarmVO;

public class TileVOFactory {

	private final static String TAG = TileVOFactory.class.getSimpleName();

	/**
	 * A null tile or context returns the tile as given, so a null tile yields null. Exact equals
	 * checks run before the startsWith test, so an id reaches the topic branch only after every
	 * fixed id has failed. The result is whatever the chosen handler returns, which for the news
	 * and topic handlers may be null.
	 */
	public static TileVO handleRequest(Context context, boolean isTablet, boolean forceUpdate, TileVO currentTile) {

		if(currentTile == null || context == null)
			return currentTile;

		/** Top News */
		if(currentTile.getId().equals("topnews"))
			return handleTopnewsRequest(context, currentTile, isTablet, forceUpdate);

		else if(currentTile.getId().equals("hessen"))
			return handleHessenRequest(context, currentTile, isTablet, forceUpdate);
		
		else if(currentTile.getId().equals("sport"))
			return handleSportRequest(context, currentTile, isTablet, forceUpdate);

		else if(currentTile.getId().equals("morningshow"))
			return handleTopicsRequest(context, isTablet, forceUpdate, "morningshow", currentTile, 3);

		else if(currentTile.getId().equals("hitnews"))
			return handleTopicsRequest(context, isTablet, forceUpdate, "hitnews", currentTile);

		else if(currentTile.getId().equals("magazin"))
			return handleTopicsRequest(context, isTablet, forceUpdate, "magazin", currentTile);

		else if(currentTile.getId().startsWith("topic-"))
			return handleTopicsRequest(context, isTablet, forceUpdate, currentTile.getId().replace("topic-", ""), currentTile);

		else if(currentTile.getId().equals("parking"))
			return handleParkingRequest(context, currentTile, isTablet, forceUpdate);

		else if(currentTile.getId().equals("traffic"))
			return handleTrafficRequest(context, currentTile, isTablet);

		else if(currentTile.getId().equals("blitzer"))
			return currentTile;

		else if(currentTile.getId().equals("webcams")) 
			return handleWebcamsRequest(currentTile, context, isTablet);

		/** Hessen News */
		else if(currentTile.getId().equals("nordhessen"))
			return handleRegionRequest(currentTile, context, isTablet, forceUpdate, "nordhessen");

		else if(currentTile.getId().equals("suedhessen"))
			return handleRegionRequest(currentTile, context, isTablet, forceUpdate, "suedhessen");

		else if(currentTile.getId().equals("rheinmain"))
			return handleRegionRequest(currentTile, context, isTablet, forceUpdate, "rheinmain");

		else if(currentTile.getId().equals("wiesbaden"))
			return handleRegionRequest(currentTile, context, isTablet, forceUpdate, "wiesbaden");

		else if(currentTile.getId().equals("mittelhessen"))
			return handleRegionRequest(currentTile, context, isTablet, forceUpdate, "mittelhessen");

		else if(currentTile.getId().equals("osthessen"))
			return handleRegionRequest(currentTile, context, isTablet, forceUpdate, "osthessen");

		else if(currentTile.getId().equals("podcasts"))
			return handlePodcastRequest(currentTile, context, isTablet, forceUpdate);

		else if(currentTile.getId().equals("alert"))
			return handleAlarmRequest(currentTile, context);

		else if(currentTile.getId().equals("augenzeugen"))
			return handleAugenzeugenRequest(currentTile, context, isTablet, forceUpdate);

		else if(currentTile.getId().equals("weather"))
            return handleWeatherRequest(currentTile, context, isTablet, forceUpdate);

		return currentTile;
	}

	/**
	 * Needs a NewsContentVO and at least three top news items, and then appends exactly the first
	 * three as children. Missing DAO data returns the tile unchanged, while a wrong content type,
	 * fewer than three items or any exception returns null.
	 */
	private static TileVO handleTopnewsRequest(Context context, TileVO tileVO, boolean isTablet, boolean forceUpdate) {	
		try {
			NewsOverviewDAO newsOverviewDAO = getNewsDAO(context, isTablet, forceUpdate);

			if(newsOverviewDAO == null || newsOverviewDAO.getData() == null)
				return tileVO;

			if(!(tileVO.getTileContent() instanceof NewsContentVO))
				return null;

			NewsContentVO content = (NewsContentVO) tileVO.getTileContent();

			if(hasValidHash(content))
				newsOverviewDAO.setHash(content.getHash());

			NewsOverviewVO newsOverview = newsOverviewDAO == null ? null : newsOverviewDAO.getData();

			if(newsOverview == null)
				return tileVO;

			List<NewsItemVO> newsItems = newsOverview.getTopnews();

			if(newsItems == null || newsItems.size() < 3)
				return null;

			for(int i = 0; i < 3; i++) {
				NewsItemVO newsItem = newsItems.get(i);
				ContentVO childTile = new ContentVO();
				childTile.setImage(newsItem.getImage());
				childTile.setTeaserText(newsItem.getHeadline());				
				content.add(childTile);
			}
		}
		catch(NullPointerException e) {
			Log.e(TAG, "NullPointerException: "+e.getMessage());
			return null;
		}
		catch(Exception e) {
			Log.e(TAG, "Unknown Exception: "+e);
			return null;
		}

		return tileVO;
	}

	/**
	 * Unlike the other news handlers, this appends one child per regional item with no cap of
	 * three, and each child takes the image and headline of the wrapped NewsItemVO. A null list,
	 * missing data, a wrong content type or any exception in the loop returns null.
	 */
	private static TileVO handleHessenRequest(Context context, TileVO tileVO, boolean isTablet, boolean forceUpdate) {
		NewsOverviewDAO newsOverviewDAO = getNewsDAO(context, isTablet, forceUpdate);

		if(!(tileVO.getTileContent() instanceof NewsContentVO))
			return null;

		NewsContentVO content = (NewsContentVO) tileVO.getTileContent();

		if(hasValidHash(content))
			newsOverviewDAO.setHash(content.getHash());

		NewsOverviewVO newsOverview = newsOverviewDAO == null ? null : newsOverviewDAO.getData();

		if(newsOverviewDAO == null || newsOverview == null)
			return null;

		try {
			List<RegioNewsItemVO> regioNewsItemList = newsOverview.getRegionews();
			if(regioNewsItemList != null){

				int maxItems = regioNewsItemList.size();
				for(int i = 0; i < maxItems; i++) {
					RegioNewsItemVO regionalnewsItem = regioNewsItemList.get(i);
					ContentVO childTile = new ContentVO();
					NewsItemVO newsItem = regionalnewsItem.getNewsItem();
					childTile.setImage(newsItem.getImage());
					childTile.setTeaserText(newsItem.getHeadline());				
					content.add(childTile);
				}
			}else
				return null;
		} catch (Exception e) {
			return null;
		}
		return tileVO;
	}

	/**
	 * Same shape as the top news handler, fed by SportDAO: fewer than three items, a wrong content
	 * type or any exception yields null, and otherwise the first three items become children.
	 */
	private static TileVO handleSportRequest(Context context, TileVO tileVO, 
			boolean isTablet, boolean forceUpdate) {

		try {
			SportDAO sportDAO = new SportDAO(context, isTablet, forceUpdate);

			if(!(tileVO.getTileContent() instanceof NewsContentVO))
				return null;

			NewsContentVO content = (NewsContentVO) tileVO.getTileContent();

			if(hasValidHash(content))
				sportDAO.setHash(content.getHash());

			List<NewsItemVO> newsItemList = sportDAO.getData();

			if(newsItemList == null || newsItemList.size() < 3)
				return null;

			for(int i = 0; i < 3; i++) {
				NewsItemVO newsItem = newsItemList.get(i);
				ContentVO childTile = new ContentVO();
				childTile.setImage(newsItem.getImage());
				childTile.setTeaserText(newsItem.getHeadline());				
				content.add(childTile);
			}
		}
		catch(NullPointerException e) {
			Log.e(TAG, "NullPointerException: "+e.getMessage());
			return null;
		}
		catch(Exception e) {
			Log.e(TAG, "Unknown Exception: "+e.getMessage());
			return null;
		}

		return tileVO;
	}

	/**
	 * Reduces the parking tile to the city selected in the configuration, if any.
	 */
    private static TileVO handleParkingRequest(
            Context context,
            TileVO tileVO,
            boolean isTablet, boolean forceUpdate) {

		// An empty selection means no filter, so every city stays on the tile.
		String selectedCity = new ParkhausConfiguration().getSelectedCity();
		if(selectedCity.equals(""))
			return tileVO;

		IContentVO content = tileVO.getTileContent();

		if(!(content instanceof ParkingContentVO))
			return tileVO;

		ParkingContentVO parkingContent = (ParkingContentVO)content;

		List<ParkingCityVO> allCities = parkingContent.getCities();

		List<ParkingCityVO> selectedCities = new ArrayList<ParkingCityVO>();

		// Only the first city whose name matches while ignoring case is kept, e.g. a selection of
		// "kassel" keeps a city named "Kassel".
		for(ParkingCityVO vo : allCities) {
			if(vo.getName().equalsIgnoreCase(selectedCity)) {
				selectedCities.add(vo);
				break;
			}
		}

		// If no city matched, the full list is left in place rather than replaced by an empty one.
		if(selectedCities.size() > 0) {
			parkingContent.setCitys(selectedCities);
		}

		return tileVO;
	}

	/**
	 * Filters the traffic tile to the personalized streets and sums up their reports.
	 */
	private static TileVO handleTrafficRequest(Context context, TileVO tileVO, boolean isTablet) {

		// E.g. personalized streets {A5, A3}, tile streets [A3, A7, A5] and counts A3=2, A5=4 give
		// the personalized list [A3, A5] in tile order and 6 personalized reports.
		IContentVO content = tileVO.getTileContent();
		if(content instanceof TrafficContentVO) {
			StaupilotConfiguration staupilotConfig = new StaupilotConfiguration();
			Set<String> personalizedStreets = staupilotConfig.getStreets();

			TrafficContentVO trafficContentVO = (TrafficContentVO)content;

			List<String> allStreets = trafficContentVO.getStreets();

			List<String> newStreetList = new ArrayList<>();

			int allPersoCount = 0;

			// An empty or null set clears the personalized list to null and leaves the report
			// count as it was.
			if(personalizedStreets != null && personalizedStreets.size() > 0) {

				if(allStreets != null) {
					for(String street : allStreets) {
						if(personalizedStreets.contains(street)) {
							newStreetList.add(street);

							Map<String, TrafficCountVO> trafficCounts = trafficContentVO.getCountMap();
							// Streets without a count entry add nothing to the sum.
							if(trafficCounts.containsKey(street)) {
								allPersoCount += trafficCounts.get(street).getCount();
							}
						}
					}
				}

				trafficContentVO.setPersoMeldungen(allPersoCount);
				trafficContentVO.setStreetsPersonalized(newStreetList);
			}
            else {
				trafficContentVO.setStreetsPersonalized(null);
			}
		}

		return tileVO;
	}

	/**
	 * The text is the moderator name and the show joined by a newline; with no studio data the
	 * tile keeps its old image and text.
	 */
	private static TileVO handleWebcamsRequest(TileVO tileVO, Context context, boolean isTablet) {

		if(context != null) {
			StudioVO studio = new StudioDAO(context, isTablet, 0).getData();
			if(studio != null) {
				tileVO.setImages(studio.getModeratorImage());
				tileVO.setText(studio.getModeratorName()+"\n"+studio.getSendung());
			}
		}

		return tileVO;
	}

	/**
	 * Failures here keep the tile instead of returning null: a wrong content type, fewer than
	 * three items or any exception, including null data from the DAO, all return the tile without
	 * new children.
	 */
	private static TileVO handleRegionRequest(TileVO tileVO, Context context, boolean isTablet, boolean forceUpdate, String region) {
		if(!(tileVO.getTileContent() instanceof NewsContentVO))
			return tileVO;

		try {
			NewsContentVO content = (NewsContentVO) tileVO.getTileContent();
			RegioNewsDAO regionalNewsDAO = new RegioNewsDAO(context, isTablet, region, forceUpdate);

			if(hasValidHash(content))
				regionalNewsDAO.setHash(content.getHash());

			RegioOverviewVO regionalNews = regionalNewsDAO.getData();
			List<NewsItemVO> newsItemList = regionalNews.getRegionews();
            if(newsItemList == null || newsItemList.size() < 3)
				return tileVO;

            for(int i = 0; i < 3; i++) {
                NewsItemVO regionalnewsItem = newsItemList.get(i);
                ContentVO childTile = new ContentVO();
                childTile.setImage(regionalnewsItem.getImage());
                childTile.setTeaserText(regionalnewsItem.getHeadline());
                content.add(childTile);
            }
		}
		catch(NullPointerException e) {
			Log.e(TAG, "NullPointerException: "+e);
			return tileVO;
		}
		catch(Exception e) {
			Log.e(TAG, "Unknown Exception: "+e);
			return tileVO;
		}
		return tileVO;
	}

	/**
	 * Appends up to three children, or fewer if the DAO returns fewer items; a null list or
	 * non-news content leaves the tile as it was.
	 */
	private static TileVO handlePodcastRequest(TileVO tileVO, Context context, boolean isTablet, boolean forceUpdate) {
		IContentVO content = tileVO.getTileContent();
		if(!(content instanceof NewsContentVO))
			return tileVO;

		NewsContentVO newsContent = (NewsContentVO)content;
		PodcastsDAO podcastDAO = new PodcastsDAO(context, isTablet, forceUpdate);

		if(hasValidHash(newsContent))
			podcastDAO.setHash(newsContent.getHash());

		List<NewsItemVO> newsItemVOs = podcastDAO.getData();

		if(newsItemVOs == null)
			return tileVO;

		for(int i = 0; i < 3; i++) {
			if(newsItemVOs.size() > i) {
				NewsItemVO newsItem = newsItemVOs.get(i);
				ContentVO childTile = new ContentVO();
				childTile.setImage(newsItem.getImage());
				childTile.setTeaserText(newsItem.getHeadline());				
				newsContent.add(childTile);
			}
		}

		return tileVO;
	}

    /**
     * Returns the next moment, to the minute, at which an active alarm fires, or null if the alarm
     * is inactive or has no weekday set. currentTime is cloned and is not changed.
     */
    public static GregorianCalendar getNextWakeupTime(AlarmVO alarm, GregorianCalendar currentTime) {
        if(!alarm.isActive()) {
            return null;
        }

        // Only the hour and minute of the stored alarm time are used, and its date is discarded.
        GregorianCalendar alarmTime = new GregorianCalendar();
        alarmTime.setTime(alarm.getTime());
        int hours = alarmTime.get(Calendar.HOUR_OF_DAY);
        int minutes = alarmTime.get(Calendar.MINUTE);

        GregorianCalendar nextWakeupTime = (GregorianCalendar)currentTime.clone();
        // E.g. alarm 07:30 and currentTime Tuesday 08:00: 450 <= 480, so nextDay is true and the
        // search starts on Wednesday, one day ahead. At exactly 07:30 the same holds, so an alarm
        // never counts for its current minute. Seconds of currentTime play no part in this test.
        boolean nextDay = (hours * 60 + minutes) <= (currentTime.get(Calendar.HOUR_OF_DAY) * 60 + currentTime.get(Calendar.MINUTE));
        int dayOfWeek = currentTime.get(Calendar.DAY_OF_WEEK);

        if(nextDay) {
            dayOfWeek++;
            nextWakeupTime.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Seven steps cover a full week from the start day, with dayOfWeek wrapping from 8 to
        // Calendar.SUNDAY (1). Continuing the Tuesday case with only Monday flagged, Wednesday to
        // Sunday fail and Monday matches on the sixth step, giving Monday 07:30:00.000. With only
        // Tuesday flagged, it is found on the seventh step, one week later.
        for(int i = 0; i < 7; ++i) {
            if(dayOfWeek > 7) {
                dayOfWeek = 1;
            }

            boolean alarmOnThisDay = false;
            switch(dayOfWeek) {
                case Calendar.SUNDAY:
                    alarmOnThisDay = alarm.isSunday();
                    break;
                case Calendar.MONDAY:
                    alarmOnThisDay = alarm.isMonday();
                    break;
                case Calendar.TUESDAY:
                    alarmOnThisDay = alarm.isTuesday();
                    break;
                case Calendar.WEDNESDAY:
                    alarmOnThisDay = alarm.isWednesday();
                    break;
                case Calendar.THURSDAY:
                    alarmOnThisDay = alarm.isThursday();
                    break;
                case Calendar.FRIDAY:
                    alarmOnThisDay = alarm.isFriday();
                    break;
                case Calendar.SATURDAY:
                    alarmOnThisDay = alarm.isSaturday();
                    break;
            }

            if(alarmOnThisDay) {
                // Seconds and milliseconds are zeroed so the result is the exact alarm minute.
                nextWakeupTime.set(Calendar.HOUR_OF_DAY, hours);
                nextWakeupTime.set(Calendar.MINUTE, minutes);
                nextWakeupTime.set(Calendar.SECOND, 0);
                nextWakeupTime.set(Calendar.MILLISECOND, 0);

                return nextWakeupTime;
            }
            else {
                ++dayOfWeek;
                nextWakeupTime.add(Calendar.DAY_OF_YEAR, 1);
            }
        }

        // Reached only when no weekday flag is set.
        return null;
    }

    /**
     * Formats as the full weekday name, then ", den ", day.month.two-digit year, then " um " and a
     * 24-hour time with seconds, using the default locale. The Date overload below produces the
     * same text.
     */
    static String formatDate(Calendar calendar) {
        String format = "EEEE', den' dd.MM.yy 'um' HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(calendar.getTime());
    }

    static String formatDate(Date date) {
        String format = "EEEE', den' dd.MM.yy 'um' HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

	/**
	 * Sets the tile text from the earliest upcoming active alarm as "H:mm#DAYS#channel name". A
	 * null alarm list leaves the text untouched, no upcoming alarm sets it to an empty string, and
	 * any exception is logged and the tile is returned as is.
	 */
	private static TileVO handleAlarmRequest(TileVO tileVO, Context context) {
		try {
			AlarmController alarmController = new AlarmController(context);
			List<AlarmVO> alarms = alarmController.getAlarms();
			if (alarms != null) {
                GregorianCalendar currentTime = new GregorianCalendar();

				GregorianCalendar next = null;
				AlarmVO alarmVO = null;
				Iterator<AlarmVO> iterator = alarms.iterator();

				while (iterator.hasNext()) {
					for (; iterator.hasNext(); ) {
						AlarmVO currentAlarmVO = iterator.next();
						if (currentAlarmVO.isActive()) {
							GregorianCalendar nextWakeupTime = TileVOFactory.getNextWakeupTime(currentAlarmVO, currentTime);
							if(nextWakeupTime != null) {
								// compareTo > 0 means the kept time is later than the candidate,
								// so the earlier time wins; on a tie the alarm seen first stays.
								if (next == null || next.compareTo(nextWakeupTime) > 0) {
									next = nextWakeupTime;
									alarmVO = currentAlarmVO;
								}
							}
						}
					}
				}

                Date date = null;

                if(alarmVO != null) {
                    date = alarmVO.getTime();
                }

                if(date != null) {
                    String description = "";

                    int hours = date.getHours();
                    int minutes = date.getMinutes();

                    // Hours are not padded but minutes are: 7 and 5 give "7:05#", and 18 and 30
                    // give "18:30#".
                    description = description + hours + ":";
                    if (minutes < 10)
                        description = description + "0";
                    description = description + minutes + "#";

					// Weekdays are listed separately so the separator only goes between days
					String days = "";

					// Days are listed from Monday to Sunday, e.g. Monday and Friday give "MO, FR".
					if (alarmVO.isMonday()) {
						days = days + "MO";
					}

					if (alarmVO.isTuesday()) {
						if (days.length() > 0) days = days + ", ";
						days = days + "DI";
					}

					if (alarmVO.isWednesday()) {
						if (days.length() > 0) days = days + ", ";
						days = days + "MI";
					}

					if (alarmVO.isThursday()) {
						if (days.length() > 0) days = days + ", ";
						days = days + "DO";
					}

					if (alarmVO.isFriday()) {
						if (days.length() > 0) days = days + ", ";
						days = days + "FR";
					}

					if (alarmVO.isSaturday()) {
						if (days.length() > 0) days = days + ", ";
						days = days + "SA";
					}

					if (alarmVO.isSunday()) {
						if (days.length() > 0) days = days + ", ";
						days = days + "SO";
					}

					// If no channel id equals the alarm's channel, the text ends with a bare "#",
					// e.g. "7:05#MO, FR#".
					String name = "#";

					for (ChannelVO channelVO : ChannelController.getInstance().getChannelList()) {
						if (channelVO.getChannelId().equals(alarmVO.getChannel())) {
							name = "#" + channelVO.getChannelName();
							break;
						}
					}

					description = description + days + name;
					tileVO.setText(description);
				} else {
					tileVO.setText("");
				}
			}
		} catch (Exception e) {
			Log.e(TileVOFactory.class.getSimpleName(), "handleAlarmRequest: " + e.getMessage());
		}
		return tileVO;
	}
	
	/**
	 * Replaces the tile content with a new NewsContentVO of exactly three children, after copying
	 * the source text to the tile. Children for positions past the image list stay empty, e.g. two
	 * images give two filled children and one blank.
	 */
	private static TileVO handleAugenzeugenRequest(TileVO tileVO, 
			Context context, boolean isTablet, boolean forceUpdate) {
		IContentVO content = tileVO.getTileContent();
		if(!(content instanceof AugenzeugenContentVO))
			return tileVO;
		AugenzeugenContentVO augenzeugenContent = (AugenzeugenContentVO) content;
		NewsContentVO newsContent = new NewsContentVO();
		
		if(augenzeugenContent != null) {
			// Set first because each child's teaser text is read back from the tile.
			tileVO.setText(augenzeugenContent.getText());
			final ListVO<ScaledImageVO> imageList = augenzeugenContent.getImages();
			for(int i = 0; i < 3; i++) {
				ContentVO childTile = new ContentVO();
				if(i<imageList.size()) {
					childTile.setImage(imageList.get(i));
					childTile.setTeaserText(tileVO.getText());
				}
				newsContent.add(childTile);
			}
		}
		tileVO.setTileContent(newsContent);
		return tileVO;
	}

	/**
	 * The tile text is set only when the forecast store yields today's forecast, and the radar
	 * step runs only for FetchContentVO content. A freshly fetched radar is also put into
	 * RegenradarStore for reuse, and a null radar leaves the content as it was.
	 */
	private static TileVO handleWeatherRequest(TileVO tileVO, Context context, boolean isTablet, boolean forceUpdate) {
		ForecastStore forecastStore = ForecastStore.getInstance();
        MapForecastVO mapForecast = forecastStore.getForecast(context, isTablet, forceUpdate, false);
		if(mapForecast != null) {
            ForecastVO today = mapForecast.getToday();
			if(today != null) {
				List<ForecastCityVO> cities = today.getCities();
				// Only the city entry whose region equals "rhein main", ignoring case, feeds the
				// text.
				String forecast = getWeather(cities, "rhein main");

				IContentVO content = tileVO.getTileContent();
				if(content instanceof FetchContentVO) {
					RegenradarStore regenradarStore = RegenradarStore.getInstance();
					// The stored radar is reused if the store holds one and its timestamp is
					// under 3000 ms (3 s) old. Otherwise a fresh radar is fetched and stored.
					if(regenradarStore.containRadar() && (System.currentTimeMillis() - regenradarStore.getTimeStamp() < 3000)) {
						FetchContentVO fetchContent = (FetchContentVO) content;
						fetchContent.setContent(regenradarStore.getRadar());
					} else {
						RegenradarDAO regenradarDAO = new RegenradarDAO(context, isTablet, 1);
						FetchContentVO fetchContent = (FetchContentVO) content;
						RegenradarVO regenradarVO = regenradarDAO.getData();
						if(regenradarVO != null){
							fetchContent.setContent(regenradarVO);
							regenradarStore.setRadar(regenradarVO);
						}
					}
				}
				tileVO.setText(forecast);
			}
		}
		
		return tileVO;
	}

	/**
	 * A new DAO is built on each call, and nothing is kept here between calls.
	 */
	private static NewsOverviewDAO getNewsDAO(Context context, boolean isTablet, boolean forceUpdate) {
		return new NewsOverviewDAO(context, isTablet, forceUpdate);
	}

	/**
	 * Default overload, allowing at most three children.
	 */
	private static TileVO handleTopicsRequest(Context context, boolean isTablet, boolean forceUpdate, String topicName, TileVO tileVO) {
		return handleTopicsRequest(context, isTablet, forceUpdate, topicName, tileVO, 3);
	}

	/**
	 * Appends up to count children, or fewer if the topic has fewer items; null data or non-news
	 * content yields null.
	 */
	private static TileVO handleTopicsRequest(Context context, boolean isTablet, boolean forceUpdate, String topicName, TileVO tileVO, int count) {
		TopicsDAO topicsDAO = new TopicsDAO(context, isTablet, topicName, forceUpdate);

		if(!(tileVO.getTileContent() instanceof NewsContentVO))
			return null;

		NewsContentVO content = (NewsContentVO) tileVO.getTileContent();

		if(hasValidHash(content))
			topicsDAO.setHash(content.getHash());

		List<NewsItemVO>  news = topicsDAO.getData();

		if(news == null)
			return null;

		for(int i = 0; i < count; i++) {
			if(news.size() > i) {
				NewsItemVO newsItem = news.get(i);
				ContentVO childTile = new ContentVO();
				childTile.setImage(newsItem.getImage());
				childTile.setTeaserText(newsItem.getHeadline());				
				content.add(childTile);
			}
		}		

		return tileVO;
	}

	/**
	 * Builds "high°| low°#city" from the first city whose region matches, e.g. high 21 and low 12
	 * give "21°| 12°#Hessen" when no last known city is stored. The city label is the configured
	 * last known city when that is non-empty, otherwise "Hessen". No match or a null list gives an
	 * empty string.
	 */
	private static String getWeather(List<ForecastCityVO> cities, String region) {
		String forecast = "";
		if( cities != null ){
			String lastSelectedCity = "Hessen";
			for (ForecastCityVO vo : cities) {
				WetterConfiguration wc  = new WetterConfiguration();
				if( !wc.getLastKnownCity().equals("") )
					lastSelectedCity =  wc.getLastKnownCity(); 

				if(vo.getRegion().equalsIgnoreCase(region)) {
					String min = String.valueOf(vo.getLowTemp());
					String max = String.valueOf(vo.getHighTemp());
					forecast = max + "°| " + min+"°"+"#"+lastSelectedCity;
					break;
				}
			}
		}
		return forecast;
	}

	/**
	 * A hash counts as usable only when it is non-null and non-empty; handlers then pass it to
	 * their DAO before reading its data.
	 */
	private static boolean hasValidHash(NewsContentVO content) {
		return (content != null && content.getHash() != null && ! content.getHash().equalsIgnoreCase(""));
	}
}
