/*
 * Converts a coordinate pair between two reference systems, each chosen by an ellipsoid index (0
 * or 1 into semiMajor and semiMinor) and a zone index (0 to 6 into the per-zone tables). convert
 * runs a fixed pipeline. The input becomes radians directly from degrees for source zone 0, or
 * through an inverse Transverse Mercator step for any other zone. A Molodensky datum shift
 * follows, and the result leaves as degrees for destination zone 0 or through a forward Transverse
 * Mercator step otherwise. setSource and setDestination precompute the ellipsoid and meridian-arc
 * terms these steps read, and both finish with computeDatumShift, which needs both datum indexes
 * already set.
 */
package com.lantevik.LogiHelpV2.data;

public class GaussKrugerConverter {
    /**
     * Indexed by datum index; every datum passed to setSource or setDestination needs an entry in
     * both arrays.
     */
    double[] semiMajor;
    double[] semiMinor;
    /**
     * axisRatio, eccSquared, radiusDelta and flatDelta are rebuilt by computeDatumShift from the
     * source ellipsoid and its difference to the destination one; datumShift reads only these, the
     * integer shifts and semiMajor.
     */
    double axisRatio;
    DatumIndex dstDatum;
    double dstArcLength;
    double dstEccSquared;
    double dstSecondEcc;
    ZoneIndex dstZone;
    double eccSquared;
    /**
     * Per-zone tables with seven entries each, so a zone index outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    double[] falseEasting;
    double[] falseNorthing;
    double flatDelta;
    double[] originLat;
    double[] originLon;
    double radiusDelta;
    double[] scaleFactor;
    /**
     * Translation terms, truncated to int; they are all 0 when source and destination datum
     * indexes match.
     */
    int shiftX;
    int shiftY;
    int shiftZ;
    DatumIndex srcDatum;
    double srcArcLength;
    double srcEccSquared;
    double srcPolarFlag;
    double srcSecondEcc;
    ZoneIndex srcZone;
    /**
     * arcCoef0..6 are the meridian-arc series coefficients of the source ellipsoid, read by
     * projectInverse; arcCoefT0..T6 are those of the destination, read by projectForward.
     */
    double arcCoef0;
    double arcCoef2;
    double arcCoef4;
    double arcCoef6;
    double arcCoefT0;
    double arcCoefT2;
    double arcCoefT4;
    double arcCoefT6;
    /**
     * Set to 1 by setDestination when the destination eccentricity squared is below 1e-5;
     * srcPolarFlag is the source-side counterpart read by projectInverse.
     */
    double polarFlag;

    /**
     * Starts with the source at datum 0, zone 0 (plain degrees) and the destination at datum 0,
     * zone 2.
     */
    public GaussKrugerConverter() {
        DatumIndex srcIdx = new DatumIndex();

        ZoneIndex srcZoneIdx = new ZoneIndex();

        DatumIndex dstIdx = new DatumIndex();
        this.dstDatum = dstIdx;

        ZoneIndex dstZoneIdx = new ZoneIndex();
        this.dstZone = dstZoneIdx;

        this.srcDatum = srcIdx;
        this.srcZone = srcZoneIdx;
        this.semiMajor = new double[2];
        this.semiMinor = new double[2];
        this.scaleFactor = new double[7];
        this.originLon = new double[7];
        this.originLat = new double[7];
        this.falseEasting = new double[7];
        this.falseNorthing = new double[7];

        srcIdx.index = 0;
        srcZoneIdx.index = 0;
        dstIdx.index = 0;
        dstZoneIdx.index = 2;

        // ellipsoid axes: index 0 Bessel 1841, index 1 WGS84
        double[] majorAxes = this.semiMajor;
        majorAxes[0] = 6377397.155d;
        double[] minorAxes = this.semiMinor;
        minorAxes[0] = 6356078.96325d;
        majorAxes[1] = 6378137.0d;
        minorAxes[1] = 6356752.3142d;
        double[] scales = this.scaleFactor;
        scales[0] = 1.0d;
        double[] lons = this.originLon;
        lons[0] = 0.0d;
        double[] lats = this.originLat;
        lats[0] = 0.0d;
        double[] eastings = this.falseEasting;
        eastings[0] = 0.0d;
        double[] northings = this.falseNorthing;
        northings[0] = 0.0d;
        scales[1] = 1.0d;
        // convert never projects with zone 0, but setSource and setDestination still read
        // originLat for it, so its entries must be filled too.
        lons[1] = 2.18171200985643d;
        lats[1] = 0.663225115757845d;
        eastings[1] = 500000.0d;
        northings[1] = 200000.0d;
        scales[2] = 1.0d;
        lons[2] = 2.21661859489632d;
        lats[2] = 0.663225115757845d;
        eastings[2] = 500000.0d;
        northings[2] = 200000.0d;
        scales[3] = 1.0d;
        lons[3] = 2.2515251799362d;
        lats[3] = 0.663225115757845d;
        eastings[3] = 500000.0d;
        northings[3] = 200000.0d;
        scales[4] = 0.9999d;
        lons[4] = 2.23402144255274d;
        lats[4] = 0.663225115757845d;
        eastings[4] = 600000.0d;
        northings[4] = 400000.0d;
        scales[5] = 0.9996d;
        lons[5] = 2.25147473507269d;
        lats[5] = 0.0d;
        eastings[5] = 0.0d;
        northings[5] = 500000.0d;
        scales[6] = 0.9996d;
        lons[6] = 2.14675497995303d;
        lats[6] = 0.0d;
        eastings[6] = 0.0d;
        northings[6] = 500000.0d;

        // The coefficients are worked out from the axes and zones above, so they come last.
        setSource(srcIdx.index, srcZoneIdx.index);
        setDestination(this.dstDatum.index, this.dstZone.index);
    }


