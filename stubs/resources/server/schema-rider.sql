-- Store of the replacement server (stand-in for the app's server, not served): the rider area's tables.
-- A rider's deposit account, the money the company draws its fees from. The ledger holds what the rider pays in
-- (kind 'DEPOSIT') and the other entries in or out (kind 'ETC': insurance, supplies, a refund), signed: + in, - out.
-- The fees of completed orders (orders.fee) and the penalties (penalty.amount) are drawn from it as well;
-- rider.deposit is the balance before the first of these movements.
CREATE TABLE deposit_ledger(id INT AUTO_INCREMENT PRIMARY KEY, company INT, rno INT, at TIMESTAMP, kind VARCHAR,
  amount INT, note VARCHAR DEFAULT '');
-- Every movement of the account, signed; ord keeps movements of the same instant in a fixed order.
CREATE VIEW deposit_move AS
  SELECT company, rno, at, 0 AS ord, id AS seq, amount, kind, note FROM deposit_ledger
  UNION ALL SELECT company, rno, done_at, 1, tno, -fee, 'FEE', CONCAT('수수료 ', tno) FROM orders
    WHERE state = 35 AND fee <> 0 AND rno IS NOT NULL
  UNION ALL SELECT company, rno, at, 2, 0, -amount, 'PENALTY', note FROM penalty;
-- Each movement with the balance after it.
CREATE VIEW deposit_log AS SELECT m.*, r.deposit + SUM(m.amount) OVER (PARTITION BY m.company, m.rno
  ORDER BY m.at, m.ord, m.seq ROWS BETWEEN UNBOUNDED PRECEDING AND CURRENT ROW) AS balance
  FROM deposit_move m JOIN rider r ON r.company = m.company AND r.rno = m.rno;
-- The balance now.
CREATE VIEW deposit_balance AS SELECT r.company, r.rno, r.deposit + COALESCE((SELECT SUM(m.amount) FROM deposit_move m
  WHERE m.company = r.company AND m.rno = r.rno), 0) AS balance FROM rider r;
-- Notices by date: kind 'HELP' from the service (company NULL = every company), kind 'RIDER' from the rider's
-- company (rno NULL = every rider of it).
CREATE TABLE notice(id INT AUTO_INCREMENT PRIMARY KEY, kind VARCHAR, company INT, rno INT, title VARCHAR, body VARCHAR,
  at TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- The app's feedback; type as the feedback dialog has it: 1 good, 0 bad.
CREATE TABLE feedback(id INT AUTO_INCREMENT PRIMARY KEY, company INT, rno INT, type INT, text VARCHAR,
  at TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- What "my info" shows beyond the rider row: the SSN is kept masked; banks by their short names; photo a JPEG.
CREATE TABLE rider_profile(company INT, rno INT, ssn VARCHAR DEFAULT '', licence VARCHAR DEFAULT '', join_date DATE,
  prize INT DEFAULT 0, warning INT DEFAULT 0, insurance VARCHAR DEFAULT '', insurance_date VARCHAR DEFAULT '',
  insurance_no VARCHAR DEFAULT '', bank1 VARCHAR DEFAULT '', account1 VARCHAR DEFAULT '', bank2 VARCHAR DEFAULT '',
  account2 VARCHAR DEFAULT '', bank3 VARCHAR DEFAULT '', account3 VARCHAR DEFAULT '', grade VARCHAR DEFAULT '',
  photo VARBINARY, PRIMARY KEY(company, rno));
-- Requests for a new profile photo, for the office to book.
CREATE TABLE photo_retake(id INT AUTO_INCREMENT PRIMARY KEY, company INT, rno INT, at TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
