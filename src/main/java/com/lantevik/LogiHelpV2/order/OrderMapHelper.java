/*
 * Static helpers that draw an order's route on a Google map and fill in the views of one order
 * card. The two map methods divide integer positions by a million to get degrees, place markers
 * through createMarker, chain route points into one polyline and then move the camera. Each map
 * method clears the map first, so earlier markers and lines are removed, and any exception inside
 * it is logged rather than thrown. bindOrderItem fills an OrderSlotFragment from an OrderRecord,
 * sizing the via rows from countFilledVias and the system font scale, and then calls
 * bindOptionViews. The value bindOptionViews returns decides whether the option row is shown.
 * Every pixel size is computed from appContext's display metrics, so appContext must be non-null
 * before any binding call.
 */
package com.lantevik.LogiHelpV2.order;

import static com.lantevik.LogiHelpV2.support.AppState.appContext;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lantevik.LogiHelpV2.R;
import com.lantevik.LogiHelpV2.data.AppUtils;
import com.lantevik.LogiHelpV2.data.CoordConverter;
import com.lantevik.LogiHelpV2.data.HelpManager;
import com.lantevik.LogiHelpV2.support.AppState;
import com.lantevik.LogiHelpV2.support.AppState.OrderRecord;
import com.lantevik.LogiHelpV2.support.AppState.ViaPoint;

import app.codec.AppLog;
import app.codec.ParamMap;
import app.codec.Point;

import java.util.ArrayList;

/**
 * Holds only static members and no instance state; the one piece of mutable state is the
 * initialized flag.
 */
public class OrderMapHelper {

    /**
     * Set to true by initialize and never cleared by any method in this class; nothing here reads
     * it except initialize.
     */
    public static boolean initialized;