    /**
     * Despite the parameter names, the input is degrees only when the source zone is 0 and plane
     * coordinates otherwise; the output is likewise degrees or plane coordinates depending on the
     * destination zone. Example: source zone 0 and lon 180 give lonRad 3.14159265358979 before the
     * datum step.
     */
    void convert(double lon, double lat, CoordPair out) {
        double latRad;
        double lonRad;
        if (this.srcZone.index == 0) {
            lonRad = toRadians(lon);
            latRad = toRadians(lat);
        } else {
            RadianPair rad = new RadianPair();
            projectInverse(lon, lat, rad);
            lonRad = rad.first;
            latRad = rad.second;
        }
        // The two DatumIndex fields are distinct objects, so this step runs on every call; when
        // their indexes are equal every shift term is 0 and the angles pass through unchanged.
        if (this.srcDatum != this.dstDatum) {
            RadianPair rad = new RadianPair();
            datumShift(lonRad, latRad, rad);
            lonRad = rad.first;
            latRad = rad.second;
        }
        if (this.dstZone.index == 0) {
            out.first = toDegrees(lonRad);
            out.second = toDegrees(latRad);
            return;
        }
        // A fresh pair starts at 0, 0, so if projectForward returns early the caller receives 0,
        // 0.
        CoordPair pair = new CoordPair();
        projectForward(lonRad, latRad, pair);
        out.first = pair.first;
        out.second = pair.second;
    }

    // Molodensky shift from the source datum to the destination datum
    void datumShift(double lon, double lat, RadianPair out) {
        // All terms use the source ellipsoid: radiusM is the meridional radius
        // a(1−e²)/(1−e²sin²φ)^1.5 and radiusN the prime-vertical radius a/√(1−e²sin²φ). eccSquared
        // comes from computeDatumShift and equals srcEccSquared, since both use the same axes.
        double[] majorAxes = this.semiMajor;
        DatumIndex datumIndex = this.srcDatum;
        double semiMajorVal = majorAxes[datumIndex.index];
        double ecc = this.eccSquared;
        double radiusM = (semiMajorVal * (1.0d - ecc)) / Math.pow(1.0d - ((ecc * Math.sin(lat)) * Math.sin(lat)), 1.5d);
        double radiusN = this.semiMajor[this.srcDatum.index] / Math.sqrt(1.0d - ((this.eccSquared * Math.sin(lat)) * Math.sin(lat)));
        double negShiftX = -this.shiftX;
        double sin = Math.sin(lat);
        double term = ((negShiftX * sin) * Math.cos(lon));
        double shiftYVal = this.shiftY;
        double sin2 = Math.sin(lat);
        double dy = ((shiftYVal * sin2) * Math.sin(lon));
        double shiftZVal = this.shiftZ;
        double cos = Math.cos(lat);
        // The latitude change is the three translations projected onto the meridian, plus the axis
        // and flattening terms, all divided by radiusM to turn a length into radians.
        double term2 = ((((term - dy) + (shiftZVal * cos)) + (((((this.radiusDelta * radiusN) * this.eccSquared) * Math.sin(lat)) * Math.cos(lat)) / this.semiMajor[this.srcDatum.index])) + (((this.flatDelta * ((radiusM / this.axisRatio) + (this.axisRatio * radiusN))) * Math.sin(lat)) * Math.cos(lat))) / radiusM;
        double negShiftX2 = -this.shiftX;
        double sin3 = Math.sin(lon);
        double dx = negShiftX2 * sin3;
        double shiftYVal2 = this.shiftY;
        double cos2 = Math.cos(lon);
        // The longitude change uses only the X and Y translations over the parallel radius N·cosφ;
        // at a pole cosφ is 0 and this division gives no finite value.
        double delta = (dx + (shiftYVal2 * cos2)) / (radiusN * Math.cos(lat));
        out.second = lat + term2;
        out.first = lon + delta;
    }

