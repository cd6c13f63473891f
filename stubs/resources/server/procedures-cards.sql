-- Procedures of the replacement server (stand-in for the app's server, not served): the cards area, shuttle boarding
-- cards (NFC) with the SMS check of another rider's phone, NFC boarding, and the rider photo-studio reservation.
-- A card is 8 hex characters (NfcHelper). Answers that decide whether the store changes are worked out first in
-- cards_reply, then the change is made only when the answer is "".

-- @getAccountCache
SELECT CAST(EXTRACT(EPOCH FROM registered_at) * 1000 AS BIGINT) AS sRegister, nick AS sNickName, company AS nCompany,
  rno AS nRNo FROM rider_card WHERE company = :session_company AND rno = :session_rno;

-- @checkRfidCard
SELECT CASE WHEN NOT REGEXP_LIKE(COALESCE(:card, ''), '^[0-9A-F]{8}$') THEN '카드를 읽지 못했습니다. 카드를 다시 대주세요.'
  WHEN EXISTS(SELECT 1 FROM rider_card WHERE card = :card) THEN '이미 등록된 카드입니다.'
  WHEN EXISTS(SELECT 1 FROM rider_card WHERE company = :session_company AND rno = :session_rno)
    THEN '등록하신 카드가 있습니다. 카드를 삭제한 뒤 등록해 주세요.'
  ELSE '' END AS "STRING";

-- @insertRfidCard
MERGE INTO cards_reply KEY(session) VALUES(:session, CASE
  WHEN NOT REGEXP_LIKE(COALESCE(:card, ''), '^[0-9A-F]{8}$') THEN '카드번호가 유효하지 않습니다.'
  WHEN TRIM(COALESCE(:nick, '')) = '' THEN '카드 별명을 입력해 주세요.'
  WHEN EXISTS(SELECT 1 FROM rider_card WHERE card = :card) THEN '이미 등록된 카드입니다.'
  WHEN EXISTS(SELECT 1 FROM rider_card WHERE company = :session_company AND rno = :session_rno)
    THEN '등록하신 카드가 있습니다. 카드를 삭제한 뒤 등록해 주세요.'
  ELSE '' END);
INSERT INTO rider_card(card, company, rno, nick, by_company, by_rno) SELECT :card, :session_company, :session_rno, TRIM(:nick),
  :session_company, :session_rno FROM cards_reply WHERE session = :session AND msg = '';
SELECT msg AS "STRING" FROM cards_reply WHERE session = :session;

-- @deleteRfidCard
SELECT 1 / COUNT(*) AS "INT" FROM rider_card WHERE company = :nCompany AND rno = :nRNo AND company = :session_company
  AND rno = :session_rno;
DELETE FROM rider_card WHERE company = :nCompany AND rno = :nRNo AND company = :session_company AND rno = :session_rno;

-- @sendSmsForOtherRider
MERGE INTO cards_reply KEY(session) VALUES(:session, CASE
  WHEN REPLACE(COALESCE(:phone, ''), '-', '') = :session_phone THEN '본인 전화번호입니다. 다른 기사님의 전화번호를 입력해 주세요.'
  WHEN (SELECT COUNT(*) FROM rider WHERE phone = REPLACE(:phone, '-', '') AND company = :session_company) = 0
    THEN '같은 회사에 등록된 기사의 전화번호가 아닙니다.'
  WHEN (SELECT COUNT(*) FROM rider WHERE phone = REPLACE(:phone, '-', '') AND company = :session_company) > 1
    THEN '이 전화번호로 등록된 기사가 여럿이라 인증할 수 없습니다.'
  ELSE '' END);
SELECT send_sms(phone, CONCAT('[인증번호] ', code)) FROM FINAL TABLE (INSERT INTO card_auth(by_company, by_rno, phone, company,
  rno, code) SELECT :session_company, :session_rno, phone, company, rno,
  LPAD(CAST(CAST(RAND() * 1000000 AS INT) AS VARCHAR), 6, '0') FROM rider WHERE phone = REPLACE(:phone, '-', '')
  AND company = :session_company AND (SELECT msg FROM cards_reply WHERE session = :session) = '');
SELECT q.msg AS sErrorMent, COALESCE(a.id, 0) AS nID,
  COALESCE(CONCAT(r.name, ' 기사님(', r.login_id, ')의 휴대폰으로 인증번호를 보냈습니다.'), '') AS sRiderInfo
  FROM cards_reply q LEFT JOIN card_auth a ON q.msg = '' AND a.id = (SELECT MAX(id) FROM card_auth
  WHERE by_company = :session_company AND by_rno = :session_rno) LEFT JOIN rider r ON r.company = a.company AND r.rno = a.rno
  WHERE q.session = :session;

-- @updateSmsForOtherRider
UPDATE card_auth SET verified = TRUE WHERE id = :smsAuthId AND phone = REPLACE(:phone, '-', '') AND code = :code
  AND by_company = :session_company AND by_rno = :session_rno AND NOT used AND sent_at > DATEADD(SECOND, -180, CURRENT_TIMESTAMP);
SELECT CASE WHEN EXISTS(SELECT 1 FROM card_auth WHERE id = :smsAuthId AND verified AND NOT used AND by_company = :session_company
  AND by_rno = :session_rno) THEN '' ELSE '인증번호가 맞지 않거나 입력 시간이 지났습니다.' END AS "STRING";

-- @checkRfidCardOtherRider
SELECT CASE WHEN NOT REGEXP_LIKE(COALESCE(:card, ''), '^[0-9A-F]{8}$') THEN '카드를 읽지 못했습니다. 카드를 다시 대주세요.'
  WHEN a.id IS NULL THEN '문자 인증번호가 유효하지 않습니다. 재인증 해주세요.'
  WHEN EXISTS(SELECT 1 FROM rider_card WHERE card = :card) THEN '이미 등록된 카드입니다.'
  WHEN EXISTS(SELECT 1 FROM rider_card c WHERE c.company = a.company AND c.rno = a.rno)
    THEN '인증하신 기사님은 등록된 카드가 있습니다.'
  ELSE '' END AS "STRING" FROM (SELECT 1) LEFT JOIN card_auth a ON a.id = :smsAuthId AND a.verified AND NOT a.used
  AND a.by_company = :session_company AND a.by_rno = :session_rno;

-- @insertRfidCardOtherRider
MERGE INTO cards_reply KEY(session) SELECT :session, CASE
  WHEN NOT REGEXP_LIKE(COALESCE(:card, ''), '^[0-9A-F]{8}$') THEN '카드번호가 유효하지 않습니다.'
  WHEN TRIM(COALESCE(:nick, '')) = '' THEN '카드 별명을 입력해 주세요.'
  WHEN a.id IS NULL THEN '문자 인증번호가 유효하지 않습니다. 재인증 해주세요.'
  WHEN EXISTS(SELECT 1 FROM rider_card WHERE card = :card) THEN '이미 등록된 카드입니다.'
  WHEN EXISTS(SELECT 1 FROM rider_card c WHERE c.company = a.company AND c.rno = a.rno)
    THEN '인증하신 기사님은 등록된 카드가 있습니다.'
  ELSE '' END FROM (SELECT 1) LEFT JOIN card_auth a ON a.id = :smsAuthId AND a.verified AND NOT a.used
  AND a.by_company = :session_company AND a.by_rno = :session_rno;
INSERT INTO rider_card(card, company, rno, nick, by_company, by_rno) SELECT :card, company, rno, TRIM(:nick), by_company, by_rno
  FROM card_auth WHERE id = :smsAuthId AND (SELECT msg FROM cards_reply WHERE session = :session) = '';
UPDATE card_auth SET used = TRUE WHERE id = :smsAuthId AND (SELECT msg FROM cards_reply WHERE session = :session) = '';
SELECT msg AS "STRING" FROM cards_reply WHERE session = :session;

-- @useRiderCard
UPDATE rider SET use_card = :used WHERE company = :session_company AND rno = :session_rno;
SELECT use_card AS "INT" FROM rider WHERE company = :session_company AND rno = :session_rno;

-- @boardShuttle
INSERT INTO boarding(company, rno, card, holder_company, holder_rno, code, msg) SELECT r.company, r.rno, :cardNumber, c.company,
  c.rno, CASE WHEN r.use_card = 0 THEN 30 WHEN c.card IS NULL THEN 20
    WHEN c.company <> r.company OR c.rno <> r.rno THEN 20 ELSE 0 END,
  CASE WHEN c.card IS NOT NULL AND (c.company <> r.company OR c.rno <> r.rno)
    THEN CONCAT('다른 기사님의 카드입니다. (', c.nick, ') 본인 카드를 대주세요.') ELSE '' END
  FROM rider r LEFT JOIN rider_card c ON c.card = :cardNumber WHERE r.company = :session_company AND r.rno = :session_rno;
INSERT INTO push_queue(session, code, arg) SELECT :session, code, id FROM boarding WHERE code <> 0
  AND id = (SELECT MAX(id) FROM boarding WHERE company = :session_company AND rno = :session_rno);
SELECT CASE code WHEN 0 THEN 1 ELSE 0 END AS "INT" FROM boarding
  WHERE id = (SELECT MAX(id) FROM boarding WHERE company = :session_company AND rno = :session_rno);

-- @push20
SELECT 1 AS ok FROM boarding WHERE id = :arg;

-- @push30
SELECT 1 AS ok FROM boarding WHERE id = :arg;

-- @push900
SELECT 100 AS "INT", msg AS "STRING" FROM boarding WHERE id = :arg;
-- map CDATA
SELECT card AS cardNumber, FORMATDATETIME(at, 'yyyy-MM-dd HH:mm:ss') AS dtBoard FROM boarding WHERE id = :arg;

-- @selectPhotoStudios
SELECT id AS nPhotoStudio, name AS sName, tel AS sTel, location AS sLocation, pos_x AS nPosX, pos_y AS nPosY,
  start_hour AS nStartTime, end_hour AS nEndTime FROM photo_studio ORDER BY id;

-- @isPictureReserved
SELECT CASE WHEN EXISTS(SELECT 1 FROM photo_reservation WHERE company = :session_company AND rno = :session_rno
  AND NOT cancelled AND at >= CURRENT_DATE) THEN 1 ELSE 0 END AS "INT";

-- @selectPhotoInfo
SELECT r.id AS nId, r.studio AS nPhotoStudioId, CONCAT(FORMATDATETIME(r.at, 'yyyy년 M월 d일 H시'), ' ', s.name) AS sOutput,
  r.picture AS sPicture, TRUE AS bReservation, FORMATDATETIME(r.at, 'yyyyMMdd HHmmss') AS sDate
  FROM photo_reservation r JOIN photo_studio s ON s.id = r.studio WHERE r.company = :session_company
  AND r.rno = :session_rno AND NOT r.cancelled AND r.at >= CURRENT_DATE ORDER BY r.id DESC LIMIT 1;

-- @selectPhotoAll
SELECT FORMATDATETIME(d, 'yyyyMMdd') AS "Date", COUNT(*) AS "Count" FROM (SELECT CAST(r.at AS DATE) AS d
  FROM photo_reservation r JOIN photo_period p ON CAST(r.at AS DATE) BETWEEN p.first_day AND p.last_day WHERE NOT r.cancelled
  AND p.id = (SELECT id FROM photo_period WHERE last_day >= CAST(:date AS DATE) ORDER BY first_day LIMIT 1)) GROUP BY d ORDER BY d;
-- parent
SELECT FORMATDATETIME(first_day, 'yyyyMMdd'), FORMATDATETIME(last_day, 'yyyyMMdd'), start_hour, end_hour, per_hour
  FROM photo_period WHERE last_day >= CAST(:date AS DATE) ORDER BY first_day LIMIT 1;

-- @selectPhotoAllByRider
SELECT FORMATDATETIME(d, 'yyyyMMdd') AS "Date", COUNT(*) AS "Count" FROM (SELECT CAST(r.at AS DATE) AS d
  FROM photo_reservation r JOIN photo_period p ON CAST(r.at AS DATE) BETWEEN p.first_day AND p.last_day WHERE NOT r.cancelled
  AND r.studio = :studioId AND p.id = (SELECT id FROM photo_period WHERE last_day >= CAST(:date AS DATE) ORDER BY first_day
  LIMIT 1)) GROUP BY d ORDER BY d;
-- parent
SELECT FORMATDATETIME(first_day, 'yyyyMMdd'), FORMATDATETIME(last_day, 'yyyyMMdd'), start_hour, end_hour, per_hour
  FROM photo_period WHERE last_day >= CAST(:date AS DATE) ORDER BY first_day LIMIT 1;

-- @selectUnavailableDates
SELECT FORMATDATETIME(closed_on, 'yyyyMMdd') AS "Date" FROM photo_closed WHERE studio = :studioId ORDER BY closed_on;

-- @selectPictureDates
SELECT h AS nTime, COUNT(*) AS nCount FROM (SELECT EXTRACT(HOUR FROM at) AS h FROM photo_reservation WHERE NOT cancelled
  AND studio = :studioId AND CAST(at AS DATE) = CAST(:date AS DATE)) GROUP BY h ORDER BY h;

-- @pictureReserve
MERGE INTO photo_request KEY(session) VALUES(:session, :studioId, CAST(PARSEDATETIME(:date, 'yyyyMMdd H:mm:ss') AS TIMESTAMP), 0);
MERGE INTO cards_reply KEY(session) SELECT :session, CASE
  WHEN EXISTS(SELECT 1 FROM photo_reservation WHERE company = :session_company AND rno = :session_rno AND NOT cancelled
    AND at >= CURRENT_DATE) THEN '이미 예약하신 촬영이 있습니다. 예약을 변경해 주세요.'
  ELSE msg END FROM photo_request_check WHERE session = :session;
INSERT INTO photo_reservation(company, rno, studio, at) SELECT :session_company, :session_rno, studio, at FROM photo_request
  WHERE session = :session AND (SELECT msg FROM cards_reply WHERE session = :session) = '';
SELECT msg AS "STRING" FROM cards_reply WHERE session = :session;

-- @updatePictureReserve
MERGE INTO photo_request KEY(session) VALUES(:session, :studioId, CAST(PARSEDATETIME(:date, 'yyyyMMdd H:mm:ss') AS TIMESTAMP),
  :reservationId);
MERGE INTO cards_reply KEY(session) SELECT :session, CASE
  WHEN NOT EXISTS(SELECT 1 FROM photo_reservation WHERE id = :reservationId AND company = :session_company
    AND rno = :session_rno AND NOT cancelled) THEN '예약이 취소 상태입니다. 다시 예약을 해주세요'
  ELSE msg END FROM photo_request_check WHERE session = :session;
UPDATE photo_reservation SET (studio, at) = (SELECT studio, at FROM photo_request WHERE session = :session)
  WHERE id = :reservationId AND (SELECT msg FROM cards_reply WHERE session = :session) = '';
SELECT msg AS "STRING" FROM cards_reply WHERE session = :session;

-- @cancelPictureReserve
MERGE INTO cards_reply KEY(session) VALUES(:session, CASE WHEN EXISTS(SELECT 1 FROM photo_reservation
  WHERE id = :reservationId AND company = :session_company AND rno = :session_rno AND NOT cancelled)
  THEN '촬영 예약이 취소되었습니다.' ELSE '예약이 취소 상태입니다. 다시 예약을 해주세요' END);
UPDATE photo_reservation SET cancelled = TRUE WHERE id = :reservationId AND company = :session_company AND rno = :session_rno;
SELECT msg AS "STRING" FROM cards_reply WHERE session = :session;