    /**
     * Adds one centred marker and returns it, or returns null without touching the map when either
     * coordinate is zero or negative, so an unset position of 0 draws nothing. markerType picks
     * the icon: 0 start, 1 to 3 the three via icons, 4 arrive, 5 me, 6 studio, 7 GPS direction.
     * Any other type adds a marker with the default icon and no title. A null title leaves the
     * marker without one.
     */
    public static Marker createMarker(GoogleMap googleMap, int markerType, double lng, double lat, String title) {
        if (lng <= 0.0d || lat <= 0.0d) {
            return null;
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lng));
        markerOptions.draggable(false);
        markerOptions.visible(true);
        // Anchoring at (0.5, 0.5) puts the middle of the icon on the coordinate, not its bottom
        // edge.
        markerOptions.anchor(0.5f, 0.5f);
        if (markerType == 0) {
            if (title != null) {
                markerOptions.title(title);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start_ico));
        } else if (markerType == 4) {
            if (title != null) {
                markerOptions.title(title);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_arrive_ico));
        } else if (markerType == 5) {
            if (title != null) {
                markerOptions.title(title);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.orderdetail_map_me_ico));
        } else if (markerType == 1) {
            if (title != null) {
                markerOptions.title(title);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_via1_ico));
        } else if (markerType == 2) {
            if (title != null) {
                markerOptions.title(title);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_via2_ico));
        } else if (markerType == 3) {
            if (title != null) {
                markerOptions.title(title);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_via3_ico));
        } else if (markerType == 7) {
            if (title != null) {
                markerOptions.title(title);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_mylocation_gps_direction));
        } else if (markerType == 6) {
            if (title != null) {
                markerOptions.title(title);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_studio_ico));
        }
        return googleMap.addMarker(markerOptions);
    }

    /**
     * Works only for bitmap-backed drawables; the cast throws ClassCastException for any other
     * drawable type, such as a vector. It returns the drawable's own bitmap, loaded with no theme.
     */
    public static Bitmap loadDrawableBitmap(int drawableRes) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(appContext.getResources(), drawableRes, null);
        return bitmapDrawable.getBitmap();
    }

    /**
     * Counts filled slots from the front and stops at the first empty one, so ("A", "", "C") gives
     * 1 and ("", "B", "C") gives 0. A null argument throws NullPointerException when isEmpty is
     * called on it.
     */
    public static int countFilledVias(String via1, String via2, String via3) {
        if (via1.isEmpty()) {
            return 0;
        }
        if (via2.isEmpty()) {
            return 1;
        }
        if (via3.isEmpty()) {
            return 2;
        }
        return 3;
    }

    /**
     * Reads the three via strings of the order in slot order, so the result matches the per-slot
     * checks in bindOrderItem only when the vias are filled from the first slot on.
     */
    public static int getViaCount(OrderRecord order) {
        return countFilledVias(order.strVia1, order.strVia2, order.strVia3);
    }

    /**
     * Redraws the map for one order and animates the camera to a zoom of 14 over 1000 ms. It
     * returns null on every path, including after a logged exception. previewMode 2 takes the
     * current position from the converted point and draws the start and via markers. Any other
     * mode takes currentX and currentY directly and draws only the order marker. routes may be
     * null, which means a straight line between the two positions.
     */
    public static Marker drawRouteAndCenter(GoogleMap googleMap, int previewMode, int currentX, int currentY, int orderX, int orderY, ArrayList<ParamMap> routes, String currentTitle, String orderTitle, ArrayList<ViaPoint> viaList) {
        double currentLng;
        double currentLat;
        double orderLng;
        double orderLat;
        try {
            googleMap.clear();
            // Each coordinate pair goes through its own CoordConverter, and the horizontal and
            // vertical fields of the Point are read afterwards. The order position is always read
            // from the converted point2, whatever previewMode is.
            CoordConverter converter = new CoordConverter();
            Point point = new Point(currentX, currentY);
            converter.toTmPoint(point);
            CoordConverter converter2 = new CoordConverter();
            Point point2 = new Point(orderX, orderY);
            converter2.toTmPoint(point2);
            // Positions are stored as micro-degrees
            if (previewMode == 2) {
                currentLng = point.horizontal / 1000000.0d;
                currentLat = point.vertical / 1000000.0d;
                orderLng = point2.horizontal / 1000000.0d;
                orderLat = point2.vertical / 1000000.0d;
            } else {
                currentLng = currentX / 1000000.0d;
                currentLat = currentY / 1000000.0d;
                orderLng = point2.horizontal / 1000000.0d;
                orderLat = point2.vertical / 1000000.0d;
            }
            double centerLat = 0.0d;
            double centerLng = 0.0d;
            googleMap.clear();
            String currentLabel = "내위치 : " + HelpManager.getInstance().getRiderInfo().getString("RiderPosName");
            if (previewMode == 2) {
                createMarker(googleMap, 0, currentLng, currentLat, currentTitle);
            }
            // Via i gets marker type i + 1, so the first three vias map to via icons 1 to 3. A
            // fourth entry would map to type 4, the arrive icon. ViaPoint positions are divided by
            // a million with no conversion step.
            if (previewMode == 2 && viaList != null && viaList.size() > 0) {
                for (int i = 0; i < viaList.size(); i++) {
                    ViaPoint viaPoint = viaList.get(i);
                    double viaLng = viaPoint.PosX / 1000000.0d;
                    double viaLat = viaPoint.PosY / 1000000.0d;
                    createMarker(googleMap, i + 1, viaLng, viaLat, viaPoint.ViaName);
                }
            }
            // Only previewMode 0 shows the order with the start icon; every other mode shows it
            // with the arrive icon.
            if (previewMode == 0) {
                createMarker(googleMap, 0, orderLng, orderLat, orderTitle);
            } else {
                createMarker(googleMap, 4, orderLng, orderLat, orderTitle);
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // A line is drawn only when both longitudes are positive. If only one position is
            // valid, the camera centres on that position. If neither is valid, the centre stays at
            // 0,0.
            if (currentLng > 0.0d && orderLng > 0.0d) {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.width(12.0f);
                polylineOptions.color(ContextCompat.getColor(appContext, R.color.map_polyline));
                if (routes == null) {
                    polylineOptions.add(new LatLng(currentLat, currentLng), new LatLng(orderLat, orderLng));
                    googleMap.addPolyline(polylineOptions);
                } else {
                    double lastLat = 0.0d;
                    double lastLng = 0.0d;
                    // Segments chain current → route[0] → … → route[n-1] → order. lastLat/lastLng
                    // carry the previous point so each middle step adds the edge from it. Each
                    // pair repeats the previous end point, which leaves the drawn path unchanged.
                    // With a single route point only the first branch runs, and it also adds the
                    // segment to the order position.
                    for (int i = 0; i < routes.size(); i++) {
                        ParamMap routePoint = routes.get(i);
                        double routeLng = routePoint.getInt("posX") / 1000000.0d;
                        double routeLat = routePoint.getInt("posY") / 1000000.0d;
                        if (i == 0) {
                            polylineOptions.add(new LatLng(currentLat, currentLng), new LatLng(routeLat, routeLng));
                            if (routes.size() == 1) {
                                polylineOptions.add(new LatLng(orderLat, orderLng));
                            }
                        } else if (i == routes.size() - 1) {
                            polylineOptions.add(new LatLng(routeLat, routeLng), new LatLng(orderLat, orderLng));
                        } else {
                            polylineOptions.add(new LatLng(lastLat, lastLng), new LatLng(routeLat, routeLng));
                        }
                        lastLat = routeLat;
                        lastLng = routeLng;
                    }
                    googleMap.addPolyline(polylineOptions);
                }
                // The plain midpoint of the two positions; for example, current (127.0, 37.5) and
                // order (127.1, 37.6) give a centre of (127.05, 37.55). The bounds builder is
                // filled here but never built in this method.
                centerLng = (currentLng + orderLng) / 2.0d;
                centerLat = (currentLat + orderLat) / 2.0d;
                builder.include(new LatLng(currentLat, currentLng));
                builder.include(new LatLng(orderLat, orderLng));
            } else if (currentLng > 0.0d) {
                builder.include(new LatLng(currentLat, currentLng));
                centerLng = currentLng;
                centerLat = currentLat;
            } else if (orderLng > 0.0d) {
                builder.include(new LatLng(orderLat, orderLng));
                centerLng = orderLng;
                centerLat = orderLat;
            }
            // With a route list, the camera centres on the route point at index size / 2 rather
            // than on the midpoint; five points give index 2. An empty non-null list throws
            // IndexOutOfBoundsException at the get call, and the catch below logs it.
            if (routes == null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerLat, centerLng), 14.0f), 1000, null);
                return null;
            }
            int centerIndex = routes.size() / 2;
            double centerPointLng = routes.get(centerIndex).getInt("posX") / 1000000.0d;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(routes.get(centerIndex).getInt("posY") / 1000000.0d, centerPointLng), 14.0f), 1000, null);
            return null;
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
        return null;
    }

    /**
     * Redraws the order preview and fits the camera to the current and order positions with 100 px
     * padding, without animation. Unlike drawRouteAndCenter, it puts the "me" icon on the map and
     * gives no marker a title, except the rider marker in mode 2. The coordinate handling and line
     * drawing follow the same rules as in drawRouteAndCenter.
     */
    public static void fitRouteBounds(GoogleMap googleMap, int previewMode, int currentX, int currentY, int orderX, int orderY, ArrayList<ParamMap> routes) {
        double currentLng;
        double currentLat;
        double orderLng;
        double orderLat;
        try {
            googleMap.clear();
            CoordConverter converter = new CoordConverter();
            Point point = new Point(currentX, currentY);
            converter.toTmPoint(point);
            CoordConverter converter2 = new CoordConverter();
            Point point2 = new Point(orderX, orderY);
            converter2.toTmPoint(point2);
            if (previewMode == 2) {
                currentLng = point.horizontal / 1000000.0d;
                currentLat = point.vertical / 1000000.0d;
                orderLng = point2.horizontal / 1000000.0d;
                orderLat = point2.vertical / 1000000.0d;
            } else {
                currentLng = currentX / 1000000.0d;
                currentLat = currentY / 1000000.0d;
                orderLng = point2.horizontal / 1000000.0d;
                orderLat = point2.vertical / 1000000.0d;
            }
            googleMap.clear();
            // The label is the fixed prefix followed by the rider info's RiderPosName value; only
            // the previewMode 2 branch uses it.
            String riderLabel = "내위치 : " + HelpManager.getInstance().getRiderInfo().getString("RiderPosName");
            // In mode 2 the rider's live position from AppState.CurrentLocation gets the "me"
            // icon, and the converted current position gets the start icon. In other modes the
            // current position itself gets the "me" icon.
            if (previewMode == 2) {
                createMarker(googleMap, 5, AppState.CurrentLocation.getPosX() / 1000000.0d, AppState.CurrentLocation.getPosY() / 1000000.0d, riderLabel);
                createMarker(googleMap, 0, currentLng, currentLat, null);
            } else {
                createMarker(googleMap, 5, currentLng, currentLat, null);
            }
            // As in drawRouteAndCenter, mode 0 marks the order with the start icon and every other
            // mode marks it with the arrive icon.
            if (previewMode == 0) {
                createMarker(googleMap, 0, orderLng, orderLat, null);
            } else {
                createMarker(googleMap, 4, orderLng, orderLat, null);
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Only this branch adds points to the builder, so when either longitude is not
            // positive the bounds stay empty.
            if (currentLng > 0.0d && orderLng > 0.0d) {
                PolylineOptions lineOptions = new PolylineOptions();
                lineOptions.width(12.0f);
                lineOptions.color(ContextCompat.getColor(appContext, R.color.map_polyline));
                if (routes == null) {
                    lineOptions.add(new LatLng(currentLat, currentLng), new LatLng(orderLat, orderLng));
                    googleMap.addPolyline(lineOptions);
                } else {
                    double lastLat = 0.0d;
                    double lastLng = 0.0d;
                    // Same chaining as in drawRouteAndCenter. With route points A, B and C, the
                    // points added are current, A, then A, B, then C, order, which draws current
                    // to A to B to C to the order. An empty non-null list adds no points, but a
                    // polyline is still added.
                    for (int i = 0; i < routes.size(); i++) {
                        ParamMap routePoint = routes.get(i);
                        double routeLng = routePoint.getInt("posX") / 1000000.0d;
                        double routeLat = routePoint.getInt("posY") / 1000000.0d;
                        if (i == 0) {
                            lineOptions.add(new LatLng(currentLat, currentLng), new LatLng(routeLat, routeLng));
                            if (routes.size() == 1) {
                                lineOptions.add(new LatLng(orderLat, orderLng));
                            }
                        } else if (i == routes.size() - 1) {
                            lineOptions.add(new LatLng(routeLat, routeLng), new LatLng(orderLat, orderLng));
                        } else {
                            lineOptions.add(new LatLng(lastLat, lastLng), new LatLng(routeLat, routeLng));
                        }
                        lastLat = routeLat;
                        lastLng = routeLng;
                    }
                    googleMap.addPolyline(lineOptions);
                }
                builder.include(new LatLng(currentLat, currentLng));
                builder.include(new LatLng(orderLat, orderLng));
            }
            // Building empty bounds throws; the exception is logged below
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        } catch (Exception ex) {
            AppLog.logException(ex);
        }
    }

    /**
     * Sets the initialized flag only on the first call; later calls return at once, and no other
     * setup happens.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
    }

    /**
     * Binds one order card. Dimensions are in dp, converted to pixels and truncated; for example,
     * 36 dp at density 2.0 gives 72 px.
     */
    public static void bindOrderItem(OrderSlotFragment fragment, OrderRecord order) {
        // The via and font-scale branches below each set the same group of layout params, so
        // whichever branch runs fully overrides the values left over from a previous bind of a
        // reused card.
        Context context = appContext;
        float dpChargeMarginEnd = 2.0f;
        // The leading count drives the via row layout, while the per-slot visibility below checks
        // each string on its own. With only via2 filled, the count is 0, the via block is skipped
        // and the via layout is hidden.
        int viaCount = getViaCount(order);
        fragment.startText.setText(order.strStart);
        fragment.destText.setText(order.strDest);
        // The watch count is shown as a plain number; the threshold check below only controls
        // whether the watch-now layout appears.
        fragment.watchCountText.setText(String.valueOf(order.nNowWatch));
        boolean noOptionShown = true;
        // Both branches set the visibility of the test badge, so a reused card never keeps the
        // badge from an earlier order.
        if (order.bTestOrder) {
            fragment.testOrderLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.testOrderLayout.setVisibility(View.GONE);
        }
        if (viaCount > 0) {
            if (!order.strVia1.isEmpty()) {
                fragment.via1Text.setText(order.strVia1);
                fragment.courseVia1Layout.setVisibility(View.VISIBLE);
            } else {
                fragment.courseVia1Layout.setVisibility(View.GONE);
            }
            if (!order.strVia2.isEmpty()) {
                fragment.via2Text.setText(order.strVia2);
                fragment.courseVia2Layout.setVisibility(View.VISIBLE);
            } else {
                fragment.courseVia2Layout.setVisibility(View.GONE);
            }
            if (!order.strVia3.isEmpty()) {
                fragment.via3Text.setText(order.strVia3);
                fragment.courseVia3Layout.setVisibility(View.VISIBLE);
            } else {
                fragment.courseVia3Layout.setVisibility(View.GONE);
            }
        }
        // Whenever the watch-now layout is visible, the end margin of the start and destination
        // rows grows from 2 dp to 50 dp. The value is applied later in both the via and no-via
        // branches.
        if (order.nNowWatch < 2) {
            dpChargeMarginEnd = 2.0f;
            fragment.watchNowLayout.setVisibility(View.GONE);
        } else {
            dpChargeMarginEnd = 50.0f;
            fragment.watchNowLayout.setVisibility(View.VISIBLE);
        }
        if (viaCount > 0) {
            fragment.viaLayout.setVisibility(View.VISIBLE);
            // Three vias use the second via icon, show the second line and shorten the watch-now
            // box to 36 dp with its text hidden. The first line shrinks to 17 dp. Setting
            // courseVia2Layout visible here overrides the per-slot result above.
            if (viaCount > 2) {
                fragment.courseSymbolImage.setImageResource(R.drawable.order_location_via2_ico);
                fragment.courseVia2Layout.setVisibility(View.VISIBLE);
                fragment.courseLine2Layout.setVisibility(View.VISIBLE);
                android.widget.RelativeLayout.LayoutParams watchNowParams = (android.widget.RelativeLayout.LayoutParams) fragment.watchNowLayout.getLayoutParams();
                watchNowParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.0f, context.getResources().getDisplayMetrics());
                fragment.watchNowLayout.setLayoutParams(watchNowParams);
                fragment.watchNowText.setVisibility(View.GONE);
                android.widget.LinearLayout.LayoutParams l1Params = (android.widget.LinearLayout.LayoutParams) fragment.courseLine1Layout.getLayoutParams();
                l1Params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17.0f, context.getResources().getDisplayMetrics());
                fragment.courseLine1Layout.setLayoutParams(l1Params);
            } else {
                // One or two vias use the first via icon with a 25 dp first line and start with a
                // 46 dp watch-now box whose text is visible. The viaCount check then hides the
                // second via row and adds a 52 dp right margin for one via. For two vias it
                // shrinks the watch-now box back to 36 dp and hides its text.
                fragment.courseSymbolImage.setImageResource(R.drawable.order_location_via1_ico);
                fragment.courseLine2Layout.setVisibility(View.GONE);
                android.widget.RelativeLayout.LayoutParams watchNowParams2 = (android.widget.RelativeLayout.LayoutParams) fragment.watchNowLayout.getLayoutParams();
                watchNowParams2.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.0f, context.getResources().getDisplayMetrics());
                fragment.watchNowLayout.setLayoutParams(watchNowParams2);
                fragment.watchNowText.setVisibility(View.VISIBLE);
                android.widget.LinearLayout.LayoutParams l12Params = (android.widget.LinearLayout.LayoutParams) fragment.courseLine1Layout.getLayoutParams();
                l12Params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, context.getResources().getDisplayMetrics());
                if (viaCount == 1) {
                    fragment.courseVia2Layout.setVisibility(View.GONE);
                    l12Params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0f, context.getResources().getDisplayMetrics());
                } else {
                    fragment.courseVia2Layout.setVisibility(View.VISIBLE);
                    android.widget.RelativeLayout.LayoutParams watchNowParams3 = (android.widget.RelativeLayout.LayoutParams) fragment.watchNowLayout.getLayoutParams();
                    watchNowParams3.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36.0f, context.getResources().getDisplayMetrics());
                    fragment.watchNowLayout.setLayoutParams(watchNowParams3);
                    fragment.watchNowText.setVisibility(View.GONE);
                }
                // The params are written back only after the branch, so the 52 dp margin set for a
                // single via is applied together with the 25 dp height.
                fragment.courseLine1Layout.setLayoutParams(l12Params);
            }
            // All via layouts share fixed spacing: a 13 dp top and bottom margin around the course
            // info, a 21 dp start row with a 7 dp bottom margin, and a 15 dp destination row with
            // a 7 dp top margin. Only the end margins depend on the watch count.
            android.widget.LinearLayout.LayoutParams courseinfoParams = (android.widget.LinearLayout.LayoutParams) fragment.courseInfoLayout.getLayoutParams();
            courseinfoParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.0f, context.getResources().getDisplayMetrics());
            courseinfoParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.0f, context.getResources().getDisplayMetrics());
            fragment.courseInfoLayout.setLayoutParams(courseinfoParams);
            android.widget.LinearLayout.LayoutParams courseStartParams = (android.widget.LinearLayout.LayoutParams) fragment.courseStartLayout.getLayoutParams();
            courseStartParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, context.getResources().getDisplayMetrics());
            courseStartParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21.0f, context.getResources().getDisplayMetrics());
            courseStartParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpChargeMarginEnd, context.getResources().getDisplayMetrics());
            fragment.courseStartLayout.setLayoutParams(courseStartParams);
            android.widget.LinearLayout.LayoutParams destLayoutParams = (android.widget.LinearLayout.LayoutParams) fragment.destLayout.getLayoutParams();
            destLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, context.getResources().getDisplayMetrics());
            destLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, context.getResources().getDisplayMetrics());
            destLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpChargeMarginEnd, context.getResources().getDisplayMetrics());
            fragment.destLayout.setLayoutParams(destLayoutParams);
        } else {
            // Without vias, the watch-now box is always the tall 46 dp version with its text
            // visible, and the spacing comes from the font-scale table below.
            fragment.viaLayout.setVisibility(View.GONE);
            android.widget.RelativeLayout.LayoutParams watchNowParams4 = (android.widget.RelativeLayout.LayoutParams) fragment.watchNowLayout.getLayoutParams();
            watchNowParams4.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46.0f, context.getResources().getDisplayMetrics());
            fragment.watchNowLayout.setLayoutParams(watchNowParams4);
            fragment.watchNowText.setVisibility(View.VISIBLE);
            fragment.courseSymbolImage.setImageResource(R.drawable.order_location_ico);
            Configuration configuration = context.getResources().getConfiguration();
            float fontScale = configuration.fontScale;
            float courseInfoVerticalMargin = 13.0f;
            float courseStartMarginEnd = 7.0f;
            float destMarginStart = 3.0f;
            float courseStartHeight = 25.0f;
            // Tighter spacing for larger system font scales
            if (fontScale < 1.0f) {
                courseStartHeight = 21.0f;
                destMarginStart = 7.0f;
            } else if (fontScale < 1.2d) {
                courseInfoVerticalMargin = 11.0f;
                courseStartMarginEnd = 5.0f;
                destMarginStart = 5.0f;
            } else if (fontScale < 1.4d) {
                courseInfoVerticalMargin = 9.0f;
                courseStartHeight = 29.0f;
                courseStartMarginEnd = 3.0f;
            } else {
                courseInfoVerticalMargin = 7.0f;
                courseStartHeight = 33.0f;
                destMarginStart = 1.0f;
                courseStartMarginEnd = 1.0f;
            }
            // destMarginStart becomes the destination row's top margin and courseStartMarginEnd
            // becomes the start row's bottom margin. The destination row uses the same height as
            // the start row.
            android.widget.LinearLayout.LayoutParams courseinfoParams2 = (android.widget.LinearLayout.LayoutParams) fragment.courseInfoLayout.getLayoutParams();
            courseinfoParams2.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, courseInfoVerticalMargin, context.getResources().getDisplayMetrics());
            courseinfoParams2.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, courseInfoVerticalMargin, context.getResources().getDisplayMetrics());
            fragment.courseInfoLayout.setLayoutParams(courseinfoParams2);
            android.widget.LinearLayout.LayoutParams courseStartParams2 = (android.widget.LinearLayout.LayoutParams) fragment.courseStartLayout.getLayoutParams();
            courseStartParams2.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, courseStartMarginEnd, context.getResources().getDisplayMetrics());
            courseStartParams2.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, courseStartHeight, context.getResources().getDisplayMetrics());
            courseStartParams2.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpChargeMarginEnd, context.getResources().getDisplayMetrics());
            fragment.courseStartLayout.setLayoutParams(courseStartParams2);
            android.widget.LinearLayout.LayoutParams destLayoutParams2 = (android.widget.LinearLayout.LayoutParams) fragment.destLayout.getLayoutParams();
            destLayoutParams2.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, destMarginStart, context.getResources().getDisplayMetrics());
            destLayoutParams2.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, courseStartHeight, context.getResources().getDisplayMetrics());
            destLayoutParams2.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpChargeMarginEnd, context.getResources().getDisplayMetrics());
            fragment.destLayout.setLayoutParams(destLayoutParams2);
        }
        // The option row is hidden only when bindOptionViews reports that none of its three badges
        // is visible.
        if (bindOptionViews(fragment, order)) {
            noOptionShown = false;
        }
        fragment.optionLayout.setVisibility(noOptionShown ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows or hides the corporate, stick and transfer badges and returns true when at least one
     * is visible. It also sets the distance texts, their units, sizes and colours, the margins of
     * the distance blocks, and the charge with its pay-type styling. The return value feeds the
     * option-row visibility in bindOrderItem.
     */
    public static boolean bindOptionViews(OrderSlotFragment fragment, OrderRecord order) {
        boolean hasOption = false;
        Context context = appContext;
        int optionCount = 0;
        // optionCount counts the visible badges, from 0 to 3; it is used only for the text-size
        // choice below, while hasOption drives the margins and the return value.
        if (order.bCorp) {
            fragment.corpLayout.setVisibility(View.VISIBLE);
            hasOption = true;
            optionCount = 1;
        } else {
            fragment.corpLayout.setVisibility(View.GONE);
        }
        if (order.bCarStick) {
            fragment.stickLayout.setVisibility(View.VISIBLE);
            hasOption = true;
            optionCount++;
        } else {
            fragment.stickLayout.setVisibility(View.GONE);
        }
        if (order.bTran) {
            fragment.tranLayout.setVisibility(View.VISIBLE);
            hasOption = true;
            optionCount++;
        } else {
            fragment.tranLayout.setVisibility(View.GONE);
        }
        Configuration configuration = context.getResources().getConfiguration();
        // Text is sized in sp (which follows the system font scale) only when the scale is at least
        // 1.0 and at most one badge is shown. Otherwise it uses dp, which ignores the font scale.
        if (!(configuration.fontScale < 1.0f) && optionCount <= 1) {
            fragment.riderDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            fragment.riderDistanceUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            fragment.orderDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            fragment.orderDistanceUnitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        } else {
            fragment.riderDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            fragment.riderDistanceUnitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
            fragment.orderDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
            fragment.orderDistanceUnitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        }
        fragment.riderDistanceText.setText(AppUtils.distanceLabel(AppState.CurrentLocation.getPosX(), AppState.CurrentLocation.getPosY(), order.nPosX, order.nPosY));
        fragment.orderDistanceText.setText(AppUtils.formatMeters(order.nDistance * 100));
        // This int drives the rider distance number, its unit label and the near or far styling.
        // It replaces the label set just above with the formatted value.
        int riderDistanceMeters = AppUtils.distanceText(AppState.CurrentLocation.getPosX(), AppState.CurrentLocation.getPosY(), order.nPosX, order.nPosY);
        fragment.riderDistanceText.setText(AppUtils.formatKilometers(riderDistanceMeters));
        fragment.riderDistanceUnitText.setText(AppUtils.distanceUnit(riderDistanceMeters));
        // nDistance is multiplied by 100 before formatting; for example, 35 becomes 3500 for both
        // the number and the unit label.
        int orderDistance = order.nDistance * 100;
        fragment.orderDistanceText.setText(AppUtils.formatKilometers(orderDistance));
        fragment.orderDistanceUnitText.setText(AppUtils.distanceUnit(orderDistance));
        // The threshold is inclusive: 500 still gets the near icon and the SumCharge colour, while
        // 501 gets the normal icon and the distance colour.
        if (riderDistanceMeters <= 500) {
            fragment.riderDistanceSymbolImage.setImageResource(R.drawable.order_location_me__near_ico);
            fragment.riderDistanceText.setTextColor(ContextCompat.getColor(context, R.color.order_detail_SumCharge));
            fragment.riderDistanceUnitText.setTextColor(ContextCompat.getColor(context, R.color.order_detail_SumCharge));
        } else {
            fragment.riderDistanceSymbolImage.setImageResource(R.drawable.order_location_me_ico);
            fragment.riderDistanceText.setTextColor(ContextCompat.getColor(context, R.color.order_distance_textcolor));
            fragment.riderDistanceUnitText.setTextColor(ContextCompat.getColor(context, R.color.order_distance_textcolor));
        }
        // With any badge visible, the distance symbol and data blocks get 3 dp side margins
        // instead of 7 dp. Both branches set all four margins, so a reused card is fully reset.
        if (hasOption) {
            android.widget.RelativeLayout.LayoutParams riderParams = (android.widget.RelativeLayout.LayoutParams) fragment.riderDistanceSymbolLayout.getLayoutParams();
            riderParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
            fragment.riderDistanceSymbolLayout.setLayoutParams(riderParams);
            android.widget.RelativeLayout.LayoutParams riderDataParams = (android.widget.RelativeLayout.LayoutParams) fragment.riderDistanceDataLayout.getLayoutParams();
            riderDataParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
            fragment.riderDistanceDataLayout.setLayoutParams(riderDataParams);
            android.widget.RelativeLayout.LayoutParams orderParams = (android.widget.RelativeLayout.LayoutParams) fragment.orderDistanceSymbolLayout.getLayoutParams();
            orderParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
            fragment.orderDistanceSymbolLayout.setLayoutParams(orderParams);
            android.widget.RelativeLayout.LayoutParams orderDataParams = (android.widget.RelativeLayout.LayoutParams) fragment.orderDistanceDataLayout.getLayoutParams();
            orderDataParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
            fragment.orderDistanceDataLayout.setLayoutParams(orderDataParams);
        } else {
            android.widget.RelativeLayout.LayoutParams riderParams2 = (android.widget.RelativeLayout.LayoutParams) fragment.riderDistanceSymbolLayout.getLayoutParams();
            riderParams2.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, context.getResources().getDisplayMetrics());
            fragment.riderDistanceSymbolLayout.setLayoutParams(riderParams2);
            android.widget.RelativeLayout.LayoutParams riderDataParams2 = (android.widget.RelativeLayout.LayoutParams) fragment.riderDistanceDataLayout.getLayoutParams();
            riderDataParams2.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, context.getResources().getDisplayMetrics());
            fragment.riderDistanceDataLayout.setLayoutParams(riderDataParams2);
            android.widget.RelativeLayout.LayoutParams orderParams2 = (android.widget.RelativeLayout.LayoutParams) fragment.orderDistanceSymbolLayout.getLayoutParams();
            orderParams2.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, context.getResources().getDisplayMetrics());
            fragment.orderDistanceSymbolLayout.setLayoutParams(orderParams2);
            android.widget.RelativeLayout.LayoutParams orderDataParams2 = (android.widget.RelativeLayout.LayoutParams) fragment.orderDistanceDataLayout.getLayoutParams();
            orderDataParams2.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, context.getResources().getDisplayMetrics());
            fragment.orderDistanceDataLayout.setLayoutParams(orderDataParams2);
        }
        fragment.chargeText.setText(AppUtils.formatThousands(order.nCharge));
        // Any positive nPayType shows the pay-later badge and fixes the charge text at 18 dp,
        // ignoring the font scale. nAfterPayType 2 picks the right-side image, text and colour,
        // and every other value picks the after-pay variant.
        if (order.nPayType > 0) {
            fragment.payLaterLayout.setVisibility(View.VISIBLE);
            fragment.chargeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            if (order.nAfterPayType == 2) {
                fragment.payLaterImage.setImageResource(R.drawable.order_paylater_right_back);
                fragment.payLaterText.setText(appContext.getString(R.string.order_option_paytype_right));
                fragment.payLaterText.setTextColor(ContextCompat.getColor(context, R.color.order_charge_pay_right_textcolor));
                fragment.chargeText.setTextColor(ContextCompat.getColor(context, R.color.order_charge_pay_right_textcolor));
            } else {
                fragment.payLaterImage.setImageResource(R.drawable.order_paylater_back);
                fragment.payLaterText.setText(appContext.getString(R.string.order_option_paytype_after));
                fragment.payLaterText.setTextColor(ContextCompat.getColor(context, R.color.order_charge_pay_after_textcolor));
                fragment.chargeText.setTextColor(ContextCompat.getColor(context, R.color.order_charge_pay_after_textcolor));
            }
        } else {
            fragment.payLaterLayout.setVisibility(View.GONE);
            // Without a pay type, the charge text is 18 dp below a font scale of 1.0, and 16 sp,
            // which follows the font scale, from 1.0 upward.
            if (configuration.fontScale < 1.0f) {
                fragment.chargeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
            } else {
                fragment.chargeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            }
            fragment.chargeText.setTextColor(ContextCompat.getColor(context, R.color.order_charge_normal_textcolor));
        }
        return hasOption;
    }
}