    // Transverse Mercator projection from radians to plane coordinates
    void projectForward(double lon, double lat, CoordPair out) {
        double cosLat = Math.cos(lat);
        // The offset from the destination zone's central meridian, in radians.
        double lambdaDiff = lon - this.originLon[this.dstZone.index];
        double sinLat = Math.sin(lat);
        // The near-singular test applies only when polarFlag is set: if |sinΔλ·cosφ| lies within
        // 1e-10 of 1, the method returns and leaves out untouched.
        if (this.polarFlag != 0.0d) {
            if (Math.abs(Math.abs(Math.sin(lambdaDiff) * cosLat) - 1.0d) < 1.0E-10d) {
                return;
            }
        } else {
            double scl = (this.semiMajor[this.dstDatum.index] * 0.5d) * this.scaleFactor[this.dstZone.index];
            out.first = Math.log(1.0d) * scl;
            double colat = Math.acos((Math.cos(lambdaDiff) * cosLat) / Math.sqrt(1.0d));
            if (lat < 0.0d) {
                double semiMajor = this.semiMajor[this.dstDatum.index];
                ZoneIndex zoneIndex = this.dstZone;
                out.second = (semiMajor * this.scaleFactor[zoneIndex.index]) * (-colat - this.originLat[zoneIndex.index]);
            }
        }
        // ksq2 is Δλ·cosφ and ksq3 is its square; term3 is e'²cos²φ. They feed the Transverse
        // Mercator series, which runs through the fifth power of ksq2 for the first output and the
        // sixth for the second.
        double ksq2 = cosLat * lambdaDiff;
        double ksq3 = ksq2 * ksq2;
        double term3 = this.dstSecondEcc * cosLat * cosLat;
        double tanLat = Math.tan(lat);
        double tanLatSq = tanLat * tanLat;
        double denom3 = 1.0d - ((this.dstEccSquared * sinLat) * sinLat);
        double radiusN = this.semiMajor[this.dstDatum.index] / Math.sqrt(denom3);
        // This is the meridian arc from the equator to lat on the destination ellipsoid.
        // Subtracting dstArcLength measures it from the zone's origin latitude.
        double arcLen = meridianArc(this.arcCoefT0, this.arcCoefT2, this.arcCoefT4, this.arcCoefT6, lat) * this.semiMajor[this.dstDatum.index];
        double zoneScale = this.scaleFactor[this.dstZone.index];
        double tanLatSqSq = tanLatSq * tanLatSq;
        // out.first takes this series plus the zone's falseNorthing, and out.second the arc-based
        // value plus falseEasting; projectInverse subtracts the same arrays in the same pairing,
        // so a round trip lines up.
        double easting = (((zoneScale * radiusN) * ksq2) * (((ksq3 / 6.0d) * (((1.0d - tanLatSq) + term3) + ((ksq3 / 20.0d) * ((((5.0d - (18.0d * tanLatSq)) + tanLatSqSq) + (72.0d * term3)) - (this.dstSecondEcc * 58.0d))))) + 1.0d)) + this.falseNorthing[this.dstZone.index];
        double northing = (zoneScale * ((arcLen - this.dstArcLength) + ((radiusN * tanLat) * (ksq3 * (((ksq3 / 24.0d) * ((((5.0d - tanLatSq) + (9.0d * term3)) + ((4.0d * term3) * term3)) + ((ksq3 / 30.0d) * ((((61.0d - (tanLatSq * 58.0d)) + tanLatSqSq) + (term3 * 600.0d)) - (this.dstSecondEcc * 330.0d))))) + 0.5d))))) + this.falseEasting[this.dstZone.index];
        out.first = easting;
        out.second = northing;
    }


