package com.jalteren.sdk.utils;

import android.location.Location;

import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.model.GeoPoint;

/**
 * Utility for working with different Geometry.
 */
public final class GeoUtils
{
  /**
   * Calculates a bearing between to locations
   */
  public static float getBearing(Location from, Location to)
  {
    // Stays NaN when either location is null.
    float res = Float.NaN;
    if (from != null && to != null)
    {
      res = from.bearingTo(to);
      // bearingTo returns -180 to 180; adding 360 moves negative values into 0 to 360.
      while (res < 0)
      {
        res += 360F;
      }

      // Only an exact 0 becomes 360 before flooring. E.g. -0.4 gives 359.6, then 359.
      res = (float)Math.floor(Float.compare(res, 0F) != 0
                      ? res
                      : 360F);
    }

    return res;
  }

  /**
   * Converts specified distance in KM to MI
   */

  public static double kmToMI(double km)
  {
    // One mile is 1.609344 km, so 16.09344 km gives 10 mi.
    return km / 1.609344D;
  }

  private static double toRadians(double degrees)
  {
    return Math.PI * degrees / 180.0D;
  }

  /**
   * Haversine great-circle distance on a 6371 km sphere, taking degrees as input.
   */
  public static double distanceKM(double aLat, double aLong, double bLat, double bLong)
  {
    double dLat = toRadians(bLat - aLat);
    double dLon = toRadians(bLong - aLong);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(toRadians(aLat)) * Math.cos(toRadians(bLat)) *
                    Math.sin(dLon / 2) * Math.sin(dLon / 2);
    double c = 2.0D * Math.atan2(Math.sqrt(a), Math.sqrt(1.0D - a));
    double d = 6371.0D * c;
    return d;
  }

