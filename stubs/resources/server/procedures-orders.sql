-- Procedures of the replacement server (stand-in for the app's server, not served): the orders area (an order's
-- detail, completing it, route, wait time, signature, history, pre-orders, the rider's memo). A rider sees the
-- orders given to him and the open orders of his company (rno NULL, such as reservations); he works only his own.

-- @selectRiderTNo
SELECT COALESCE((SELECT tno FROM orders WHERE company = :session_company AND rno = :session_rno AND state <> 35
  ORDER BY alloc_at DESC NULLS LAST, tno DESC LIMIT 1), -1) AS "INT";

-- @selectOrderDetail
SELECT c.name AS CompanyName, c.tel AS CompanyTel, o.tno AS TNo, o.start_name AS Start, o.dest_name AS Dest,
  '' AS Unused5, o.via1 AS Via1, o.via2 AS Via2, o.via3 AS Via3, o.phone1 AS Phone1, o.phone2 AS Phone2,
  o.pay_type AS PayType, CASE WHEN o.car_stick = '수동' THEN 1 ELSE 0 END AS CarStick, CAST(o.corp AS INT) AS Corp,
  o.distance AS Distance, o.etc AS Etc, o.customer AS Customer, '' AS Unused17, o.car_no AS CarNo, o.charge AS Charge,
  o.etc_pay AS EtcPay, o.start_x AS StartX, o.start_y AS StartY, CAST(o.tran AS INT) AS Tran,
  o.after_pay_type AS AfterPayType, '' AS Unused25, o.wait_status AS WaitStatus,
  COALESCE(FORMATDATETIME(o.wait_start, 'yyyyMMdd HHmmss'), '') AS WaitStart, o.state AS State,
  COALESCE(FORMATDATETIME(o.wait_end, 'yyyyMMdd HHmmss'), '') AS WaitEnd, o.start_poi AS StartPoi,
  o.start_poi_detail AS StartPoiDetail, o.dest_poi AS DestPoi, o.dest_poi_detail AS DestPoiDetail, o.dest_x AS DestX,
  o.dest_y AS DestY, COALESCE(o.memo, '') AS Memo, CAST(o.test_order AS INT) AS TestOrder
  FROM orders o JOIN company c ON c.company = o.company
  WHERE o.tno = :tNo AND o.company = :session_company AND (o.rno = :session_rno OR o.rno IS NULL);
-- parent
SELECT CASE WHEN seen THEN 1 ELSE 0 END, CASE WHEN seen THEN '' WHEN known THEN '다른 기사에게 배정된 오더입니다.'
  ELSE '없는 오더입니다.' END, CASE WHEN seen THEN 0 ELSE -1 END
  FROM (SELECT COUNT(*) > 0 AS known, COUNT(CASE WHEN rno = :session_rno OR rno IS NULL THEN 1 END) > 0 AS seen
  FROM orders WHERE tno = :tNo AND company = :session_company) x;

-- @selectOrderVia
SELECT v.seq AS Seq, v.name AS ViaName, v.pos_x AS PosX, v.pos_y AS PosY, v.poi AS Poi FROM order_via v
  JOIN orders o ON o.tno = v.tno WHERE v.tno = :tNo AND o.company = :session_company
  AND (o.rno = :session_rno OR o.rno IS NULL) ORDER BY v.seq;

-- @completeOrder
INSERT INTO push_queue(session, code, arg) SELECT :session, 20010, tno FROM orders
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno AND state <> 35;
INSERT INTO push_queue(session, code, arg) SELECT :session, 10005, tno FROM orders
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno AND state <> 35;
UPDATE orders SET state = 35, done_at = LOCALTIMESTAMP(0), wait_end = CASE WHEN wait_status = 1 THEN LOCALTIMESTAMP(0)
  ELSE wait_end END, wait_status = CASE WHEN wait_status = 1 THEN 2 ELSE wait_status END
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno AND state <> 35;
SELECT COUNT(*) AS "INT" FROM orders WHERE tno = :tNo AND company = :session_company AND rno = :session_rno
  AND state = 35;

-- @push20010
SELECT 1 AS ok FROM orders WHERE tno = :arg AND state = 35;

-- @updateWaitTimeStart
UPDATE orders SET wait_status = 1, wait_start = LOCALTIMESTAMP(0), wait_end = NULL
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno AND state <> 35;
SELECT tno AS TNo FROM orders WHERE tno = :tNo AND company = :session_company AND rno = :session_rno;
-- parent
SELECT COUNT(*), FORMATDATETIME(LOCALTIMESTAMP(0), 'yyyy-MM-dd HH:mm:ss') FROM orders
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno AND state <> 35;

-- @updateWaitTimeEnd
UPDATE orders SET wait_start = COALESCE(wait_start, LOCALTIMESTAMP(0)), wait_end = LOCALTIMESTAMP(0), wait_status = 2
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno AND wait_status <> 2;
SELECT tno AS TNo FROM orders WHERE tno = :tNo AND company = :session_company AND rno = :session_rno;
-- parent
SELECT COUNT(*), MAX(FORMATDATETIME(wait_start, 'yyyy-MM-dd HH:mm:ss')), MAX(FORMATDATETIME(wait_end, 'yyyy-MM-dd HH:mm:ss'))
  FROM orders WHERE tno = :tNo AND company = :session_company AND rno = :session_rno;

-- @updateWaitTimeEndManual
UPDATE orders SET wait_start = COALESCE(wait_start, LOCALTIMESTAMP(0)), wait_status = 2,
  wait_end = DATEADD(MINUTE, :minutes, COALESCE(wait_start, LOCALTIMESTAMP(0)))
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno;
SELECT tno AS TNo FROM orders WHERE tno = :tNo AND company = :session_company AND rno = :session_rno;
-- parent
SELECT COUNT(*), MAX(FORMATDATETIME(wait_start, 'yyyy-MM-dd HH:mm:ss')), MAX(FORMATDATETIME(wait_end, 'yyyy-MM-dd HH:mm:ss'))
  FROM orders WHERE tno = :tNo AND company = :session_company AND rno = :session_rno;

-- @requestSignImage
INSERT INTO push_queue(session, code, arg) SELECT :session, 66000, tno FROM orders
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno AND sign_image IS NOT NULL;
SELECT COUNT(*) AS "INT" FROM orders WHERE tno = :tNo AND company = :session_company AND rno = :session_rno
  AND sign_image IS NOT NULL;

-- @push66000
SELECT sign_image AS strImage FROM orders WHERE tno = :arg AND company = :session_company AND rno = :session_rno
  AND sign_image IS NOT NULL;

-- @uploadSignImage
UPDATE orders SET sign_image = :image WHERE tno = :tNo AND company = :session_company AND rno = :session_rno;
SELECT CASE WHEN COUNT(*) > 0 THEN '' ELSE '다른 기사에게 배정된 오더입니다.' END AS "STRING" FROM orders
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno;

-- @sendRouteRequest
DELETE FROM route_node WHERE id IN (SELECT id FROM route_request WHERE session = :session);
DELETE FROM route_request WHERE session = :session;
INSERT INTO route_request(session, route_type, from_x, from_y, to_x, to_y, via1_x, via1_y, via2_x, via2_y, via3_x, via3_y)
  VALUES(:session, :routeType, :fromX, :fromY, :toX, :toY, :via1X, :via1Y, :via2X, :via2Y, :via3X, :via3Y);
INSERT INTO route_node SELECT id, ROW_NUMBER() OVER (ORDER BY seq), x, y FROM route_point
  WHERE id = (SELECT MAX(id) FROM route_request WHERE session = :session);
INSERT INTO push_queue(session, code, arg) SELECT :session, CASE WHEN :bFromMap = 1 THEN 701 ELSE 700 END, MAX(id)
  FROM route_request WHERE session = :session;
SELECT 1 AS "INT";

-- @push700
SELECT CAST(CASE WHEN r.from_x <> 0 AND r.to_x <> 0 THEN 1 ELSE 2 END AS INT) AS Ret,
  CASE WHEN r.from_x <> 0 AND r.to_x <> 0 THEN '' ELSE '출발지나 도착지의 위치가 없어 경로를 찾지 못했습니다.' END AS ErrorMsg,
  CAST(ROUND(COALESCE(SUM(l.metres), 0) / 1000) AS INT) AS SumKM, CAST(ROUND(COALESCE(SUM(l.metres), 0)) AS INT) AS TotalDistance
  FROM route_request r LEFT JOIN route_leg l ON l.id = r.id WHERE r.id = :arg GROUP BY r.id, r.from_x, r.to_x;
-- list Routes
SELECT CAST(FLOOR(x0 + (x1 - x0) * s.k / 4) AS INT) AS posX, CAST(FLOOR(y0 + (y1 - y0) * s.k / 4) AS INT) AS posY
  FROM route_leg, (VALUES (1), (2), (3), (4)) s(k) WHERE id = :arg ORDER BY i, s.k;

-- @push701
SELECT CAST(CASE WHEN r.from_x <> 0 AND r.to_x <> 0 THEN 1 ELSE 2 END AS INT) AS Ret,
  CASE WHEN r.from_x <> 0 AND r.to_x <> 0 THEN '' ELSE '출발지나 도착지의 위치가 없어 경로를 찾지 못했습니다.' END AS ErrorMsg,
  CAST(ROUND(COALESCE(SUM(l.metres), 0) / 1000) AS INT) AS SumKM, CAST(ROUND(COALESCE(SUM(l.metres), 0)) AS INT) AS TotalDistance,
  r.route_type AS SelectRoute
  FROM route_request r LEFT JOIN route_leg l ON l.id = r.id WHERE r.id = :arg GROUP BY r.id, r.from_x, r.to_x, r.route_type;
-- list Routes
SELECT CAST(FLOOR(x0 + (x1 - x0) * s.k / 4) AS INT) AS posX, CAST(FLOOR(y0 + (y1 - y0) * s.k / 4) AS INT) AS posY
  FROM route_leg, (VALUES (1), (2), (3), (4)) s(k) WHERE id = :arg ORDER BY i, s.k;

-- @selectOrderList
SELECT tno AS TNo, start_name AS Start, dest_name AS Dest, via1 AS Via1, via2 AS Via2, via3 AS Via3,
  distance AS Distance, charge AS Charge, CAST(corp AS INT) AS Corp, CASE WHEN car_stick = '수동' THEN 1 ELSE 0 END AS CarStick,
  CAST(tran AS INT) AS Tran, pay_type AS PayType, after_pay_type AS AfterPayType,
  FORMATDATETIME(created_at, 'yyyy-MM-dd') AS Date, FORMATDATETIME(created_at, 'HH:mm') AS Time, etc AS Etc,
  COALESCE(FORMATDATETIME(alloc_at, 'yyyy-MM-dd'), '') AS StartDate, COALESCE(FORMATDATETIME(alloc_at, 'HH:mm'), '') AS StartTime,
  COALESCE(FORMATDATETIME(done_at, 'yyyy-MM-dd'), '') AS FinishDate, COALESCE(FORMATDATETIME(done_at, 'HH:mm'), '') AS FinishTime
  FROM orders WHERE company = :session_company AND rno = :session_rno AND CASE WHEN :bDispatch = 1
  THEN state <> 35 AND (reserved_for IS NULL OR CAST(reserved_for AS DATE) <= CURRENT_DATE)
  ELSE state = 35 AND CAST(done_at AS DATE) = CURRENT_DATE END
  ORDER BY COALESCE(done_at, alloc_at, created_at) DESC, tno DESC;

-- @selectPreOrders
SELECT tno AS TNo, start_name AS Start, dest_name AS Dest, via1 AS Via1, via2 AS Via2, via3 AS Via3,
  distance AS Distance, charge AS Charge, CAST(corp AS INT) AS Corp, CASE WHEN car_stick = '수동' THEN 1 ELSE 0 END AS CarStick,
  CAST(tran AS INT) AS Tran, pay_type AS PayType, after_pay_type AS AfterPayType,
  FORMATDATETIME(reserved_for, 'yyyy-MM-dd') AS Date, FORMATDATETIME(reserved_for, 'HH:mm') AS Time, etc AS Etc,
  FORMATDATETIME(reserved_for, 'yyyy-MM-dd') AS StartDate, FORMATDATETIME(reserved_for, 'HH:mm') AS StartTime,
  COALESCE(FORMATDATETIME(done_at, 'yyyy-MM-dd'), '') AS FinishDate, COALESCE(FORMATDATETIME(done_at, 'HH:mm'), '') AS FinishTime
  FROM orders WHERE company = :session_company AND (rno = :session_rno OR rno IS NULL) AND reserved_for IS NOT NULL
  AND CAST(reserved_for AS DATE) BETWEEN CAST(:from AS DATE) AND CAST(:to AS DATE) ORDER BY reserved_for, tno;

-- @selectMemoForOrder
SELECT memo AS "STRING" FROM orders WHERE tno = :tNo AND company = :session_company
  AND (rno = :session_rno OR rno IS NULL) AND memo IS NOT NULL;

-- @updateRiderMemo
UPDATE orders SET memo = :memo WHERE tno = :tNo AND company = :session_company AND (rno = :session_rno OR rno IS NULL);
SELECT COUNT(*) AS "INT" FROM orders WHERE tno = :tNo AND company = :session_company
  AND (rno = :session_rno OR rno IS NULL) AND memo = :memo;
