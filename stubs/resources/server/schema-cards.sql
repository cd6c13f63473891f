-- Store of the replacement server (stand-in for the app's server, not served): the cards area's tables, shuttle
-- boarding cards and the rider photo studios.
-- NFC shuttle boarding on (useRiderCard) for the rider.
ALTER TABLE rider ADD COLUMN use_card INT DEFAULT 0;
-- A shuttle boarding card (8 hex characters): one per rider; by_* = who registered it (another rider after an SMS check).
CREATE TABLE rider_card(card VARCHAR PRIMARY KEY, company INT, rno INT, nick VARCHAR,
  registered_at TIMESTAMP WITH TIME ZONE DEFAULT CURRENT_TIMESTAMP, by_company INT, by_rno INT, UNIQUE(company, rno));
-- The SMS check of another rider's phone (sendSmsForOtherRider): by_* asks for rider company/rno; used once verified.
CREATE TABLE card_auth(id INT AUTO_INCREMENT PRIMARY KEY, by_company INT, by_rno INT, phone VARCHAR, company INT, rno INT,
  code VARCHAR, sent_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, verified BOOLEAN DEFAULT FALSE, used BOOLEAN DEFAULT FALSE);
-- Each card held to a rider's phone (boardShuttle) and the answer: 0 boarded, 20 or 30 refused (msg: whose card it was).
CREATE TABLE boarding(id INT AUTO_INCREMENT PRIMARY KEY, company INT, rno INT, card VARCHAR, holder_company INT,
  holder_rno INT, code INT, msg VARCHAR, at TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- Photo studios: hours [start_hour, end_hour), positions WGS84 µdeg.
CREATE TABLE photo_studio(id INT PRIMARY KEY, name VARCHAR, tel VARCHAR, location VARCHAR, pos_x INT, pos_y INT,
  start_hour INT, end_hour INT);
-- The booking period: days, the hours shown, and how many riders one studio takes per hour.
CREATE TABLE photo_period(id INT AUTO_INCREMENT PRIMARY KEY, first_day DATE, last_day DATE, start_hour INT, end_hour INT,
  per_hour INT);
-- Days a studio does not take pictures.
CREATE TABLE photo_closed(studio INT, closed_on DATE, PRIMARY KEY(studio, closed_on));
CREATE TABLE photo_reservation(id INT AUTO_INCREMENT PRIMARY KEY, company INT, rno INT, studio INT, at TIMESTAMP,
  cancelled BOOLEAN DEFAULT FALSE, picture VARCHAR DEFAULT '');
-- The answer of the last card or photo request of a connection, worked out before the store changes.
CREATE TABLE cards_reply(session INT PRIMARY KEY, msg VARCHAR);
-- The slot a connection last asked to book (reservation: the one being changed, 0 for a new one), and why it can't
-- be had ('' = it can): the rules that booking and changing share.
CREATE TABLE photo_request(session INT PRIMARY KEY, studio INT, at TIMESTAMP, reservation INT);
CREATE VIEW photo_request_check AS SELECT r.session, CASE
  WHEN s.id IS NULL THEN '스튜디오를 선택해주세요.'
  WHEN p.id IS NULL THEN '예약 가능 날짜가 아닙니다!'
  WHEN r.at < CURRENT_TIMESTAMP THEN '지난 시간에는 예약을 할수 없습니다!'
  WHEN EXTRACT(HOUR FROM r.at) < s.start_hour OR EXTRACT(HOUR FROM r.at) >= s.end_hour THEN '스튜디오 촬영 시간이 아닙니다.'
  WHEN EXISTS(SELECT 1 FROM photo_closed WHERE studio = s.id AND closed_on = CAST(r.at AS DATE))
    THEN '해당 날짜는 스튜디오 촬영이 불가능 합니다. 다른 날짜를 선택하세요!'
  WHEN (SELECT COUNT(*) FROM photo_reservation WHERE studio = s.id AND at = r.at AND NOT cancelled AND id <> r.reservation)
    >= p.per_hour THEN '해당 시간은 예약이 꽉 차 있습니다. 다른 시간를 선택하세요!'
  ELSE '' END AS msg
  FROM photo_request r LEFT JOIN photo_studio s ON s.id = r.studio
  LEFT JOIN photo_period p ON CAST(r.at AS DATE) BETWEEN p.first_day AND p.last_day;