  /**
   * Returns distance in KM between two coordinates
   *
   * @param from origin point
   * @param to   destination point
   */
  public static double distanceKM(GeoPoint from, GeoPoint to)
  {
    // Null points throw JalterenException rather than returning NaN.
    if (from == null || to == null)
    {
      throw new JalterenException(1004);
    }
    return distanceKM(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
  }

  /**
   * Calculates area of a rectangular shape. Two passed locations mark opposite sides of the rectangle.
   */
  public static double getAreaOfBox(GeoPoint from, GeoPoint to, UserPreferences.Unit units)
  {
    double res = Double.NaN;
    // Points sharing a latitude or longitude would give a zero-area box; they yield NaN instead.
    if (
            GeoPoint.isValid(from) &&
                    GeoPoint.isValid(to) &&
                    from.getLatitude() != to.getLatitude() &&
                    from.getLongitude() != to.getLongitude()
       )
    {
      // Width is measured along from's latitude and height along from's longitude, treating the
      // box as flat.
      double x = distanceKM(from, new GeoPoint(from.getLatitude(), to.getLongitude()));
      double y = distanceKM(from, new GeoPoint(to.getLatitude(), from.getLongitude()));

      // Each side is converted before multiplying, so the area is in square miles; any other unit
      // leaves it in square km.
      if( units == UserPreferences.Unit.MILES ) {
        x = kmToMI( x );
        y = kmToMI( y );
      }

      res = x*y;
    }

    return res;
  }

  /**
   * Calculate the area of a circle
   */
  public static double getAreaOfCircle(double radius)
  {
    double res = Double.NaN;
    // Overflow to infinity is also reported as NaN. A negative radius still gives a positive area.
    if (!Double.isNaN(radius))
    {
      res = Math.PI*radius*radius;
      if( Double.isInfinite( res ) ) {
        res = Double.NaN;
      }
    }

    return res;
  }

  /**
   * Calculate the center point between two specified points
   */
  public static GeoPoint getCenter( GeoPoint from, GeoPoint to ) {
    GeoPoint res = null;

    // Midpoint along the great circle, not the average of coordinates. A null or invalid point
    // gives null.
    if( GeoPoint.isValid( from ) && GeoPoint.isValid( to ) ) {
        double lat1 = from.getLatitude();
        double lat2 = to.getLatitude();
        double lng1 = from.getLongitude();
        double lng2 = to.getLongitude();

        double inLat1 = Math.toRadians(lat1);
        double inLat2 = Math.toRadians(lat2);
        double inLng1 = Math.toRadians(lng1);
        double dLng = Math.toRadians(lng2 - lng1);
        double bx = Math.cos( inLat2 ) * Math.cos( dLng );
        double by = Math.cos( inLat2 ) * Math.sin( dLng );
        double lat3 = Math.atan2( Math.sin( inLat1 ) + Math.sin( inLat2 ), Math.sqrt((Math.cos( inLat1 ) + bx) * (Math.cos(inLat1) + bx) + by * by) );
        // Longitude is not normalized, so it can fall outside -180 to 180.
        double lng3 = inLng1 + Math.atan2(by, Math.cos(inLat1) + bx );

        double outLat = Math.toDegrees(lat3);
        double outLng = Math.toDegrees(lng3);

      res = new GeoPoint( outLat, outLng );
      }

      return res;
  }

  
  /**
   * Gets the approximate number of meters per degree of latitude and longitude at a specified
   * latitude. These provide sufficiently accurate conversions suitable for use in deriving a 
   * orthogonal projection.
   *
   * @param center the latitude/longitude at which to calculate the conversion
   * @return double[0] is latitude's meters per degree latitude, double[1] is longitude's meters per degree longitude
   */
  public static double[] getMetersPerDegree(GeoPoint center)
  {
    double metersPerDegreeLatitude;
    double metersPerDegreeLongitude;

    // Series in cosines of multiples of latitude. At the equator it gives about 110574 m per
    // degree of latitude and 111319 m per degree of longitude.
    double lat = toRadians(center.getLatitude());

    metersPerDegreeLatitude = 111132.92
            - 559.82 * Math.cos(2 * lat) + 1.175 * Math.cos(4 * lat) - 0.0023 * Math.cos(6 * lat);

    metersPerDegreeLongitude = 111412.84 * Math.cos(lat) - 93.5 * Math.cos(3 * lat)
            + 0.118 * Math.cos(5 * lat);

    return new double[]{ metersPerDegreeLatitude, metersPerDegreeLongitude };
  }

  private static double haversine(double lat1, double lng1, double lat2, double lng2)
  {
    double sqLatBet = hav(lat1 - lat2);
    double sqLngBet = hav(lng1 - lng2);
    // The result is the central angle in radians; callers scale it by EARTH_RADIUS.
    return 2 * Math.asin(Math.sqrt(sqLngBet * Math.cos(lat1) * Math.cos(lat2) + sqLatBet));
  }

  public static double computeDistanceBetween(Location fromLocation, Location toLocation)
  {
    double fromLat = Math.toRadians(fromLocation.getLatitude());
    double fromLng = Math.toRadians(fromLocation.getLongitude());
    double toLat = Math.toRadians(toLocation.getLatitude());
    double toLng = Math.toRadians(toLocation.getLongitude());
    double dist = haversine(fromLat, fromLng, toLat, toLng);
    // The result is in meters, because EARTH_RADIUS is in meters, unlike distanceKM.
    return dist * EARTH_RADIUS;
  }

  public static double computeDistanceBetween(GeoPoint from, GeoPoint to)
  {
    double fromLat = Math.toRadians(from.getLatitude());
    double fromLng = Math.toRadians(from.getLongitude());
    double toLat = Math.toRadians(to.getLatitude());
    double toLng = Math.toRadians(to.getLongitude());
    double dist = haversine(fromLat, fromLng, toLat, toLng);
    return dist * EARTH_RADIUS;
  }

  // Mean radius.
  private static final double EARTH_RADIUS = 6371009;

  private static double hav(double x)
  {
    double sinHalf = Math.sin(x * 0.5);
    return sinHalf * sinHalf;
  }


}
