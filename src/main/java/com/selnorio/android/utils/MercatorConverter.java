package com.selnorio.android.utils;

/**
 * Converts between latitude/longitude in degrees and UTM zone, easting and northing in metres on a
 * single fixed ellipsoid.
 */
public class MercatorConverter {


    private static final double DEG2RAD = Math.PI / 180;

    /**
     * These constants match the GRS 1980 and WGS-84 rows of the table below. The conversions use
     * these, not the table.
     */
    private static final double dEquatorialRadius = 6378137.0;
    private static final double eccSquared = 0.00669438;
    public double dDenominatorOfFlatteningRatio = 298.257223563;

    /**
     * Lines 171, 172, 198 and 194/197 repeat 0.9996 and 6378137 as literals, so a change here must
     * be made there too.
     */
    private static final double dScaleFactor = 0.9996;

    private static cEllipsoid[] EllipsoidLoad() {

        cEllipsoid[] ellpsds = {
                new cEllipsoid("Airy", 6377563.0, 0.00667054),
                new cEllipsoid("Australian National", 6378160.0, 0.006694542),
                new cEllipsoid("Bessel 1841", 6377397.0, 0.006674372),
                new cEllipsoid("Bessel 1841 (Nambia) ", 6377484.0,
                        0.006674372),
                new cEllipsoid("Clarke 1866", 6378206.0, 0.006768658),
                new cEllipsoid("Clarke 1880", 6378249.0, 0.006803511),
                new cEllipsoid("Everest", 6377276.0, 0.006637847),
                new cEllipsoid("Fischer 1960 (Mercury) ", 6378166.0,
                        0.006693422),
                new cEllipsoid("Fischer 1968", 6378150.0, 0.006693422),
                new cEllipsoid("GRS 1967", 6378160.0, 0.006694605),
                new cEllipsoid("GRS 1980", 6378137.0, 0.00669438),
                new cEllipsoid("Helmert 1906", 6378200.0, 0.006693422),
                new cEllipsoid("Hough", 6378270.0, 0.00672267),
                new cEllipsoid("International", 6378388.0, 0.00672267),
                new cEllipsoid("Krassovsky", 6378245.0, 0.006693422),
                new cEllipsoid("Modified Airy", 6377340.0, 0.00667054),
                new cEllipsoid("Modified Everest", 6377304.0, 0.006637847),
                new cEllipsoid("Modified Fischer 1960", 6378155.0,
                        0.006693422),
                new cEllipsoid("South American 1969", 6378160.0, 0.006694542),
                new cEllipsoid("WGS 60", 6378165.0, 0.006693422),
                new cEllipsoid("WGS 66", 6378145.0, 0.006694542),
                new cEllipsoid("WGS-72", 6378135.0, 0.006694318),
                new cEllipsoid("WGS-84", 6378137.0, 0.00669438)

        };

        return ellpsds;

    }