    /**
     * Derives every term datumShift reads from the current pair of datum indexes, so it must rerun
     * whenever either index changes. Example: source 0 and destination 1 give shifts −128, 481 and
     * 664; swapping the two flips each sign.
     */
    void computeDatumShift() {
        this.shiftX = (int) ((this.srcDatum.index - this.dstDatum.index) * 128.0d);
        this.shiftY = (int) ((this.srcDatum.index - this.dstDatum.index) * (-481.0d));
        this.shiftZ = (int) ((this.srcDatum.index - this.dstDatum.index) * (-664.0d));
        double[] minorAxes = this.semiMinor;
        DatumIndex datumIndex = this.srcDatum;
        double semiMinor = minorAxes[datumIndex.index];
        double[] majorAxes = this.semiMajor;
        double axisRatio = semiMinor / majorAxes[datumIndex.index];
        this.axisRatio = axisRatio;
        // First eccentricity squared of the source ellipsoid, 1 − (b/a)².
        this.eccSquared = 1.0d - (axisRatio * axisRatio);
        // radiusDelta is the destination semi-major axis minus the source one; flatDelta is the
        // source b/a minus the destination b/a. Both are 0 when the indexes match.
        this.radiusDelta = majorAxes[this.dstDatum.index] - majorAxes[datumIndex.index];
        this.flatDelta = (minorAxes[datumIndex.index] / majorAxes[datumIndex.index]) - (this.semiMinor[this.dstDatum.index] / this.semiMajor[this.dstDatum.index]);
    }

    /**
     * Writes into the shared holder objects, then precomputes the destination terms projectForward
     * reads. datum must be 0 or 1 and zone 0 to 6.
     */
    void setDestination(int datum, int zone) {
        this.dstDatum.index = datum;
        this.dstZone.index = zone;
        double eccRatio = this.semiMinor[datum] / this.semiMajor[datum];
        this.dstEccSquared = 1.0d - (eccRatio * eccRatio);
        Math.sqrt(this.dstEccSquared);
        // The four series coefficients depend only on e², so they are rebuilt on each call in case
        // the datum changed.
        double arcSeries0 = arcSeries0(this.dstEccSquared);
        this.arcCoefT0 = arcSeries0;
        double arcSeries2 = arcSeries2(this.dstEccSquared);
        this.arcCoefT2 = arcSeries2;
        double arcSeries4 = arcSeries4(this.dstEccSquared);
        this.arcCoefT4 = arcSeries4;
        double arcSeries6 = arcSeries6(this.dstEccSquared);
        this.arcCoefT6 = arcSeries6;
        // Meridian arc at the zone's origin latitude, which serves as the zero point for the
        // arc-based coordinate.
        this.dstArcLength = this.semiMajor[this.dstDatum.index] * meridianArc(arcSeries0, arcSeries2, arcSeries4, arcSeries6, this.originLat[this.dstZone.index]);
        double ecc = this.dstEccSquared;
        // Second eccentricity squared, e'² = e²/(1 − e²).
        this.dstSecondEcc = ecc / (1.0d - ecc);
        if (ecc < 1.0E-5d) {
            this.polarFlag = 1.0d;
        } else {
            this.polarFlag = 0.0d;
        }
        computeDatumShift();
    }

    /**
     * Source-side counterpart of setDestination, whose results drive projectInverse. The
     * constructor calls it after the destination datum index is already 0, so computeDatumShift
     * sees a valid pair.
     */
    void setSource(int datum, int zone) {
        this.srcDatum.index = datum;
        this.srcZone.index = zone;
        double eccRatio = this.semiMinor[datum] / this.semiMajor[datum];
        this.srcEccSquared = 1.0d - (eccRatio * eccRatio);
        Math.sqrt(this.srcEccSquared);
        double arcSeries0 = arcSeries0(this.srcEccSquared);
        this.arcCoef0 = arcSeries0;
        double arcSeries2 = arcSeries2(this.srcEccSquared);
        this.arcCoef2 = arcSeries2;
        double arcSeries4 = arcSeries4(this.srcEccSquared);
        this.arcCoef4 = arcSeries4;
        double arcSeries6 = arcSeries6(this.srcEccSquared);
        this.arcCoef6 = arcSeries6;
        this.srcArcLength = this.semiMajor[this.srcDatum.index] * meridianArc(arcSeries0, arcSeries2, arcSeries4, arcSeries6, this.originLat[this.srcZone.index]);
        double ecc = this.srcEccSquared;
        this.srcSecondEcc = ecc / (1.0d - ecc);
        if (ecc < 1.0E-5d) {
            this.srcPolarFlag = 1.0d;
        } else {
            this.srcPolarFlag = 0.0d;
        }
        computeDatumShift();
    }

