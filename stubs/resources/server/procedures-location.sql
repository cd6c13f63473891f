-- Procedures of the replacement server (stand-in for the app's server, not served): the location area.
-- Positions are WGS84 µdeg unless said otherwise; dist() gives metres (schema-location.sql).

-- @requestNearPoi
UPDATE rider SET pos_x = :lon, pos_y = :lat, send_type = :sendType, pos_at = CURRENT_TIMESTAMP
  WHERE company = :session_company AND rno = :session_rno AND :lon > 0 AND :lat > 0;
UPDATE rider r SET (pos_name, poi_name, poi_x, poi_y) = (SELECT CONCAT(p.dong, ' ', p.name), p.name, p.lon, p.lat FROM poi p
  ORDER BY dist(r.pos_x, r.pos_y, p.lon, p.lat) LIMIT 1)
  WHERE company = :session_company AND rno = :session_rno AND pos_x > 0 AND EXISTS(SELECT 1 FROM poi);
UPDATE rider r SET near_station = (SELECT t.name FROM station t ORDER BY dist(r.pos_x, r.pos_y, t.pos_x, t.pos_y) LIMIT 1)
  WHERE company = :session_company AND rno = :session_rno AND pos_x > 0 AND EXISTS(SELECT 1 FROM station);
INSERT INTO push_queue(session, code) SELECT :session, code FROM (VALUES 70005, 200, 70006) v(code)
  WHERE :session_company IS NOT NULL;
SELECT COUNT(*) AS "INT" FROM rider WHERE company = :session_company AND rno = :session_rno AND pos_x > 0;

-- @push70005
SELECT * FROM rider_info WHERE LoginCompany = :session_company AND LoginRNo = :session_rno;

-- @push70006
-- list Notices
SELECT title, contents FROM ticker WHERE company IS NULL OR company = :session_company ORDER BY id;

-- @push200
SELECT EXISTS(SELECT 1 FROM rider r JOIN shuttle_now s ON dist(r.pos_x, r.pos_y, s.pos_x, s.pos_y) <= r.view_range
  WHERE r.company = :session_company AND r.rno = :session_rno AND r.pos_x > 0) AS "BOOLEAN";
-- list CDATA
SELECT s.company AS SuttleCompany, s.rno AS SuttleRNo, s.type AS ShuttleType, s.number AS ShuttleNumber,
  dist(r.pos_x, r.pos_y, s.pos_x, s.pos_y) AS ShuttleDistance, s.boarding AS ShuttleBoardingCount, s.seats AS ShuttlePassengerSeats,
  s.caption AS ShuttleCaption, s.detail_etc AS ShuttleDetailEtc,
  CAST(EXTRACT(EPOCH FROM s.updated_at) * 1000 AS BIGINT) AS ShuttleUpdateTime, 0 AS ShuttleElaspedSec,
  s.is_full AS ShuttleIsFull, s.up_line AS ShuttleIsUpLine, s.simulation_date <> '' AS ShuttleIsSimulation,
  s.simulation_date AS ShuttleSimulationDate, s.route_name AS ShuttleRouteName,
  CASE WHEN s.up_line THEN '상행' ELSE '하행' END AS ShuttleUpDownLine, s.driver_name AS ShuttleDriverName,
  s.driver_phone AS ShuttleDriverPhone, s.pos_x AS ShuttlePosX, s.pos_y AS ShuttlePosY,
  LEAST(100, dist(a.pos_x, a.pos_y, s.pos_x, s.pos_y) * 100 / GREATEST(1, dist(a.pos_x, a.pos_y, b.pos_x, b.pos_y)))
    AS ShuttlePosProgressRate,
  a.name AS StartStationName, a.pos_x AS StartStationPosX, a.pos_y AS StartStationPosY,
  dist(r.pos_x, r.pos_y, a.pos_x, a.pos_y) AS StartStationDistance,
  b.name AS DestStationName, b.pos_x AS DestStationPosX, b.pos_y AS DestStationPosY,
  dist(r.pos_x, r.pos_y, b.pos_x, b.pos_y) AS DestStationDistance,
  c.name AS NextDestStationName, c.pos_x AS NextDestStationPosX, c.pos_y AS NextDestStationPosY,
  dist(r.pos_x, r.pos_y, c.pos_x, c.pos_y) AS NextDestStationDistance,
  n.name AS NearStationName, n.pos_x AS NearStationPosX, n.pos_y AS NearStationPosY,
  dist(r.pos_x, r.pos_y, n.pos_x, n.pos_y) AS NearStationDistance
  FROM rider r JOIN shuttle_now s ON dist(r.pos_x, r.pos_y, s.pos_x, s.pos_y) <= r.view_range
  JOIN shuttle_stop a ON a.company = s.company AND a.rno = s.rno AND a.seq = s.leg
  JOIN shuttle_stop b ON b.company = s.company AND b.rno = s.rno AND b.seq = LEAST(s.leg + 1, s.last_seq)
  JOIN shuttle_stop c ON c.company = s.company AND c.rno = s.rno AND c.seq = LEAST(s.leg + 2, s.last_seq)
  JOIN shuttle_stop n ON n.company = s.company AND n.rno = s.rno AND n.seq = (SELECT x.seq FROM shuttle_stop x
    WHERE x.company = s.company AND x.rno = s.rno ORDER BY dist(r.pos_x, r.pos_y, x.pos_x, x.pos_y), x.seq LIMIT 1)
  WHERE r.company = :session_company AND r.rno = :session_rno AND r.pos_x > 0 ORDER BY ShuttleDistance;

-- @selectRouteStations
SELECT name AS StationName, pos_x AS StationPosX, pos_y AS StationPosY FROM shuttle_stop
  WHERE company = :SuttleCompany AND rno = :SuttleRNo ORDER BY seq;

-- @sendLoginViewRange
UPDATE rider SET view_range = LEAST(10000, GREATEST(1000, :range)) WHERE company = :session_company AND rno = :session_rno;
INSERT INTO push_queue(session, code) SELECT :session, code FROM (VALUES 70005, 200) v(code) WHERE :session_company IS NOT NULL;
SELECT view_range AS "INT" FROM rider WHERE company = :session_company AND rno = :session_rno;

-- @setMaxAllocDistance
UPDATE rider r SET alloc_distance = (SELECT LEAST(c.max_alloc_range, GREATEST(c.min_alloc_range, :distance)) FROM company c
  WHERE c.company = r.company) WHERE company = :session_company AND rno = :session_rno;
SELECT alloc_distance AS "INT" FROM rider WHERE company = :session_company AND rno = :session_rno;

-- @updateGcmOption
UPDATE rider SET alarm_realtime = :realTime <> 0, alarm_auto = :auto <> 0, bell_range = :bellRange, alarm_range = :alarmRange
  WHERE company = :session_company AND rno = :session_rno;
SELECT COUNT(*) AS "INT" FROM rider WHERE company = :session_company AND rno = :session_rno;

-- @sendRangeSetting
UPDATE session SET map_x = :posX, map_y = :posY WHERE id = :session;
INSERT INTO push_queue(session, code) VALUES(:session, 10002);
SELECT COUNT(*) AS "INT" FROM poi WHERE dist(:posX, :posY, lon, lat) <= 1000 AND :posX > 0 AND :posY > 0;

-- @push10002
SELECT p.name AS strName, p.bessel_x AS nPosX, p.bessel_y AS nPosY, p.uid AS nUID, p.dong AS strDong,
  ROW_NUMBER() OVER (ORDER BY dist(s.map_x, s.map_y, p.lon, p.lat), p.uid) = 1 AS bFirst
  FROM session s JOIN poi p ON dist(s.map_x, s.map_y, p.lon, p.lat) <= 1000 AND s.map_x > 0 AND s.map_y > 0
  WHERE s.id = :session ORDER BY dist(s.map_x, s.map_y, p.lon, p.lat), p.uid;

-- @requestCancelOrders
INSERT INTO push_queue(session, code) VALUES(:session, 10003);
SELECT COUNT(*) AS "INT" FROM near_rider WHERE company = :session_company AND rno = :session_rno;

-- @push10003
SELECT o_company AS nCompany, o_rno AS nRNo, pos_x AS nPosX, pos_y AS nPosY, name AS strName,
  ROW_NUMBER() OVER (ORDER BY d, o_company, o_rno) = 1 AS bFirst
  FROM near_rider WHERE company = :session_company AND rno = :session_rno ORDER BY d, o_company, o_rno;

-- @selectNearPoi
-- parent
SELECT COALESCE(MAX(uid), 0), COALESCE(MAX(name), ''), COALESCE(MAX(dong), '') FROM (SELECT uid, name, dong FROM poi
  WHERE dist(:posX, :posY, lon, lat) <= 500 AND :posX > 0 AND :posY > 0 ORDER BY dist(:posX, :posY, lon, lat) LIMIT 1);

-- @selectPoiName
SELECT dong AS "STRING" FROM poi WHERE uid = :poiUid;

-- @d2md_insert_pickup_order
INSERT INTO pickup_request(company, rno, poi, pickup, etc) SELECT :session_company, :session_rno, uid, :isPickup <> 0, :etc
  FROM poi WHERE uid = :poiUID AND :session_company IS NOT NULL;
SELECT CASE WHEN EXISTS(SELECT 1 FROM poi WHERE uid = :poiUID) THEN '' ELSE '선택한 위치를 찾을 수 없습니다.' END AS "STRING";

-- @d2md_insert_support_order
INSERT INTO pickup_request(company, rno, poi, pickup, etc) SELECT :session_company, :session_rno, uid, :isPickup <> 0, :etc
  FROM poi WHERE uid = :poiUID AND :session_company IS NOT NULL;
SELECT CASE WHEN EXISTS(SELECT 1 FROM poi WHERE uid = :poiUID) THEN '' ELSE '선택한 위치를 찾을 수 없습니다.' END AS "STRING";
