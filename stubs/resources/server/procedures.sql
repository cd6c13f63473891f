-- Procedures of the replacement server (stand-in for the app's server, not served). "-- @name" opens a block;
-- statements end with ";" at a line end; :name binds a request parameter (see stubs/server/CONTRACT.md).

-- @start
UPDATE config SET v = :tmap_key WHERE k = 'tmap_key' AND :tmap_key IS NOT NULL;
MERGE INTO config KEY(k) VALUES('base_url', :base_url);

-- @connect
INSERT INTO session(id) VALUES(:session);

-- @disconnect
DELETE FROM session WHERE id = :session;
DELETE FROM push_queue WHERE session = :session;

-- @pushes
SELECT session, code, arg FROM push_queue ORDER BY id;
DELETE FROM push_queue;

-- @login
INSERT INTO push_queue(session, code) SELECT id, 0 FROM session WHERE phone = :phone AND phone <> '' AND id <> :session;
DELETE FROM session WHERE phone = :phone AND phone <> '' AND id <> :session;
UPDATE session SET phone = :phone, device = :device, app_version = :version WHERE id = :session;
UPDATE session SET (company, rno) = (SELECT company, rno FROM rider WHERE phone = :phone AND :userId IN ('', login_id)
  AND (SELECT COUNT(*) FROM rider WHERE phone = :phone AND :userId IN ('', login_id)) = 1
  AND EXISTS(SELECT 1 FROM device d WHERE d.phone = :phone AND d.device = :device)) WHERE id = :session;
UPDATE session SET login_msg = CASE WHEN company IS NOT NULL THEN ''
  WHEN :phone = '' THEN 'USIM을 확인하세요'
  WHEN :phone NOT IN (SELECT phone FROM rider) THEN '등록된 기사가 없는 전화번호입니다.'
  WHEN NOT EXISTS(SELECT 1 FROM device d WHERE d.phone = :phone AND d.device = :device)
    THEN '인증된 기기가 아니거나 인증이 변경되었습니다. 인증 후에 로그인 바랍니다.'
  WHEN :userId = '' THEN '' ELSE CONCAT('이 전화번호에 없는 기사 아이디입니다. (', :userId, ')') END WHERE id = :session;
UPDATE session SET login_code = CASE WHEN company IS NOT NULL THEN 65000 WHEN login_msg = '' THEN 101 ELSE 100 END
  WHERE id = :session;
UPDATE rider SET working = CASE WHEN CAST(first_login AS DATE) = CURRENT_DATE THEN working ELSE 0 END,
  first_login = CASE WHEN CAST(first_login AS DATE) = CURRENT_DATE THEN first_login ELSE CURRENT_TIMESTAMP END
  WHERE company = :session_company AND rno = :session_rno;
INSERT INTO push_queue(session, code) SELECT id, login_code FROM session WHERE id = :session;
SELECT * FROM rider_info WHERE LoginCompany = :session_company AND LoginRNo = :session_rno;

-- @push65000
SELECT r.working AS bWorking, FORMATDATETIME(r.first_login, 'yyyy-MM-dd HH:mm:ss') AS dtStartWorking,
  COALESCE(FORMATDATETIME(r.getoff_at, 'yyyy-MM-dd HH:mm:ss'), '') AS dtGetOffWorking, r.name AS strName,
  r.costume AS nCostumeStyle, r.call_type AS nCallType, c.work_report_charge AS nWorkReportCharge,
  r.dont_send_order AS bDontSendOrder, c.enable_upso_fee AS bEnableUpsoFee, c.enable_card AS bEnableCard,
  c.enable_tran AS bEnableTran, c.enable_stick AS bEnableStick, c.enable_after_pay AS bEnableAfterPay,
  c.allow_tran_order AS bAllowTranOrder
  FROM rider r JOIN company c ON c.company = r.company WHERE r.company = :session_company AND r.rno = :session_rno;

-- @push100
SELECT login_msg AS "STRING" FROM session WHERE id = :session;

-- @push101
-- list CDATA
SELECT login_id AS SelectUserID FROM rider WHERE phone = :session_phone ORDER BY login_id;

-- @sendUserSelect
INSERT INTO push_queue(session, code) VALUES(:session, 101);
SELECT COUNT(*) AS "INT" FROM rider WHERE phone = :session_phone;

-- @selectNotice
SELECT MAX(CASE no WHEN 1 THEN text END) AS strNotice1, MAX(CASE no WHEN 2 THEN text END) AS strNotice2,
  MAX(CASE no WHEN 3 THEN text END) AS strNotice3, MAX(CASE no WHEN 4 THEN text END) AS strNotice4 FROM consent;

-- @selectHelpInfo
SELECT send_sms(phone, CONCAT('[인증번호] ', code)) FROM FINAL TABLE (INSERT INTO sms_auth(phone, device, code)
  SELECT phone, device, LPAD(CAST(CAST(RAND() * 1000000 AS INT) AS VARCHAR), 6, '0') FROM session
  WHERE id = :session AND phone IN (SELECT phone FROM rider));
SELECT CASE WHEN phone IN (SELECT phone FROM rider) THEN '' ELSE CONCAT('등록된 기사가 없는 전화번호입니다. ', phone, '/', device) END
  AS "STRING", (SELECT MAX(id) FROM sms_auth a WHERE a.phone = s.phone) AS "INT" FROM session s WHERE id = :session;

-- @selectPhotoNotice
UPDATE sms_auth SET used = TRUE WHERE id = :smsAuthId AND code = :authNumber AND phone = :session_phone AND NOT used
  AND sent_at > DATEADD(SECOND, -180, CURRENT_TIMESTAMP);
MERGE INTO device KEY(phone) SELECT phone, device FROM sms_auth WHERE id = :smsAuthId AND used AND phone = :session_phone;
SELECT CASE WHEN EXISTS(SELECT 1 FROM device d JOIN session s ON d.phone = s.phone AND d.device = s.device WHERE s.id = :session)
  THEN '' ELSE '인증번호가 맞지 않거나 입력 시간이 지났습니다.' END AS "STRING";

-- @sendOrderOptions
UPDATE rider SET working = :working, costume = :dress, call_type = :callType, business = :business, card = :card,
  transfer = :transfer, stick = :stick, after_pay = :afterPay,
  getoff_at = CASE WHEN :working = 0 THEN CURRENT_TIMESTAMP ELSE getoff_at END
  WHERE company = :session_company AND rno = :session_rno;
SELECT working AS "INT" FROM rider WHERE company = :session_company AND rno = :session_rno;

-- @selectBbsUrl
SELECT '' AS sOTP, CONCAT(v, '/bbs') AS sExecuteInfo FROM config WHERE k = 'base_url';

-- @selectAnnouncement
SELECT CONCAT(c.v, '/announcement?id=', a.id) AS result1, a.link AS result2 FROM announcement a JOIN config c
  ON c.k = 'base_url' WHERE a.active ORDER BY a.id DESC LIMIT 1;

-- @selectDailyIncome
SELECT tno AS TNo, start_name AS Start, dest_name AS Dest, charge AS Charge, FORMATDATETIME(done_at, 'HH:mm') AS Time,
  fee AS Fee, via1 AS Via1, via2 AS Via2, via3 AS Via3 FROM orders WHERE company = :session_company AND rno = :session_rno
  AND state = 35 AND CAST(done_at AS DATE) = CAST(:date AS DATE) ORDER BY done_at;
-- parent
SELECT COUNT(*), COALESCE(SUM(charge), 0), COALESCE(SUM(fee), 0), (SELECT COALESCE(-SUM(amount), 0) FROM penalty p
  WHERE p.company = :session_company AND p.rno = :session_rno AND CAST(p.at AS DATE) = CAST(:date AS DATE)),
  (SELECT balance FROM deposit_balance WHERE company = :session_company AND rno = :session_rno) FROM orders
  WHERE company = :session_company AND rno = :session_rno AND state = 35 AND CAST(done_at AS DATE) = CAST(:date AS DATE);

-- @http_query
SELECT 200, JSON_OBJECT('columns': JSON_ARRAY(JSON_OBJECT('name': 'packagename'), JSON_OBJECT('name': 'versioncode')),
  'rows': COALESCE((SELECT JSON_ARRAYAGG(JSON_ARRAY(package, CAST(version_code AS VARCHAR))) FROM store_release
  WHERE LOWER(package) = LOWER(:packagename)), JSON '[]'));

-- @http_bbs
SELECT 200, CONCAT('<html><head><meta charset="utf-8"></head><body><h3>게시판</h3>', LISTAGG(CONCAT('<p><b>', title,
  '</b> ', FORMATDATETIME(at, 'yyyy-MM-dd'), '<br>', body, '</p>'), '') WITHIN GROUP (ORDER BY id DESC), '</body></html>')
  FROM bbs;

-- @http_announcement
SELECT 200, CONCAT('<html><head><meta charset="utf-8"></head><body>', html, '</body></html>') FROM announcement WHERE id = :id;

-- @http_usernotice
SELECT 200, REPLACE(REPLACE(REPLACE(html, '{companyName}', COALESCE(:companyName, '')), '{appName}',
  COALESCE(:appName, '')), '{email}', COALESCE(:email, '')) FROM page WHERE path = '/usernotice';

-- @http_tmap_auth_android
SELECT CASE WHEN v = :appKey THEN 200 ELSE 403 END, CASE WHEN v = :appKey THEN '{"result":"OK"}'
  ELSE '{"error":{"code":"INVALID_API_KEY","message":"등록되지 않은 appKey입니다."}}' END FROM config WHERE k = 'tmap_key';

-- @http_tmap_invokeStatistics
SELECT 200, CONCAT('<?xml version="1.0" encoding="UTF-8"?><response><result>',
  CASE WHEN v = :appKey THEN 'success' ELSE 'fail' END, '</result></response>') FROM config WHERE k = 'tmap_key';
