-- Procedures of the replacement server (stand-in for the app's server, not served): the offers area. Order offers
-- and their answers, personal orders, the open-order list, slot notices and messages, the capital-mode popup.
-- An offer: the phone's location report picks the open order nearest a working rider who takes orders, within the
-- rider's alloc distance, that nobody holds and that this rider was never offered; an offer not answered in the
-- company's offer_sec (again after a pre-accept) expires when the store next decides, and the order goes on to the
-- next rider who reports. What a report brings (offers, personal orders, the list, slot notices and messages) goes
-- out from a connection's second report on: the first comes with the login, before the main screen can show it.

-- @sendOrderSetting
UPDATE session SET offer_reports = offer_reports + 1 WHERE id = :session;
UPDATE rider SET pos_x = :lon, pos_y = :lat WHERE company = :session_company AND rno = :session_rno AND :lon <> 0 AND :lat <> 0;
UPDATE offer SET answer = 'expired', answered_at = LOCALTIMESTAMP WHERE (answer IS NULL OR answer = 'pre') AND expires_at <= LOCALTIMESTAMP;
INSERT INTO push_queue(session, code, arg) SELECT CAST(:session AS INT), 10005, tno FROM orders WHERE company = :session_company
  AND rno = :session_rno AND personal AND state <> 35 AND NOT personal_told
  AND (SELECT offer_reports FROM session WHERE id = :session) > 1 ORDER BY tno LIMIT 1;
UPDATE orders SET personal_told = TRUE WHERE tno IN (SELECT arg FROM push_queue WHERE session = :session AND code = 10005);
INSERT INTO offer(tno, company, rno, offered_at, expires_at) SELECT v.tno, r.company, r.rno, LOCALTIMESTAMP,
  DATEADD(SECOND, c.offer_sec, LOCALTIMESTAMP) FROM rider r JOIN company c ON c.company = r.company
  JOIN open_order v ON v.company = r.company AND v.x <> 0
  WHERE r.company = :session_company AND r.rno = :session_rno AND r.working = 1 AND NOT r.dont_send_order
  AND (SELECT offer_reports FROM session WHERE id = :session) > 1
  AND NOT EXISTS(SELECT 1 FROM offer f WHERE f.company = r.company AND f.rno = r.rno AND (f.answer IS NULL OR f.answer = 'pre'))
  AND NOT EXISTS(SELECT 1 FROM offer f WHERE f.tno = v.tno AND (f.answer IS NULL OR f.answer = 'pre' OR f.company = r.company AND f.rno = r.rno))
  AND SQRT(POWER((v.y - r.pos_y) * 0.111306481340166, 2) + POWER((v.x - r.pos_x) * COS(8.726638E-9 * (v.y + r.pos_y)) * 0.111306481340166, 2))
    <= r.alloc_distance
  ORDER BY POWER((v.y - r.pos_y) * 0.111306481340166, 2) + POWER((v.x - r.pos_x) * COS(8.726638E-9 * (v.y + r.pos_y)) * 0.111306481340166, 2),
    v.tno LIMIT 1;
INSERT INTO push_queue(session, code, arg) SELECT CAST(:session AS INT), 70001, tno FROM offer WHERE company = :session_company
  AND rno = :session_rno AND offered_at = LOCALTIMESTAMP;
INSERT INTO push_queue(session, code, arg) SELECT s.id, 105, 0 FROM session s JOIN company c ON c.company = s.company AND c.order_list
  WHERE s.id = :session AND s.offer_reports > 1 AND s.offer_list IS DISTINCT FROM (SELECT COALESCE(LISTAGG(CAST(tno AS VARCHAR), ',')
  WITHIN GROUP (ORDER BY tno), '') FROM open_order WHERE company = s.company);
UPDATE session s SET offer_list = (SELECT COALESCE(LISTAGG(CAST(tno AS VARCHAR), ',') WITHIN GROUP (ORDER BY tno), '')
  FROM open_order WHERE company = s.company) WHERE id = :session AND offer_reports > 1;
INSERT INTO push_queue(session, code, arg) SELECT CAST(:session AS INT), 20011, n.id FROM slot_notice n WHERE n.company = :session_company
  AND (SELECT offer_reports FROM session WHERE id = :session) > 1
  AND NOT EXISTS(SELECT 1 FROM slot_notice_answer a WHERE a.notice_id = n.id AND a.company = n.company AND a.rno = :session_rno)
  AND NOT EXISTS(SELECT 1 FROM slot_notice_shown s WHERE s.notice_id = n.id AND s.session = :session)
  AND NOT EXISTS(SELECT 1 FROM slot_notice_shown s WHERE s.session = :session AND NOT EXISTS(SELECT 1 FROM slot_notice_answer a
    WHERE a.notice_id = s.notice_id AND a.company = :session_company AND a.rno = :session_rno)) ORDER BY n.id LIMIT 1;
MERGE INTO slot_notice_shown KEY(notice_id, session) SELECT arg, session FROM push_queue WHERE session = :session AND code = 20011;
INSERT INTO push_queue(session, code, arg) SELECT CAST(:session AS INT), 70002, m.id FROM slot_message m WHERE m.company = :session_company
  AND (SELECT offer_reports FROM session WHERE id = :session) > 1
  AND m.rno = :session_rno AND m.acked_at IS NULL AND m.shown_session IS DISTINCT FROM :session
  AND NOT EXISTS(SELECT 1 FROM slot_message w WHERE w.company = m.company AND w.rno = m.rno AND w.acked_at IS NULL
    AND w.shown_session = :session AND w.shown_at > DATEADD(SECOND, -w.duration_sec, LOCALTIMESTAMP)) ORDER BY m.id LIMIT 1;
UPDATE slot_message SET shown_session = :session, shown_at = LOCALTIMESTAMP
  WHERE id IN (SELECT arg FROM push_queue WHERE session = :session AND code = 70002);
SELECT CAST(COUNT(*) AS INT) AS "INT" FROM offer WHERE company = :session_company AND rno = :session_rno AND offered_at = LOCALTIMESTAMP;

-- @push70001
SELECT o.tno AS nTNo, o.start_name AS strStart, o.dest_name AS strDest, o.via1 AS strVia1, o.via2 AS strVia2, o.via3 AS strVia3,
  CAST((SELECT COUNT(*) FROM offer f WHERE f.tno = o.tno AND (f.answer IS NULL OR f.answer = 'pre')) AS INT) AS nNowWatch,
  o.test_order AS bTestOrder, o.corp AS bCorp, o.car_stick NOT IN ('', '0', '오토바이') AS bCarStick, o.tran AS bTran,
  v.x AS nPosX, v.y AS nPosY, o.distance AS nDistance, o.charge AS nCharge, o.pay_type AS nPayType,
  o.after_pay_type AS nAfterPayType, o.start_poi AS strStartPoi, o.dest_poi AS strDestPoi
  FROM orders o JOIN open_order v ON v.tno = o.tno WHERE o.tno = :arg;

-- @acceptOrder
UPDATE offer SET answer = 'expired', answered_at = LOCALTIMESTAMP WHERE (answer IS NULL OR answer = 'pre') AND expires_at <= LOCALTIMESTAMP;
UPDATE offer f SET answer = CASE WHEN :bPreAllocate = 1 THEN 'pre' ELSE 'accepted' END, answered_at = LOCALTIMESTAMP,
  expires_at = CASE WHEN :bPreAllocate = 1 THEN DATEADD(SECOND, (SELECT offer_sec FROM company c WHERE c.company = f.company),
  LOCALTIMESTAMP) ELSE expires_at END
  WHERE tno = :tNo AND company = :session_company AND rno = :session_rno AND (answer IS NULL OR answer = 'pre')
  AND tno IN (SELECT tno FROM open_order);
UPDATE orders SET rno = :session_rno, alloc_at = LOCALTIMESTAMP WHERE tno = :tNo AND company = :session_company AND rno IS NULL
  AND EXISTS(SELECT 1 FROM offer f WHERE f.tno = :tNo AND f.company = :session_company AND f.rno = :session_rno
  AND f.answer = 'accepted' AND f.answered_at = LOCALTIMESTAMP);
INSERT INTO push_queue(session, code, arg) SELECT CAST(:session AS INT), 10005, CAST(:tNo AS INT) WHERE :bPreAllocate = 0;
SELECT CASE WHEN EXISTS(SELECT 1 FROM offer WHERE tno = :tNo AND company = :session_company AND rno = :session_rno
  AND answered_at = LOCALTIMESTAMP AND answer IN ('pre', 'accepted')) THEN ''
  ELSE '이미 배차되었거나 응답 시간이 지난 오더입니다.' END AS "STRING";

-- @refuseOrder
UPDATE offer SET answer = 'refused', answered_at = LOCALTIMESTAMP WHERE tno = :tNo AND company = :session_company
  AND rno = :session_rno AND (answer IS NULL OR answer = 'pre');
SELECT CAST(COUNT(*) AS INT) AS "INT" FROM offer WHERE tno = :tNo AND company = :session_company AND rno = :session_rno
  AND answer = 'refused' AND answered_at = LOCALTIMESTAMP;

-- @allocateOrder
UPDATE offer SET answer = 'expired', answered_at = LOCALTIMESTAMP WHERE (answer IS NULL OR answer = 'pre') AND expires_at <= LOCALTIMESTAMP;
UPDATE orders o SET rno = :session_rno, alloc_at = LOCALTIMESTAMP, pre_alloc = (:bPreAllocate = 1)
  WHERE tno = :tNo AND company = :session_company AND tno IN (SELECT tno FROM open_order)
  AND NOT EXISTS(SELECT 1 FROM offer f WHERE f.tno = o.tno AND (f.answer IS NULL OR f.answer = 'pre')
  AND NOT (f.company = :session_company AND f.rno = :session_rno));
UPDATE offer SET answer = 'accepted', answered_at = LOCALTIMESTAMP WHERE tno = :tNo AND company = :session_company
  AND rno = :session_rno AND (answer IS NULL OR answer = 'pre')
  AND EXISTS(SELECT 1 FROM orders o WHERE o.tno = :tNo AND o.rno = :session_rno AND o.alloc_at = LOCALTIMESTAMP);
INSERT INTO push_queue(session, code, arg) VALUES(:session, 20014, :tNo);
INSERT INTO push_queue(session, code, arg) SELECT CAST(:session AS INT), 10005, tno FROM orders WHERE tno = :tNo
  AND company = :session_company AND rno = :session_rno AND alloc_at = LOCALTIMESTAMP;
SELECT CAST(COUNT(*) AS INT) AS "INT" FROM orders WHERE tno = :tNo AND company = :session_company AND rno = :session_rno
  AND alloc_at = LOCALTIMESTAMP;

-- @push20014
SELECT CAST(:arg AS INT) AS nTNo, EXISTS(SELECT 1 FROM orders WHERE tno = :arg AND company = :session_company
  AND rno = :session_rno) AS bPreAllocate;

-- @push10005
SELECT CAST((SELECT COUNT(*) FROM orders WHERE tno = :arg AND company = :session_company AND rno = :session_rno AND personal
  AND state <> 35) AS INT) AS nAlloc11Count,
  CAST((SELECT COUNT(*) FROM orders WHERE company = :session_company AND rno = :session_rno AND state <> 35
  AND (reserved_for IS NULL OR CAST(reserved_for AS DATE) <= CURRENT_DATE)) AS INT) AS nAllocCount,
  CAST((SELECT COUNT(*) FROM orders WHERE company = :session_company AND rno = :session_rno AND state = 35
  AND CAST(done_at AS DATE) = CURRENT_DATE) AS INT) AS nCompleteCount,
  COALESCE((SELECT tno FROM orders WHERE tno = :arg AND company = :session_company AND rno = :session_rno AND state <> 35),
  (SELECT tno FROM orders WHERE company = :session_company AND rno = :session_rno AND state <> 35
  AND (reserved_for IS NULL OR CAST(reserved_for AS DATE) <= CURRENT_DATE) ORDER BY alloc_at DESC NULLS LAST, tno DESC LIMIT 1), 0)
  AS nTNo;

-- @selectPersonalOrder
SELECT start_name AS Start, dest_name AS Dest, tno AS TNo FROM orders WHERE company = :session_company AND rno = :session_rno
  AND personal AND state <> 35 ORDER BY personal_told DESC, COALESCE(alloc_at, created_at) DESC, tno DESC LIMIT 1;

-- @push105
-- list CDATA
SELECT o.tno AS TNo, o.start_name AS Start, o.dest_name AS Dest, o.charge AS Charge, v.x AS PosX, v.y AS PosY, o.state AS State,
  CASE WHEN o.corp THEN 1 ELSE 0 END AS Corp, CASE WHEN o.car_stick IN ('', '0', '오토바이') THEN 0 ELSE 1 END AS CarStick,
  CASE WHEN o.tran THEN 1 ELSE 0 END AS Tran, o.pay_type AS PayType, o.after_pay_type AS AfterPayType, o.via1 AS Via1,
  o.via2 AS Via2, o.via3 AS Via3, o.distance AS Distance, (SELECT COUNT(*) FROM offer f WHERE f.tno = o.tno) AS RecvNumber,
  CASE WHEN o.test_order THEN 1 ELSE 0 END AS TestOrder, 0 AS Deleted
  FROM open_order v JOIN orders o ON o.tno = v.tno JOIN rider r ON r.company = v.company AND r.rno = :session_rno
  WHERE v.company = :session_company ORDER BY v.x = 0, POWER((v.y - r.pos_y) * 0.111306481340166, 2)
  + POWER((v.x - r.pos_x) * COS(8.726638E-9 * (v.y + r.pos_y)) * 0.111306481340166, 2), v.tno;

-- @push20011
-- map Notice
SELECT 2 AS nSlot, title AS strTitle, text AS strText, choice1 AS strChoice1, choice2 AS strChoice2, choice3 AS strChoice3,
  choice4 AS strChoice4, id AS nID, FORMATDATETIME(created_at, 'yyyy-MM-dd HH:mm') AS dtLog, type AS nType, has_etc AS bHasEtc
  FROM slot_notice WHERE id = :arg;

-- @answerNotice
MERGE INTO slot_notice_answer KEY(notice_id, company, rno) SELECT id, company, CAST(:session_rno AS INT), CAST(:pollAnswer AS INT),
  COALESCE(CAST(:etc AS VARCHAR), ''), LOCALTIMESTAMP FROM slot_notice WHERE id = :noticeId AND company = :session_company;
INSERT INTO push_queue(session, code, arg) SELECT CAST(:session AS INT), 20011, n.id FROM slot_notice n WHERE n.company = :session_company
  AND NOT EXISTS(SELECT 1 FROM slot_notice_answer a WHERE a.notice_id = n.id AND a.company = n.company AND a.rno = :session_rno)
  AND NOT EXISTS(SELECT 1 FROM slot_notice_shown s WHERE s.notice_id = n.id AND s.session = :session)
  AND NOT EXISTS(SELECT 1 FROM slot_notice_shown s WHERE s.session = :session AND NOT EXISTS(SELECT 1 FROM slot_notice_answer a
    WHERE a.notice_id = s.notice_id AND a.company = :session_company AND a.rno = :session_rno)) ORDER BY n.id LIMIT 1;
MERGE INTO slot_notice_shown KEY(notice_id, session) SELECT arg, session FROM push_queue WHERE session = :session AND code = 20011;
SELECT CAST(COUNT(*) AS INT) AS "INT" FROM slot_notice_answer WHERE notice_id = :noticeId AND company = :session_company
  AND rno = :session_rno AND at = LOCALTIMESTAMP;

-- @push70002
SELECT text AS strMsg, COALESCE(tno, -1) AS orderNumber, action AS nServerNotice, duration_sec AS nDurationSec,
  sub_text AS strSubMsg FROM slot_message WHERE id = :arg;

-- @ackMessage
UPDATE slot_message SET acked_at = LOCALTIMESTAMP WHERE company = :session_company AND rno = :session_rno AND acked_at IS NULL
  AND shown_session = :session AND COALESCE(tno, -1) = :tNo;
INSERT INTO push_queue(session, code, arg) SELECT CAST(:session AS INT), 70002, m.id FROM slot_message m WHERE m.company = :session_company
  AND m.rno = :session_rno AND m.acked_at IS NULL AND m.shown_session IS DISTINCT FROM :session
  AND NOT EXISTS(SELECT 1 FROM slot_message w WHERE w.company = m.company AND w.rno = m.rno AND w.acked_at IS NULL
    AND w.shown_session = :session AND w.shown_at > DATEADD(SECOND, -w.duration_sec, LOCALTIMESTAMP)) ORDER BY m.id LIMIT 1;
UPDATE slot_message SET shown_session = :session, shown_at = LOCALTIMESTAMP
  WHERE id IN (SELECT arg FROM push_queue WHERE session = :session AND code = 70002);
SELECT CAST(COUNT(*) AS INT) AS "INT" FROM slot_message WHERE company = :session_company AND rno = :session_rno
  AND acked_at = LOCALTIMESTAMP;

-- @checkPopupNotice
SELECT COALESCE((SELECT text FROM popup_notice p WHERE company = :session_company AND active AND NOT EXISTS(SELECT 1 FROM popup_seen s
  WHERE s.popup_id = p.id AND s.company = p.company AND s.rno = :session_rno) ORDER BY id DESC LIMIT 1), '') AS "STRING";
MERGE INTO popup_seen KEY(popup_id, company, rno) SELECT id, company, CAST(:session_rno AS INT) FROM popup_notice WHERE company = :session_company
  AND active;
