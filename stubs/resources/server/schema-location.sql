-- Store of the replacement server (stand-in for the app's server, not served): the location area's tables.
-- Metres between two WGS84 µdeg points, as the app's GeoUtils.distanceBetween reckons them (0 when one is unset).
CREATE ALIAS dist AS $$ int dist(int x1, int y1, int x2, int y2) {
  if (x1 == 0 || y1 == 0 || x2 == 0 || y2 == 0) return 0;
  double a = (y2 - y1) * 0.111306481340166, b = (x2 - x1) * Math.cos((y2 + y1) * 8.726638e-09) * 0.111306481340166;
  return (int) Math.sqrt(a * a + b * b);
} $$;
-- A rider's reported position: when, and whether it was a test point (send type 2); the shuttle alarm options.
ALTER TABLE rider ADD COLUMN pos_at TIMESTAMP WITH TIME ZONE;
ALTER TABLE rider ADD COLUMN send_type INT DEFAULT 0;
ALTER TABLE rider ADD COLUMN alarm_realtime BOOLEAN DEFAULT TRUE;
ALTER TABLE rider ADD COLUMN alarm_auto BOOLEAN DEFAULT FALSE;
ALTER TABLE rider ADD COLUMN bell_range INT DEFAULT 1000;
ALTER TABLE rider ADD COLUMN alarm_range INT DEFAULT 3000;
-- The centre of the map a connection last asked places around (sendRangeSetting).
ALTER TABLE session ADD COLUMN map_x INT DEFAULT 0;
ALTER TABLE session ADD COLUMN map_y INT DEFAULT 0;
-- Places: WGS84 µdeg for distances, Bessel µdeg as the map screens read them (they convert with CoordConverter).
CREATE TABLE poi(uid INT PRIMARY KEY, name VARCHAR, dong VARCHAR, lon INT, lat INT, bessel_x INT, bessel_y INT);
-- Pickup and support requests a rider made at a place.
CREATE TABLE pickup_request(id INT AUTO_INCREMENT PRIMARY KEY, company INT, rno INT, poi INT, pickup BOOLEAN, etc VARCHAR,
  at TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- Shuttle stops (WGS84 µdeg).
CREATE TABLE station(id INT PRIMARY KEY, name VARCHAR, pos_x INT, pos_y INT);
-- A shuttle is its driver (company, rno). type 1 main line, 2 maneuver, 3 support. It runs its track of positions,
-- one every step_sec from started_at, round and round; a simulation_date says it replays that day's data.
CREATE TABLE shuttle(company INT, rno INT, type INT, number VARCHAR, route_name VARCHAR DEFAULT '', up_line BOOLEAN DEFAULT TRUE,
  driver_name VARCHAR, driver_phone VARCHAR DEFAULT '', seats INT DEFAULT 0, boarding INT DEFAULT 0, caption VARCHAR DEFAULT '',
  detail_etc VARCHAR DEFAULT '', is_full BOOLEAN DEFAULT FALSE, simulation_date VARCHAR DEFAULT '', step_sec INT DEFAULT 5,
  started_at TIMESTAMP WITH TIME ZONE DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(company, rno));
-- The stops of a shuttle's route in order (seq from 0).
CREATE TABLE shuttle_station(company INT, rno INT, seq INT, station INT, PRIMARY KEY(company, rno, seq));
-- A shuttle's track (seq from 0): where it is, on the leg from route stop leg to leg + 1.
CREATE TABLE shuttle_position(company INT, rno INT, seq INT, leg INT, pos_x INT, pos_y INT, PRIMARY KEY(company, rno, seq));
-- Notices of the top bar's ticker (company NULL = every company).
CREATE TABLE ticker(id INT AUTO_INCREMENT PRIMARY KEY, company INT, title VARCHAR, contents VARCHAR);
CREATE VIEW shuttle_stop AS SELECT r.company, r.rno, r.seq, t.name, t.pos_x, t.pos_y FROM shuttle_station r JOIN station t ON t.id = r.station;
-- Each shuttle where its track has it now, and since when.
CREATE VIEW shuttle_now AS SELECT s.*, p.leg, p.pos_x, p.pos_y,
  (SELECT MAX(x.seq) FROM shuttle_station x WHERE x.company = s.company AND x.rno = s.rno) AS last_seq,
  DATEADD(SECOND, DATEDIFF(SECOND, s.started_at, CURRENT_TIMESTAMP) / s.step_sec * s.step_sec, s.started_at) AS updated_at
  FROM shuttle s JOIN shuttle_position p ON p.company = s.company AND p.rno = s.rno
  AND p.seq = MOD(DATEDIFF(SECOND, s.started_at, CURRENT_TIMESTAMP) / s.step_sec,
    (SELECT COUNT(*) FROM shuttle_position q WHERE q.company = s.company AND q.rno = s.rno));
-- For each rider with a position, the other riders whose position of the last 30 minutes is within the rider's view range.
CREATE VIEW near_rider AS SELECT r.company, r.rno, o.company AS o_company, o.rno AS o_rno, o.pos_x, o.pos_y, o.name,
  dist(r.pos_x, r.pos_y, o.pos_x, o.pos_y) AS d FROM rider r JOIN rider o ON (o.company <> r.company OR o.rno <> r.rno)
  AND o.pos_x > 0 AND o.pos_at > DATEADD(MINUTE, -30, CURRENT_TIMESTAMP) AND dist(r.pos_x, r.pos_y, o.pos_x, o.pos_y) <= r.view_range
  WHERE r.pos_x > 0;