    /**
     * Computes both the easting and the northing, and returns the northing in metres.
     */
    public double iLat2UTM( double dLat, double dLon, String sUTM){

        //-First convert the Latitude and Longitude to a UTM Easting, Northing and Zone

        //-convert Latitude to Radians and normalize Longitude to -180..180 degrees
        double radLat = dLat * DEG2RAD;
        // The longitude is wrapped into -180..180 by shifting, truncating and shifting back. For
        // example, 190 becomes 370, then 10, then -170, and exactly 180 becomes -180. The (int)
        // cast truncates toward zero, so values below -180 are not wrapped.
        double radLon = dLon + 180;
        double dLon2 = radLon - 360 * ((int) (radLon / 360));
        double radLon2 = dLon2 - 180;

        //-Calculate the UTM Zone from the Latitude and Longitude
        int UTMZone = iGetUtmZone(dLat, radLon2 );
        String sUtmZoneChar = sUtmLetterNS(dLat);  // Get N or S
        sUTM = String.format("%s%s",UTMZone, sUtmZoneChar);

        //-Calculate the Central Meridian from the UTM Zone
        double Origin = (dSet_CentralMeridian_from_UtmZone(UTMZone) * DEG2RAD);

        //-These variables are needed for the calculation
        double lambda0 = Origin;
        double lambda = radLon2 * DEG2RAD;
        double phi = radLat;

        //-Add these constants for shorthand
        final double a = dEquatorialRadius;
        final double e1squared = eccSquared;
        final double k0 = dScaleFactor;
        // e'² = e² / (1 − e²), which is about 0.0067395 for e² = 0.00669438.
        final double ePrimeSquared = e1squared / (1 - e1squared);

        //-Do the math for the easting
        double N = a / (Math.sqrt(1 - e1squared * Math.sin(phi) * Math.sin(phi)));
        // tan(phi) grows without bound near ±90 degrees, so T and the series terms lose meaning at
        // the poles.
        double T = Math.tan(phi) * Math.tan(phi);
        double C = ePrimeSquared * Math.cos(phi) * Math.cos(phi);
        // A is the longitude offset from the zone's central meridian in radians, scaled by
        // cos(phi). Both lambda values must be in radians.
        double A = Math.cos(phi) * (lambda - lambda0);
        double M = a * ((1 - e1squared / 4 - 3 * e1squared * e1squared / 64 - 5 * e1squared * e1squared * e1squared / 256) * phi
                - (3 * e1squared / 8 + 3 * e1squared * e1squared / 32 + 45 * e1squared * e1squared * e1squared / 1024) * Math.sin(2 * phi)
                + (15 * e1squared * e1squared / 256 + 45 * e1squared * e1squared * e1squared / 1024) * Math.sin(4 * phi)
                - (35 * e1squared * e1squared * e1squared / 3072) * Math.sin(6 * phi));


        // The 500,000 m false easting keeps points west of the central meridian positive.
        double UTM_Easting = (k0 * N * (A + (1 - T + C) * A * A * A / 6 + (5 - 18 * T + T * T + 72 * C - 58 * ePrimeSquared) * A * A * A * A * A / 120) + 500000.0);

        //-Do the math for the northing
        double InitialNorthing = (k0 * (M + N * Math.tan(phi) * (A * A / 2 + (5 - T + (9 * C) + (4 * C * C)) * A * A * A * A / 24
                + (61 - (58 * T) + (T * T) + (600 * C) - (330 * ePrimeSquared)) * A * A * A * A * A * A / 720)));

        // South of the equator, 10,000,000 m is added so that northings stay positive. For
        // example, -1,000,000 becomes 9,000,000. Latitude 0 counts as north.
        double UTM_Northing = (dLat < 0) ? InitialNorthing + 10000000.0 : InitialNorthing;

        return UTM_Northing;
    }