    // Inverse Transverse Mercator projection from plane coordinates to radians
    void projectInverse(double lon, double lat, RadianPair out) {
        RadianPair radianPair = out;
        if (this.srcPolarFlag != 0.0d) {
            double expTerm = Math.exp(lon / (this.semiMajor[this.srcDatum.index] * this.scaleFactor[this.srcZone.index]));
            double sinhTerm = (expTerm - (1.0d / expTerm)) * 0.5d;
            double origin = this.originLat[this.srcZone.index] + (lat / (this.semiMajor[this.srcDatum.index] * this.scaleFactor[this.srcZone.index]));
            double cosLat = Math.cos(origin);
            double tmp = Math.sqrt((1.0d - (cosLat * cosLat)) / ((sinhTerm * sinhTerm) + 1.0d));
            radianPair.second = asinClamped(tmp);
            if (origin < 0.0d) {
                radianPair.second *= -1.0d;
            }
            // When sinhTerm and cosLat are both 0 the atan ratio is undefined, so the longitude
            // falls back to the zone's central meridian.
            if (sinhTerm == 0.0d && cosLat == 0.0d) {
                radianPair.first = this.originLon[this.srcZone.index];
            } else {
                radianPair.first = Math.atan(sinhTerm / cosLat) + this.originLon[this.srcZone.index];
            }
        }
        double relX = lon - this.falseNorthing[this.srcZone.index];
        double relY = lat - this.falseEasting[this.srcZone.index];
        // mArc is the target meridian arc divided by a, measured from the equator: the origin's
        // arc plus the offset with the scale factor removed. It also seeds the latitude iteration.
        double mArc = (this.srcArcLength + (relY / this.scaleFactor[this.srcZone.index])) / this.semiMajor[this.srcDatum.index];
        double phi = mArc;
        long loopCount = 0;
        // iterate the footpoint latitude until it converges or the retry limit is hit
        while (true) {
            // A fixed-point step that inverts meridianArc: φ = (M/a + A2·sin2φ − A4·sin4φ +
            // A6·sin6φ)/A0. It stops at a change of at most 1e-10 or after 7 evaluations
            // (loopCount 0 to 6), whichever comes first.
            double newphi = ((((this.arcCoef2 * Math.sin(2.0d * phi)) + mArc) - (this.arcCoef4 * Math.sin(4.0d * phi))) + (this.arcCoef6 * Math.sin(6.0d * phi))) / this.arcCoef0;
            double diff = newphi - phi;
            phi += diff;
            if (Math.abs(diff) <= 1.0E-10d || loopCount >= 6) {
                break;
            }
            loopCount++;
        }
        // The footpoint series is used only strictly inside ±π/2; at or beyond that the point is
        // handled as a pole below.
        if (Math.abs(phi) < 1.570796326794895d) {
            double sinPhi = Math.sin(phi);
            double cosPhi = Math.cos(phi);
            double tanPhi = Math.tan(phi);
            double eta2 = this.srcSecondEcc * cosPhi * cosPhi;
            double eta4 = eta2 * eta2;
            double tan2 = tanPhi * tanPhi;
            double tan4 = tan2 * tan2;
            double v = 1.0d - ((this.srcEccSquared * sinPhi) * sinPhi);
            double nRadius = this.semiMajor[this.srcDatum.index] / Math.sqrt(v);
            double rho = ((1.0d - this.srcEccSquared) * nRadius) / v;
            // xRatio is the x offset in units of the scaled prime-vertical radius; both
            // corrections below are power series in it.
            double xRatio = relX / (this.scaleFactor[this.srcZone.index] * nRadius);
            double xRatioSq = xRatio * xRatio;
            double secondEcc = this.srcSecondEcc;
            double eta4x3 = eta4 * 3.0d;
            radianPair.second = phi - ((((nRadius * tanPhi) * xRatioSq) / rho) * (0.5d - ((xRatioSq / 24.0d) * ((((((tan2 * 3.0d) + 5.0d) + (10.0d * eta2)) - (4.0d * eta4)) - (9.0d * secondEcc))
                    - ((xRatioSq / 30.0d) * ((((((90.0d * tan2) + 61.0d) + (298.0d * eta2)) + (45.0d * tan4)) - (252.0d * secondEcc)) - eta4x3))))));
            // The longitude offset is divided by cosφ, which is positive because |φ| < π/2 on this
            // path.
            radianPair.first = this.originLon[this.srcZone.index] + ((xRatio * (1.0d - ((xRatioSq / 6.0d) * ((((tan2 * 2.0d) + 1.0d) + eta2)
                    - ((xRatioSq / 20.0d) * (((((5.0d - (eta2 * 2.0d)) + (tan2 * 28.0d)) - eta4x3) + (secondEcc * 8.0d)) + (tan4 * 24.0d))))))) / cosPhi);
            return;
        }
        radianPair.second = Math.sin(relY) * 1.570796326794895d;
        radianPair.first = this.originLon[this.srcZone.index];
    }

