package com.ixlezo.citymapsengine;

/**
 * Class containing utility functions specifically for the Ixlezo Map.
 */
public class MapUtil
{
    public static final double DOTS_PER_INCH = 72.0;
    public static final double INCHES_PER_METER = 39.3701;
    public static final double METERS_PER_MILE = 1609.344;
    /**
     * Earth radius used by getDistanceMeters.
     */
    public static final double WORLD_RADIUS_KM = 6373;
    public static final double WORLD_RADIUS_METERS = WORLD_RADIUS_KM * 1000;
    public static final double WORLD_RADIUS_METERS_HALF = WORLD_RADIUS_METERS * 0.5;
    public static final double WORLD_RESOLUTION = 156543.03390625;

    /**
     * Finds the bearing (in degrees) between two LonLat coordinates as the crow flies.
     * @param coord1 First coordinate. Must be non-null.
     * @param coord2 Second coordinate. Must be non-null.
     * @return The bearing in degrees.
     */
    public static double getBearing(LonLat coord1, LonLat coord2)
    {
        double deltaLon = Math.toRadians(coord2.longitude - coord1.longitude);
        double lat1 = Math.toRadians(coord1.latitude);
        double lat2 = Math.toRadians(coord2.latitude);

        double y = Math.sin(deltaLon) * Math.cos(lat2);
        double x = (Math.cos(lat1) * Math.sin(lat2)) - (Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLon));

        // atan2 yields a range of -180 to 180, not 0 to 360: due east is 90 and due west is -90.
        return Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Finds the distance between two LonLat coordinates in meters.
     * @param coord1 First coordinate.
     * @param coord2 Second coordinate.
     * @return The distance in meters. Returns 0 if either coordinate is null.
     */
    public static double getDistanceMeters(LonLat coord1, LonLat coord2)
    {
        double result = 0.0;

        if (coord1 != null && coord2 != null)
        {
            double deltaLon = Math.sin(Math.toRadians(coord2.longitude - coord1.longitude) * 0.5);
            double deltaLat = Math.sin(Math.toRadians(coord2.latitude - coord1.latitude) * 0.5);

            double lat1 = Math.cos(Math.toRadians(coord1.latitude));
            double lat2 = Math.cos(Math.toRadians(coord2.latitude));

            double a = deltaLon * deltaLon * (lat1 * lat2) + deltaLat * deltaLat;
            // Haversine form; identical coordinates give a = 0 and a distance of 0.
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

            result = c * WORLD_RADIUS_KM * 1000;
        }

        return result;
    }

    /**
     * Get the map resolution for the given zoom level.
     * @param zoom The zoom level to get the resolution for.
     * @return The resolution for the given zoom.
     */
    public static double getResolutionForZoom(double zoom)
    {
        // Halves with each zoom step: zoom 0 returns WORLD_RESOLUTION and zoom 1 returns
        // 78271.516953125. Fractional zooms give values in between.
        return WORLD_RESOLUTION / Math.pow(2, zoom);
    }

    /**
     * Gets the map resolution for the given scale.
     * @param scale The scale to get the resolution for.
     * @return The map resolution.
     */
    public static double getResolutionFromScale(double scale)
    {
        if (scale != 0.0)
        {
            if (scale > 1.0)
            {
                scale = 1.0 / scale;
            }

            // Scales above 1 are taken as the denominator and inverted, so 5000 and 0.0002 give
            // the same result: 1 / (39.3701 * 0.0002 * 72) ≈ 1.7639. A zero scale returns 0
            // instead of dividing by zero.
            return 1.0 / (INCHES_PER_METER * scale * DOTS_PER_INCH);
        }
        else
        {
            return 0.0;
        }
    }

    /**
     * Get the scale for a given resolution for the current display density.
     * @param resolution The resolution to get the scale for.
     * @return The scale for the given resolution for the current display density.
     */
    public static double getScaleFromResolution(double resolution)
    {
        // Inverse of getResolutionFromScale for a scale given as a denominator: 1.7639 * 39.3701 *
        // 72 ≈ 5000.
        return resolution * INCHES_PER_METER * DOTS_PER_INCH;
    }

    /**
     * Converts meters into miles.
     * @param meters The meters to convert.
     * @return The value in miles.
     */
    public static double metersToMiles(double meters)
    {
        return meters / METERS_PER_MILE;
    }

    /**
     * Converts miles into meters.
     * @param miles The miles to convert.
     * @return The value in meters.
     */
    public static double milesToMeters(double miles)
    {
        return miles * METERS_PER_MILE;
    }
}
