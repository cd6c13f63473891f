-- Store of the replacement server (stand-in for the app's server, not served): the offers area's tables.
-- Who was offered which order and when: answer NULL while open, then 'pre' (pre-accepted, held until expires_at
-- again), 'accepted', 'refused' or 'expired'. A rider gets an order offered once.
CREATE TABLE offer(id INT AUTO_INCREMENT PRIMARY KEY, tno INT, company INT, rno INT, offered_at TIMESTAMP,
  expires_at TIMESTAMP, answer VARCHAR, answered_at TIMESTAMP);
-- Seconds a rider has to answer an offer (and again after a pre-accept).
ALTER TABLE company ADD COLUMN offer_sec INT DEFAULT 15;
-- The open-order list (push 105) last sent on this connection (its order numbers), and the count of location reports
-- on it: the first comes with the login, before the main screen is up to show what it would bring.
ALTER TABLE session ADD COLUMN offer_list VARCHAR;
ALTER TABLE session ADD COLUMN offer_reports INT DEFAULT 0;
-- A personal (direct) order whose rider has been told (push 10005).
ALTER TABLE orders ADD COLUMN personal_told BOOLEAN DEFAULT FALSE;
-- Orders waiting for a rider, with the start in WGS84 µdeg as the phone reports its own position (the store keeps
-- Bessel µdeg; in Korea the datum shift is about -2120 µdeg east, +2800 µdeg north); 0 = no position.
CREATE VIEW open_order AS SELECT tno, company, CASE WHEN start_x = 0 THEN 0 ELSE start_x - 2120 END AS x,
  CASE WHEN start_y = 0 THEN 0 ELSE start_y + 2800 END AS y FROM orders
  WHERE rno IS NULL AND state = 0 AND NOT personal AND (reserved_for IS NULL OR reserved_for <= LOCALTIMESTAMP);
-- Notices and polls shown in a main-screen slot (type > 0 = poll with choices 1-4 and, with has_etc, own text),
-- the riders' answers (0-4; 0 also = a plain notice read) and the connections each was shown on.
CREATE TABLE slot_notice(id INT AUTO_INCREMENT PRIMARY KEY, company INT, title VARCHAR, text VARCHAR, type INT DEFAULT 0,
  choice1 VARCHAR DEFAULT '', choice2 VARCHAR DEFAULT '', choice3 VARCHAR DEFAULT '', choice4 VARCHAR DEFAULT '',
  has_etc BOOLEAN DEFAULT FALSE, created_at TIMESTAMP DEFAULT LOCALTIMESTAMP);
CREATE TABLE slot_notice_answer(notice_id INT, company INT, rno INT, answer INT, etc VARCHAR, at TIMESTAMP,
  PRIMARY KEY(notice_id, company, rno));
CREATE TABLE slot_notice_shown(notice_id INT, session INT, PRIMARY KEY(notice_id, session));
-- Messages from the office to a rider, shown in a slot: action 1 = turn receiving orders on, 3 = check in,
-- 5 = keep the panel, 0 = plain; tno NULL = about no order. Shown once per connection until acknowledged.
CREATE TABLE slot_message(id INT AUTO_INCREMENT PRIMARY KEY, company INT, rno INT, text VARCHAR, sub_text VARCHAR DEFAULT '',
  tno INT, action INT DEFAULT 0, duration_sec INT DEFAULT 60, shown_session INT, shown_at TIMESTAMP, acked_at TIMESTAMP);
-- The capital-mode start popup of a company (checkPopupNotice; OK opens the shuttle card register), seen once per rider.
CREATE TABLE popup_notice(id INT AUTO_INCREMENT PRIMARY KEY, company INT, text VARCHAR, active BOOLEAN DEFAULT TRUE);
CREATE TABLE popup_seen(popup_id INT, company INT, rno INT, PRIMARY KEY(popup_id, company, rno));
