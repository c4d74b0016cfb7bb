/*
 * Stand-in for the device's geocoding service, which can't be had here (Robolectric's Geocoder
 * finds nothing). A Robolectric shadow of android.location.Geocoder, listed in
 * robolectric.properties so every run, the start included, uses it: getFromLocation answers the
 * city of a small table nearest to the given coordinates, or, as the service does out at sea, no
 * address when none is within about 600 km.
 */
package com.galveto.sisfu;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * This shadow replaces Geocoder only where robolectric.properties lists it.
 */
@Implements(Geocoder.class)
public class CityGeocoder {

    private record City(String name, String country, double latitude, double longitude) {
    }

    private static final City[] CITIES = {
            new City("Istanbul", "Türkiye", 41.01, 28.98),
            new City("Ankara", "Türkiye", 39.93, 32.86),
            new City("Izmir", "Türkiye", 38.42, 27.14),
            new City("Antalya", "Türkiye", 36.90, 30.70),
            new City("London", "United Kingdom", 51.51, -0.13),
            new City("Berlin", "Germany", 52.52, 13.40),
            new City("New York", "United States", 40.71, -74.01),
            new City("Sydney", "Australia", -33.87, 151.21),
    };

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Ties keep the earlier city in the table, since only a strictly smaller distance replaces
        // nearest.
        City nearest = CITIES[0];
        for (City city : CITIES)
            if (distance(latitude, longitude, city) < distance(latitude, longitude, nearest)) nearest = city;
        // 0.1 radians on the earth's 6371 km radius is about 637 km, the "about 600 km" of the
        // header; farther away, no address, as at sea.
        if (distance(latitude, longitude, nearest) > 0.1) return Collections.emptyList();
        Address address = new Address(Locale.getDefault());
        address.setAdminArea(nearest.name);
        address.setCountryName(nearest.country);
        address.setLatitude(nearest.latitude);
        address.setLongitude(nearest.longitude);
        return Collections.singletonList(address);
    }

    /** The angle between two places seen from the earth's centre (haversine). */
    private static double distance(double latitude, double longitude, City city) {
        double dLat = Math.toRadians(city.latitude - latitude);
        double dLon = Math.toRadians(city.longitude - longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(city.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        // The result is an angle in radians, not a distance in km. For example, Istanbul to Ankara
        // is about 0.055, within the 0.1 limit.
        return 2 * Math.asin(Math.sqrt(h));
    }
}