    /**
     * Computes both the easting and the northing, and returns the easting in metres, including the
     * 500,000 m offset.
     */
    public double iLon2UTM( double dLat, double dLon, String sUTM){

        //-First convert the Latitude and Longitude to a UTM Easting & Northing and Zone

        //-convert Latitude to Radians and normalize Longitude to -180..180 degrees
        double radLat = dLat * DEG2RAD;
        double radLon = dLon + 180;
        double dLon2 = radLon - 360 * ((int) (radLon / 360));
        double radLon2 = dLon2 - 180;

        //-Calculate the UTM Zone from the Latitude and Longitude
        int UTMZone = iGetUtmZone(dLat, radLon2 );
        String sUtmZoneChar = sUtmLetterNS(dLat);  // Get MGRS_UTM_Letter_NS
        sUTM = String.format("%s%s",UTMZone, sUtmZoneChar);


        //-Calculate the Central Meridian from the UTM Zone
        double Origin = (dSet_CentralMeridian_from_UtmZone(UTMZone) * DEG2RAD);

        //-These variables are needed for the calculation
        double lambda0 = Origin;
        double lambda = radLon2 * DEG2RAD;
        double phi = radLat;

        //-Add these constants for shorthand
        final double a = dEquatorialRadius;
        final double e1squared = eccSquared;
        final double k0 = dScaleFactor;
        final double ePrimeSquared = e1squared / (1 - e1squared);

        //-Do the math for the easting
        double N = a / (Math.sqrt(1 - e1squared * Math.sin(phi) * Math.sin(phi)));
        double T = Math.tan(phi) * Math.tan(phi);
        double C = ePrimeSquared * Math.cos(phi) * Math.cos(phi);
        double A = Math.cos(phi) * (lambda - lambda0);
        double M = a * ((1 - e1squared / 4 - 3 * e1squared * e1squared / 64 - 5 * e1squared * e1squared * e1squared / 256) * phi -
                (3 * e1squared / 8 + 3 * e1squared * e1squared / 32 + 45 * e1squared * e1squared * e1squared / 1024) * Math.sin(2 * phi) +
                (15 * e1squared * e1squared / 256 + 45 * e1squared * e1squared * e1squared / 1024) * Math.sin(4 * phi) -
                (35 * e1squared * e1squared * e1squared / 3072) * Math.sin(6 * phi));
        double UTM_Easting = (k0 * N * (A + (1 - T + C) * A * A * A / 6 +
                (5 - 18 * T + T * T + 72 * C - 58 * ePrimeSquared) * A * A * A * A * A / 120) + 500000.0);

        //-Do the math for the northing
        double InitialNorthing = k0 * (M + N * Math.tan(phi) * (A * A / 2 + (5 - T + 9 * C + 4 * C * C) * A * A * A * A / 24 +
                (61 - 58 * T + T * T + 600 * C - 330 * ePrimeSquared) * A * A * A * A * A * A / 720));
        double UTM_Northing = (dLat < 0) ? InitialNorthing + 10000000.0 : InitialNorthing;

        return UTM_Easting;
    }