    /**
     * Clamps values outside [−1, 1] to ±1 before Math.asin; for example, 1.0000001 becomes 1 and
     * yields π/2 instead of NaN.
     */
    double asinClamped(double t) {
        if (Math.abs(t) > 1.0d) {
            int sign = 1;
            if (t > 0.0d) {
                sign = 1;
            } else if (t < 0.0d) {
                sign = -1;
            }
            t = sign;
        }
        return Math.asin(t);
    }

    /**
     * Meridian arc from the equator to phi, divided by the semi-major axis, from the four series
     * coefficients. Example: phi 0 returns 0 because every sine term vanishes, so zones with
     * originLat 0 have an origin arc of 0.
     */
    double meridianArc(double est1, double est2, double est3, double est4, double phi) {
        return ((est1 * phi) - (est2 * Math.sin(2.0d * phi))) + (est3 * Math.sin(4.0d * phi)) - (est4 * Math.sin(phi * 6.0d));
    }

    /**
     * Uses π rounded to 14 decimals; toDegrees uses the same value, so the two invert each other
     * up to floating-point rounding.
     */
    double toRadians(double deg) {
        return (deg * 3.14159265358979d) / 180.0;
    }

    double toDegrees(double rad) {
        return (rad * 180.0d) / 3.14159265358979d;
    }

    /**
     * Expands to 1 − e²/4 − 3e⁴/64 − 5e⁶/256.
     */
    double arcSeries0(double eccSq) {
        return 1.0d - ((0.25d * eccSq) * (((eccSq / 16.0d) * ((1.25d * eccSq) + 3.0d)) + 1.0d));
    }

    /**
     * Expands to 3e²/8 + 3e⁴/32 + 45e⁶/1024.
     */
    double arcSeries2(double eccSq) {
        return (0.375d * eccSq) * (1.0d + (0.25d * eccSq * (1.0d + (0.46875d * eccSq))));
    }

    /**
     * Expands to 15e⁴/256 + 45e⁶/1024.
     */
    double arcSeries4(double eccSq) {
        return (0.05859375d * eccSq * eccSq) * (1.0d + (0.75d * eccSq));
    }

    /**
     * Equals 35e⁶/3072.
     */
    double arcSeries6(double eccSq) {
        return eccSq * eccSq * eccSq * 0.011393229166666666d;
    }

    /**
     * A non-static inner class, so an instance can only be created through a converter; first
     * holds longitude and second latitude, both in radians.
     */
    public class RadianPair {
        double first = 0.0d;
        double second = 0.0d;
    }

    /**
     * Static, so callers can create one without a converter; convert writes longitude or x into
     * first and latitude or y into second.
     */
    public static class CoordPair {
        double first = 0.0d;
        double second = 0.0d;
    }

    /**
     * Mutable holder. setSource and setDestination write into the existing object rather than
     * replacing it.
     */
    public class ZoneIndex {
        public int index;

        public ZoneIndex() {
            this.index = 0;
        }
    }

    public class DatumIndex {
        public int index;

        public DatumIndex() {
            this.index = 0;
        }
    }
}
