/*
 * Picks a weather region for the device position and prompts the user to turn on network location.
 * findNearestCity reverse-geocodes a Location, takes the first postal code found and checks it
 * against fixed ranges. Inside them, getCurrentWeatherRegion matches the position against the
 * region list from WeatherRegionListDAO; outside them it is called without a location and yields a
 * fallback region. The static flag and dialog reference are shared by all calls, so the settings
 * prompt appears at most once while the flag stays true.
 */
package de.valbenix.radioapp.util.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.news.wetter.WeatherRegionVO;
import de.valbenix.radioapp.model.news.wetter.dao.WeatherRegionListDAO;
import de.valbenix.radioapp.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class WeatherLocationFinder {
	
	private static final String TAG = WeatherLocationFinder.class.getSimpleName();

    /**
     * Set to true when the dialog is first shown; while it is true,
     * showActivateLocationServiceDialog returns at once.
     */
    public static boolean notShowLocationRequestDialog = false;
    /**
     * The last dialog shown, kept so a second one is not stacked on top while it is still visible.
     */
    private static AlertDialog locationServiceAlertDialog = null;

    /**
     * Returns true only when the network provider is enabled; GPS alone does not count, and any
     * exception from the manager is logged and reported as false.
     */
    public static boolean checkIfLocationServiceIsAvailable(LocationManager locMgr) {
        boolean isAvailable = false;

        try {
            isAvailable = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            Log.e(TAG, "could not check if Service is Available", e);
        }

        return isAvailable;
    }

    public static void showActivateLocationServiceDialog(final Context context) {
        if (notShowLocationRequestDialog) {
            Log.i(TAG, "ActivateLocationServiceDialog already showed. show only once");
            return;
        }
        if (locationServiceAlertDialog != null &&
                locationServiceAlertDialog.isShowing()) {
            Log.i(TAG, "old locationServiceAlertDialog isShowing");
            return;
        }

        // Set before the dialog is built, so the prompt is not offered again even if the user
        // cancels it.
        notShowLocationRequestDialog = true;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog_Alert);
        String message = "Die Standortbestimmung für genaue Wettervorhersagen ist nicht aktiviert";
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Jetzt aktivieren", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                //Check if LocationActivity exists to prevent ActivityNotFoundException
                List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, 0);
                if (info != null && info.size() > 0) {
                    context.startActivity(intent);
                } else {
                    // Fallback to the general settings screen when no activity resolves the
                    // location-source intent.
                    intent = new Intent(Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                }
            }
        });
        alertDialogBuilder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // show() builds and displays the dialog in one step; the returned instance is kept for the
        // isShowing check above.
        locationServiceAlertDialog = alertDialogBuilder.show();
    }


    /**
     * Returns null only when geocoding throws IOException. Otherwise the result comes from
     * getCurrentWeatherRegion: with the real location when the postal code is in range, and with
     * null otherwise, which selects the fallback region.
     */
    public static WeatherRegionVO findNearestCity(Context context, ITargetHandler targetHandler, boolean isTablet, Location location) {
    	Log.d("WEATHER", "findNearestCity");
    	try {
	    	if (isLocationIsInHessen(context, location)) {
		        Log.d(TAG, "Location postalCode is in HESSEN");
		        return getCurrentWeatherRegion(context, targetHandler, isTablet, location);
	    	}
	    	else {
	    		Log.d(TAG, "Location postalCode is not in HESSEN");
		        return getCurrentWeatherRegion(context, targetHandler, isTablet, null);
	    	}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return null;
	}

	/**
	 * Asks the Geocoder for up to five addresses at the location's coordinates. If no postal code
	 * is found the result is 0, which matches no range and so counts as outside.
	 */
	private static boolean isLocationIsInHessen(Context context, Location location) throws IOException {
       Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = (ArrayList<Address>) geocoder.getFromLocation(
        		location.getLatitude(),
        		location.getLongitude(), 5);
       return isPLZinHessen(getFirstPostalCodeFromAdresses(addresses));
    }

	/**
	 * Returns the parsed code of the first address that has a postal code, skipping addresses
	 * without one. A null list or no code at all gives 0, and an unparsable first code also gives
	 * 0 without trying later addresses.
	 */
	private static int getFirstPostalCodeFromAdresses(List<Address> addresses) {
		int postalCode = 0;
        if (addresses == null) {
			return 0;
		}
        for (int i = 0; i < addresses.size() ; i++) {
        	Address address;
        	address = addresses.get(i);

			Log.d(TAG, "address " + i + " :" + address.toString());
			if(address.getPostalCode() != null){
				// Wir nehmen Nummer zu erste Adresse
				postalCode = parsePostalCode(address.getPostalCode());
				return postalCode;
			}
		}
		return postalCode;
	}

	private static int parsePostalCode(String postalCodeStr) {
		if (postalCodeStr == null) {
			return 0;
		}
		int postalCode = 0;
		// Only spaces are removed, so "603 11" parses to 60311. A code with letters or a dash
		// throws NumberFormatException and the result stays 0.
		postalCodeStr = postalCodeStr.replaceAll(" ", "");
		try {
			postalCode = Integer.parseInt(postalCodeStr);
		} catch (NumberFormatException nfe) {
			Log.e(TAG, "NumberFormatException: " + nfe.getMessage());			
		} catch (Exception e) {
			Log.e(TAG, "Unknown Exception: " + e.getMessage());
		}
		return postalCode;
	}

	/**
     * Gib den nächsten ort anhand von location zurück
     * @param location Kann null sein
     */
    public static WeatherRegionVO getCurrentWeatherRegion(Context context, ITargetHandler targetHandler,
                                                          boolean isTablet, Location location) {
        // Selection runs in two passes. First, the earliest region in list order whose radius
        // covers the location wins. If none does, the region at the smallest distance wins.
        // Without a location the second list entry is used, possibly replaced by the target
        // handler. A null list, or one with fewer than two entries, then returns null.
        WeatherRegionVO toReturn = null;

        ListVO<WeatherRegionVO> weatherRegionList = new WeatherRegionListDAO(context, isTablet).getData();
        if(weatherRegionList != null && weatherRegionList.size() > 0){
        	if (location != null) {
        		for (int i = 0; i < weatherRegionList.size(); i++) {
        		    WeatherRegionVO weatherRegionVO = weatherRegionList.get(i);
        		    // The empty provider name is enough here, because these Location objects only
        		    // carry coordinates for distanceTo.
        		    Location weatherRegionLocation = new Location("");
        		    weatherRegionLocation.setLatitude(weatherRegionVO.getLat());
        		    weatherRegionLocation.setLongitude(weatherRegionVO.getLng());
        		    // distanceTo gives metres, and the cast truncates before the radius check, so
        		    // 1500.9 m counts as inside a radius of 1500.
        		    int distance = (int) location.distanceTo(weatherRegionLocation);
        		    if (distance <= weatherRegionVO.getRadius()) {
        		    	// wir nehmen diesen Ort
        		    	return weatherRegionVO;
        		    }
        		}
        		// Wenn kein location innerhalt seinem Radius sich befindet nehmen wir den nächsten
        		for (int i = 0; i < weatherRegionList.size(); i++) {
        		    WeatherRegionVO weatherRegionVO = weatherRegionList.get(i);
        		    // The first entry seeds the minimum; each later entry is compared against the
        		    // current best.
        		    if (toReturn == null) {
        		    	toReturn = weatherRegionVO;
        		    }
        		    else {
        		    	Location weatherRegionLocation1 = new Location("");
        		    	weatherRegionLocation1.setLatitude(weatherRegionVO.getLat());
        		    	weatherRegionLocation1.setLongitude(weatherRegionVO.getLng());
        		    	Location weatherRegionLocation2 = new Location("");
        		    	weatherRegionLocation2.setLatitude(toReturn.getLat());
        		    	weatherRegionLocation2.setLongitude(toReturn.getLng());
        		    	float distance1 = location.distanceTo(weatherRegionLocation1);
        		    	float distance2 = location.distanceTo(weatherRegionLocation2);
        		    	// Because of <=, a tie in distance goes to the later entry in the list.
        		    	if (distance1 <= distance2) {
        		    		toReturn = weatherRegionVO;
        		    	}
        		    }
        		}
        	    // toReturn is non-null here, since the list has at least one entry.
        	    Log.d("TEST", "NEAREST CITY: " + toReturn.toString());
        	}
        	else {
        		// Index 1, the second entry, is the fallback; with only one entry nothing is
        		// chosen and null is returned.
        		if (weatherRegionList.size() > 1) {
	            	WeatherRegionVO weatherRegionVO = weatherRegionList.get(1);
	            	if (targetHandler != null) {
	            		// The handler may substitute another region, and whatever it returns is
	            		// used.
	            		toReturn = targetHandler.interceptWeatherFallbackLocation(weatherRegionVO);
	            	}
	            	else {
	            		toReturn = weatherRegionVO;
	            	}
        		}
        	}
        }

        return toReturn;
    }
	
	/**
	 * Returns true when plz lies in one of nine inclusive ranges. For example, 60311 falls in
	 * 59955 to 65936, while the 0 from a failed lookup matches none.
	 */
	private static boolean isPLZinHessen(int plz) {
		if(plz>=34001 && plz<=37299){
			return true;
		}
		else if(plz>=55116 && plz <=55294){
			return true;
		}
		else if(plz>=56329 && plz <=57334){
			return true;
		}
		else if(plz>=59955 && plz <=65936){
			return true;
		}
		else if(plz>=67001 && plz <=67113){
			return true;
		}
		else if(plz>=67227 && plz <=67259){
			return true;
		}
		else if(plz>=67547 && plz <=67583){
			return true;
		}
		else if(plz>=68159 && plz <=68309){
			return true;
		}
		else if(plz>=68501 && plz <=69518){
			return true;
		}
		
		return false;
	}

}
