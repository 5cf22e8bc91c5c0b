/*
 * Maps a tile type string to a new tile view bound to the given Context. createTile compares the
 * type against fixed keys in order, and each match is exact and case-sensitive. Most keys give an
 * AnimatedTileView, while parking, traffic, blitzer, astro, alert, weather and webradio get their
 * own view classes. A type that matches no key but starts with "topic-" also gets an
 * AnimatedTileView, and everything else falls back to DefaultTileView.
 */
package de.valbenix.radioapp.model.tiles;

import android.content.Context;

import de.valbenix.radioapp.view.tile.AlarmTileView;
import de.valbenix.radioapp.view.tile.AnimatedTileView;
import de.valbenix.radioapp.view.tile.DefaultTileView;
import de.valbenix.radioapp.view.tile.HoroscopeTileView;
import de.valbenix.radioapp.view.tile.ParkingAnimatedTileView;
import de.valbenix.radioapp.view.tile.SpeedCameraTileView;
import de.valbenix.radioapp.view.tile.TileBaseView;
import de.valbenix.radioapp.view.tile.TrafficTileView;
import de.valbenix.radioapp.view.tile.WeatherAnimatedTileView;
import de.valbenix.radioapp.view.tile.WebradioTileView;

public class TileFactory {

    /**
     * These keys are compared with String.equals, so case and whitespace must match exactly.
     * Renaming one changes which view a stored type gets.
     */
    private static final String TOPNEWS = "topnews";
    private static final String MAGAZIN = "magazin";
    private static final String HITNEWS = "hitnews";
    private static final String MORNINGSHOW = "morningshow";
    private static final String HESSEN = "hessen";
    private static final String SPORT = "sport";
    private static final String PARKING = "parking";
    private static final String SUEDHESSEN = "suedhessen";
    private static final String RHEINMAIN = "rheinmain";
    private static final String WIESBADEN = "wiesbaden";
    private static final String MITTELHESSEN = "mittelhessen";
    private static final String OSTHESSEN = "osthessen";
    private static final String NORDHESSEN = "nordhessen";
    private static final String TRAFFIC = "traffic";
    private static final String ASTRO = "astro";
    private static final String BLITZER = "blitzer";
    private static final String ALERT = "alert";
    private static final String PODCASTS = "podcasts";
    private static final String AUGENZEUGEN = "augenzeugen";
    private static final String WEATHER = "weather";
    private static final String WEBRADIO = "webradio";

    /**
     * Creates a new view on every call, with no caching. type must not be null, because
     * type.equals is called on it. Example: "topic-sport" matches no key but starts with "topic-",
     * so it yields an AnimatedTileView. "Weather" misses the lowercase key and the prefix, so it
     * yields a DefaultTileView.
     */
    public static TileBaseView createTile(Context c, String type) {

        // The prefix test comes last, so any exact key wins over it. A new type needs its own
        // branch placed above the DefaultTileView fallback.
        return type.equals(TOPNEWS) ? new AnimatedTileView(c)
                : type.equals(MAGAZIN) ? new AnimatedTileView(c)
                : type.equals(HITNEWS) ? new AnimatedTileView(c)
                : type.equals(MORNINGSHOW) ? new AnimatedTileView(c)
                : type.equals(HESSEN) ? new AnimatedTileView(c)
                : type.equals(SPORT) ? new AnimatedTileView(c)
                : type.equals(PARKING) ? new ParkingAnimatedTileView(c)
                : type.equals(SUEDHESSEN) ? new AnimatedTileView(c)
                : type.equals(RHEINMAIN) ? new AnimatedTileView(c)
                : type.equals(WIESBADEN) ? new AnimatedTileView(c)
                : type.equals(MITTELHESSEN) ? new AnimatedTileView(c)
                : type.equals(OSTHESSEN) ? new AnimatedTileView(c)
                : type.equals(NORDHESSEN) ? new AnimatedTileView(c)
                : type.equals(TRAFFIC) ? new TrafficTileView(c)
                : type.equals(BLITZER) ? new SpeedCameraTileView(c)
                : type.equals(ASTRO) ? new HoroscopeTileView(c)
                : type.equals(PODCASTS) ? new AnimatedTileView(c)
                : type.equals(ALERT) ? new AlarmTileView(c)
                : type.equals(AUGENZEUGEN) ? new AnimatedTileView(c)
                : type.equals(WEATHER) ? new WeatherAnimatedTileView(c)
                : type.equals(WEBRADIO) ? new WebradioTileView(c)
                : type.startsWith("topic-") ? new AnimatedTileView(c)
                : new DefaultTileView(c);
                   }

}
