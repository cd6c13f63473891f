-- Store of the replacement server (stand-in for the app's server, not served): the orders area's tables.
-- The last route asked for on a connection: push 700 (detail screen) or 701 (map page) answers it.
CREATE TABLE route_request(id INT AUTO_INCREMENT PRIMARY KEY, session INT, route_type INT, from_x INT, from_y INT,
  to_x INT, to_y INT, via1_x INT, via1_y INT, via2_x INT, via2_y INT, via3_x INT, via3_y INT);
-- The points of a route in WGS84 µdeg, numbered from 1 in order (filled from route_point when the route is asked for).
CREATE TABLE route_node(id INT, i INT, x DOUBLE, y DOUBLE, PRIMARY KEY(id, i));
-- A route's points in WGS84 µdeg, by seq: the start (the rider's fix, or for route type 2 the order's start), the via
-- points (WGS84 already), the destination. Order positions are Bessel µdeg: the Molodensky shift of
-- CoordConverter.toTmPoint (Bessel 1841 to WGS84, dx -128, dy 481, dz 664) turns them into map points.
CREATE VIEW route_point AS SELECT id, seq,
  CASE WHEN bessel THEN u * DEGREES(lam + (128 * SIN(lam) + 481 * COS(lam)) / (n * COS(phi))) ELSE x END AS x,
  CASE WHEN bessel THEN u * DEGREES(phi + (128 * SIN(phi) * COS(lam) - 481 * SIN(phi) * SIN(lam) + 664 * COS(phi)
    + (aw - a) * n * e2 * SIN(phi) * COS(phi) / a + (q - qw) * (m / q + q * n) * SIN(phi) * COS(phi)) / m) ELSE y END AS y
  FROM (SELECT p.*, a * (1 - e2) / POWER(1 - e2 * SIN(phi) * SIN(phi), CAST(1.5 AS DOUBLE)) AS m, a / SQRT(1 - e2 * SIN(phi) * SIN(phi)) AS n
    FROM (SELECT v.*, k.*, RADIANS(x / u) AS lam, RADIANS(y / u) AS phi, 1 - q * q AS e2
      FROM (SELECT id, 0 AS seq, from_x AS x, from_y AS y, route_type = 2 AS bessel FROM route_request
        UNION ALL SELECT id, 1, via1_x, via1_y, FALSE FROM route_request WHERE via1_x <> 0
        UNION ALL SELECT id, 2, via2_x, via2_y, FALSE FROM route_request WHERE via2_x <> 0
        UNION ALL SELECT id, 3, via3_x, via3_y, FALSE FROM route_request WHERE via3_x <> 0
        UNION ALL SELECT id, 4, to_x, to_y, TRUE FROM route_request) v,
      (SELECT CAST(6377397.155 AS DOUBLE) AS a, CAST(6378137 AS DOUBLE) AS aw, CAST(6356078.96325 AS DOUBLE) / CAST(6377397.155 AS DOUBLE) AS q,
        CAST(6356752.3142 AS DOUBLE) / CAST(6378137 AS DOUBLE) AS qw, CAST(1000000 AS DOUBLE) AS u) k) p) t;
-- The legs between consecutive points with their length in metres; none when the start or the destination is missing.
CREATE VIEW route_leg AS SELECT a.id, a.i, a.x AS x0, a.y AS y0, b.x AS x1, b.y AS y1,
  SQRT(POWER((b.x - a.x) * CAST(0.11132 AS DOUBLE) * COS(RADIANS(a.y / 1000000)), 2) + POWER((b.y - a.y) * CAST(0.11094 AS DOUBLE), 2))
  AS metres FROM route_node a JOIN route_node b ON b.id = a.id AND b.i = a.i + 1 JOIN route_request r ON r.id = a.id
  WHERE r.from_x <> 0 AND r.to_x <> 0;