    /**
     * sZone is a zone number followed by one hemisphere letter, for example "33N". dX is the
     * northing and dY is the easting. The latitude and longitude in degrees are written to the first
     * element of dLat and dLon.
     */
    public static int iUTM2LatLon(double dX, double dY, String sZone, double[] dLat, double[] dLon) {
        char chrZoneH;
        // Get the hemisphere letter from the last character
        chrZoneH  = sZone.charAt(sZone.length() - 1);


        //-Northern Hemisphere?
        boolean bNorthernHemisphere = (chrZoneH  != 'S');

        //-Remove one character to get the zone number
        final String s = sZone.substring(0, sZone.length() - 1);
        int iZone = Integer.parseInt(s);

        //-The first value is taken as the northing, the second as the easting
        double x =  dY - 500000.0;
        // The southern false northing of 10,000,000 m is removed before inverting.
        double y =  ((bNorthernHemisphere == false) ? dX - 10000000.0 : dX);

        //-Correct easting and northing for scalefactor
        x = x / 0.9996;
        y = y / 0.9996;

        // 6367449.145945056 is the coefficient of phi in M at line 86 for a = 6378137 and e² =
        // 0.00669438, about 6378137 × 0.9983243. Dividing the northing by it gives mu, so change
        // it together with lines 9 and 10.
        double mu = y / 6367449.145945056;
        // Footpoint latitude as a series in e1 = (1 - √(1 - e²)) / (1 + √(1 - e²)), with
        // coefficients 3/2, 27/32, 21/16, 55/32 and 151/96 on sin 2mu, 4mu and 6mu.
        double phi1 =
                mu + (3 * ((1 - Math.sqrt(1 - eccSquared)) /
                        (1 + Math.sqrt(1 - eccSquared))) / 2 -
                        27 * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) * ((1 - Math.sqrt(1 - eccSquared)) /
                        (1 + Math.sqrt(1 - eccSquared))) * ((1 - Math.sqrt(1 - eccSquared)) /
                        (1 + Math.sqrt(1 - eccSquared))) / 32) * Math.sin(2 * mu) +
                        (21 * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) / 16 - 55 * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) / 32) * Math.sin(4 * mu) +
                        (151 * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) * ((1 - Math.sqrt(1 - eccSquared)) /
                                (1 + Math.sqrt(1 - eccSquared))) / 96) * Math.sin(6 * mu);

        double N1 = 6378137 / Math.sqrt(1 - eccSquared * Math.sin(phi1) * Math.sin(phi1));
        double T1 = Math.tan(phi1) * Math.tan(phi1);
        final double ePrimeSquared = eccSquared / (1 - eccSquared);
        double C1 = ePrimeSquared * Math.cos(phi1) * Math.cos(phi1);
        double R1 = 6378137 * (1 - eccSquared) / Math.pow(1 - eccSquared * Math.sin(phi1) * Math.sin(phi1), 1.5);
        double D =  x / N1;

        //-Calculate latitude
        double fact1 = N1 * Math.tan(phi1) / R1;
        double fact2 = D * D / 2;
        double fact3 = (5 + 3 * T1 + 10 * C1 - 4 * C1 * C1 - 9 * ePrimeSquared) * D * D * D * D / 24;
        double fact4 = (61 + 90 * T1 + 298 * C1 + 45 * T1 * T1 - 252 * ePrimeSquared - 3 * C1 * C1) * D * D * D * D * D * D / 720;

        dLat[0] = phi1 - fact1 * (fact2 - fact3 + fact4);

        //-Calculate longitude
        double fact5 = (1 + 2 * T1 + C1) * D * D * D / 6;
        double fact6 = (5 - 2 * C1 + 28 * T1 - 3 * C1 * C1 + 8 * ePrimeSquared + 24 * T1 * T1) * D * D * D * D * D / 120;
        // The central meridian is 6·zone − 183 degrees, the same rule as line 295.
        dLon[0] = ((6 * iZone - 183) * DEG2RAD + (D - fact5 + fact6) / Math.cos(phi1)) ;

        //-Convert latitude and longitude to degrees
        dLat[0] = (dLat[0]) / DEG2RAD;
        dLon[0] = (dLon[0]) / DEG2RAD;

        // A longitude outside ±180 after conversion is replaced by 0.
        if ((dLon[0] < -180) || (dLon[0] > 180)) {
            dLon[0] = 0;
        }
        // The result is always 0 whatever the input.
        return 0;
    }

    public enum eProjType {Utm, LatLon, Unknown}

    /**
     * The zone is written to iZone[0] and the hemisphere to bNorS[0], 1 for S and 0 for N, as
     * sSetUtmZone reads it.
     */
    static boolean bSetZoneAndNorS(String sProj, int[] iZone, int[] bNorS) {
        int iPosZone;
        bNorS[0] = 0;
        iZone[0] = 0;
        // indexOf returns -1 when the prefix is absent.
        iPosZone = sProj.toUpperCase().indexOf("WGS_1984_UTM_ZONE_");
        if (iPosZone < 0) {
            return false;
        }


        // Up to three characters after the prefix: zone number followed by N or S
        final String s = sProj.substring(iPosZone + 18, Math.min(iPosZone + 21, sProj.length()));
        // A two-digit zone ("33N") is tried first, then a one-digit zone ("9N_"). Only an
        // uppercase N or S is accepted.
        String sNs = (s.length() > 2) ? s.substring(2, 3) : "";
        final String sIz;
        if (sNs.equals("N") || sNs.equals("S")) {
            sIz = s.substring(0, 2);
        } else {
            sNs = s.substring(1, 2);
            if (sNs.equals("N") || sNs.equals("S")) {
                sIz = s.substring(0, 1);
            } else {
                return false;
            }
        }
        bNorS[0] = sNs.equals("S") ? 1 : 0;


        try {
            iZone[0] = Integer.parseInt(sIz);
            // Only zones 1..60 are accepted. A parse failure returns false.
            if (iZone[0] > 0 && iZone[0] <= 60)
                return true;
        } catch (Exception e) {
            return false;
        }

        return false;
    }


    public static String sSetUtmZone(int iUTMZone, int iNorSHemi)
    // iNorSHemi: 1 == Southern Hemisphere; anything else == Northern
    {
        // Only 1 means south. Every other value, including 0 and -1, gives N.
        return String.valueOf(iUTMZone) + ((iNorSHemi == 1) ? "S" : "N");
    }

    public String sSetUtmZone(double dLatDeg, double dLonDeg) {

        int iUTMZ = iGetUtmZone(dLatDeg, dLonDeg);
        String sUTMZ = String.valueOf(iUTMZ);

        // Latitude 0 gives N.
        sUTMZ = sUTMZ + ((dLatDeg < 0) ? "S" : "N");
        return sUTMZ;
    }

    public boolean bSet_CentralMeridian(double longitude, double latitude) {


        return bSet_CentralMeridian_and_UtmZone(longitude, latitude, 0);
    }


    private boolean bSet_CentralMeridian_and_UtmZone(double longitude, double latitude, int UTM_Zone) {
        int iUTMZone;

        // Latitude 0 is passed, so the special zones for 56-64 and 72-84 never apply here.
        iUTMZone = iGetUtmZone(0, longitude);

        dSet_CentralMeridian_from_UtmZone(iUTMZone);
        return true;
    }

    private double dSet_CentralMeridian_from_UtmZone(int iUTMZone) {
        // Central meridian in degrees = 6·zone − 183. For example, zone 1 gives -177, zone 31
        // gives 3 and zone 60 gives 177.
        return (183.0 - (6.0 * (double) iUTMZone)) * -1.0;
    }


    private static String sUtmLetterActual(double dLatitude) {
        char c;



        // Bands are 8 degrees wide from -80 upward, except X, which spans 72..84. Latitude 0 falls
        // in N.
        c = (84 >= dLatitude && dLatitude >= 72) ? 'X' :
                ((72 > dLatitude && dLatitude >= 64) ? 'W' :
                        ((64 > dLatitude && dLatitude >= 56) ? 'V' :
                                ((56 > dLatitude && dLatitude >= 48) ? 'U' :
                                        ((48 > dLatitude && dLatitude >= 40) ? 'T' :
                                                ((40 > dLatitude && dLatitude >= 32) ? 'S' :
                                                        ((32 > dLatitude && dLatitude >= 24) ? 'R' :
                                                                ((24 > dLatitude && dLatitude >= 16) ? 'Q' :
                                                                        ((16 > dLatitude && dLatitude >= 8) ? 'P' :
                                                                                ((8 > dLatitude && dLatitude >= 0) ? 'N' :
                                                                                        ((0 > dLatitude && dLatitude >= -8) ? 'M' :
                                                                                                ((-8 > dLatitude && dLatitude >= -16) ? 'L' :
                                                                                                        ((-16 > dLatitude && dLatitude >= -24) ? 'K' :
                                                                                                                ((-24 > dLatitude && dLatitude >= -32) ? 'J' :
                                                                                                                        ((-32 > dLatitude && dLatitude >= -40) ? 'H' :
                                                                                                                                ((-40 > dLatitude && dLatitude >= -48) ? 'G' :
                                                                                                                                        ((-48 > dLatitude && dLatitude >= -56) ? 'F' :
                                                                                                                                                ((-56 > dLatitude && dLatitude >= -64) ? 'E' :
                                                                                                                                                        ((-64 > dLatitude && dLatitude >= -72) ? 'D' :
                                                                                                                                                                ((-72 > dLatitude && dLatitude >= -80) ? 'C' :
                                                                                                                                                                /*This is here as an error flag to show that the Latitude is outside the UTM limits*/
                                                                                                                                                                        'Z')))))))))))))))))));
        return String.valueOf(c);
    }

    private static int iGetUtmZone(double dLatitude, double dLongitude) {

        int iUTMZone;


        // Longitudes outside ±180 give zone 0. Inside the range, zone = floor((lon + 180) / 6) +
        // 1. So -180 gives 1 and 0 gives 31, but exactly 180 gives 61.
        if (dLongitude < -180.0 || dLongitude > 180.0) return 0;

// Compute UTM zone.
        iUTMZone = (int) (1.0 + (dLongitude + 180.0) / 6.0);

// Use standard UTM zone unless there are exceptions.
//
///////////////////////////////////////////////////////////////////////
//  Compute UTM zone # of the specified Longitude/Latitude.
//  Special UTM cases at 56N-64N and 72N-84N latitudes.
//+----+---------+--------------------------------------------------*
//    Longitude Latitude Special case action
//+----+---------+--------------------------------------------------*
//   1.  56N-64N  0 <= Long < 3E  no action (typical zone 31)
//   2.  56N-64N  3E <= Long < 12E set Zone# = 32
//   3.  72N-84N  0 <= Long < 9E  set Zone# = 31
//   4.  72N-84N  9 <= Long < 21E set Zone# = 33
//   5.  72N-84N 21 <= Long < 33E set Zone# = 35
//   6.  72N-84N 33 <= Long < 42E set Zone# = 37
//+----+---------+--------------------------------------------------*

        if (dLatitude >= 56.0 && dLatitude < 64.0) {
            // Between 56 and 64 degrees, zone 32 is widened west to 3E and covers 3E..12E.
            if (dLongitude >= 3.0 && dLongitude < 12.0) {
                iUTMZone = 32;
            }
        } else if (dLatitude >= 72.0 && dLatitude < 84.0) {
            // Between 72 and 84 degrees, only odd zones 31, 33, 35 and 37 are used for 0..42E,
            // with the boundaries shown below.
            if (dLongitude >= 0.0 && dLongitude < 9.0) {
                iUTMZone = 31;
            } else if (dLongitude >= 9.0 && dLongitude < 21.0) {
                iUTMZone = 33;
            } else if (dLongitude >= 21.0 && dLongitude < 33.0) {
                iUTMZone = 35;
            } else if (dLongitude >= 33.0 && dLongitude < 42.0) {
                iUTMZone = 37;
            }
        }

        return iUTMZone;

    }

    private static String sUtmLetterNS(double dLatitude) {
        char c;


        // The equator itself is treated as north.
        c = (dLatitude >= 0) ? ('N') : ('S');

        return String.valueOf(c);

    }



    /**
     * Immutable point. The constructors with fewer arguments set the missing coordinates to 0.
     */
    public static class cVERTEX {
        public final double dX;
        public final double dY;
        public final double dZ;

        public cVERTEX() {
            dX = 0;
            dY = 0;
            dZ = 0;
        }

        public cVERTEX(double x, double y) {
            dX = x;
            dY = y;
            dZ = 0.0;
        }

        public cVERTEX(double x, double y, double z) {
            dX = x;
            dY = y;
            dZ = z;
        }
    }


    /**
     * Named ellipsoid: equatorial radius in metres and eccentricity squared, not eccentricity.
     */
    public static class cEllipsoid {

        final String sName;         // The short name of the ellipsoid
        final double EquatorialRadius;    // Equatorial radius, in meters
        final double eccentricitySquared;            // Square of eccentricity

        public cEllipsoid(String name, double radius, double ecc2) {
            sName = name;
            EquatorialRadius = radius;
            eccentricitySquared = ecc2;
        }
    }


}
