/*
 * Checks the coordinate converter in both directions, and checks where the default Gauss-Kruger
 * converter puts its zone origin.
 */
package com.lantevik.LogiHelpV2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.Point;

import org.junit.Test;

public class CoordConverterTest {
    @Test
    public void seoulPointShiftsByTheDatumAndComesBack() {
        Point p = new Point(127027595, 37497929);
        CoordConverter converter = new CoordConverter();

        converter.toTmPoint(p);
        // Converts micro-degree deltas to metres: 1e-6 degrees times 111320 m per degree of
        // longitude, scaled by cos 37.5°, and 110940 m per degree of latitude. A 1000-unit shift
        // east is about 88 m.
        double dx = (p.horizontal - 127027595) * 1e-6 * 111320 * Math.cos(Math.toRadians(37.5));
        double dy = (p.vertical - 37497929) * 1e-6 * 110940;
        double metres = Math.hypot(dx, dy);
        assertTrue("shift " + metres, metres > 100 && metres < 1000);

        converter.toGeoPoint(p);
        assertEquals(127027595, p.horizontal, 5);
        assertEquals(37497929, p.vertical, 5);
    }

    @Test
    public void defaultConverterPutsItsZoneOriginAtTheFalseOrigin() {
        // Convert takes degrees, so the origin given in radians is turned into degrees below; the
        // pair must land within 1 of 200000 and 500000.
        GaussKrugerConverter.CoordPair cp = new GaussKrugerConverter.CoordPair();
        // Zone 2's origin: 127°00'10.4" E, 38° N on the Bessel ellipsoid.
        new GaussKrugerConverter().convert(Math.toDegrees(2.21661859489632), Math.toDegrees(0.663225115757845), cp);
        assertEquals(200000, cp.first, 1);
        assertEquals(500000, cp.second, 1);
    }
}
