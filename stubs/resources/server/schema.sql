-- Store of the replacement server (stand-in for the app's server, not served): tables made at start, then filled by the seed file.
CREATE TABLE config(k VARCHAR PRIMARY KEY, v VARCHAR);
-- The office's update action for riders (rider info's LoginAppUpdateAction), apart from the version the store publishes.
CREATE TABLE app_version(package VARCHAR PRIMARY KEY, version_code INT, min_code INT, update_msg VARCHAR);
CREATE TABLE store_release(package VARCHAR PRIMARY KEY, version_code INT);
CREATE TABLE company(company INT PRIMARY KEY, name VARCHAR, tel VARCHAR, capital INT DEFAULT 0, alloc_flag INT DEFAULT 0,
  check_work_report INT DEFAULT 1, order_list BOOLEAN DEFAULT FALSE, share_code1 INT DEFAULT 0, alliance_id INT DEFAULT 0,
  min_alloc_range INT DEFAULT 500, max_alloc_range INT DEFAULT 5000, work_report_charge INT DEFAULT 0,
  enable_upso_fee BOOLEAN DEFAULT FALSE, enable_card BOOLEAN DEFAULT FALSE, enable_tran BOOLEAN DEFAULT FALSE,
  enable_stick BOOLEAN DEFAULT FALSE, enable_after_pay BOOLEAN DEFAULT FALSE, allow_tran_order BOOLEAN DEFAULT FALSE);
CREATE TABLE rider(company INT, rno INT, login_id VARCHAR UNIQUE, name VARCHAR, phone VARCHAR, deposit INT DEFAULT 0,
  view_range INT DEFAULT 3000, alloc_distance INT DEFAULT 2000, working INT DEFAULT 0, first_login TIMESTAMP, getoff_at TIMESTAMP,
  costume INT DEFAULT 0, call_type INT DEFAULT 0, business INT DEFAULT 0, card INT DEFAULT 0, transfer INT DEFAULT 0,
  stick INT DEFAULT 0, after_pay INT DEFAULT 0, dont_send_order BOOLEAN DEFAULT FALSE,
  pos_x INT DEFAULT 0, pos_y INT DEFAULT 0, pos_name VARCHAR DEFAULT '', near_station VARCHAR DEFAULT '',
  poi_name VARCHAR DEFAULT '', poi_x INT DEFAULT 0, poi_y INT DEFAULT 0, poi_back VARCHAR DEFAULT '', PRIMARY KEY(company, rno));
-- The device certified for a phone number (set by the SMS check).
CREATE TABLE device(phone VARCHAR PRIMARY KEY, device VARCHAR);
CREATE TABLE consent(no INT PRIMARY KEY, text VARCHAR);
CREATE TABLE sms_auth(id INT AUTO_INCREMENT PRIMARY KEY, phone VARCHAR, device VARCHAR, code VARCHAR,
  sent_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, used BOOLEAN DEFAULT FALSE);
-- One row per open connection; company/rno once logged in.
CREATE TABLE session(id INT PRIMARY KEY, phone VARCHAR, device VARCHAR, app_version INT, company INT, rno INT,
  login_code INT, login_msg VARCHAR);
-- Pushes waiting to be sent: code = msg.what (0 closes the connection), arg = the push block's :arg.
CREATE TABLE push_queue(id INT AUTO_INCREMENT PRIMARY KEY, session INT, code INT, arg INT DEFAULT 0);
-- An order: rno NULL while open; state 35 = completed. Positions are Bessel µdeg as the screens read them; distance in 100 m.
CREATE TABLE orders(tno INT PRIMARY KEY, company INT, rno INT, state INT DEFAULT 0, start_name VARCHAR, dest_name VARCHAR,
  via1 VARCHAR DEFAULT '', via2 VARCHAR DEFAULT '', via3 VARCHAR DEFAULT '', charge INT DEFAULT 0, fee INT DEFAULT 0,
  done_at TIMESTAMP, created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, reserved_for TIMESTAMP, alloc_at TIMESTAMP,
  personal BOOLEAN DEFAULT FALSE, pre_alloc BOOLEAN DEFAULT FALSE, distance INT DEFAULT 0, corp BOOLEAN DEFAULT FALSE,
  car_stick VARCHAR DEFAULT '오토바이', tran BOOLEAN DEFAULT FALSE, pay_type INT DEFAULT 0, after_pay_type INT DEFAULT 0,
  etc VARCHAR DEFAULT '', etc_pay INT DEFAULT 0, customer VARCHAR DEFAULT '', phone1 VARCHAR DEFAULT '', phone2 VARCHAR DEFAULT '',
  car_no VARCHAR DEFAULT '', start_x INT DEFAULT 0, start_y INT DEFAULT 0, dest_x INT DEFAULT 0, dest_y INT DEFAULT 0,
  start_poi VARCHAR DEFAULT '', start_poi_detail VARCHAR DEFAULT '', dest_poi VARCHAR DEFAULT '', dest_poi_detail VARCHAR DEFAULT '',
  wait_status INT DEFAULT 0, wait_start TIMESTAMP, wait_end TIMESTAMP, memo VARCHAR, test_order BOOLEAN DEFAULT FALSE,
  sign_image VARBINARY);
-- The via points of an order, in order of seq; positions in WGS84 µdeg, as the map page draws and routes them.
CREATE TABLE order_via(tno INT, seq INT, name VARCHAR, pos_x INT, pos_y INT, poi VARCHAR DEFAULT '', PRIMARY KEY(tno, seq));
CREATE TABLE penalty(company INT, rno INT, at TIMESTAMP, amount INT, note VARCHAR);
CREATE TABLE bbs(id INT AUTO_INCREMENT PRIMARY KEY, title VARCHAR, body VARCHAR, at TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE announcement(id INT AUTO_INCREMENT PRIMARY KEY, html VARCHAR, link VARCHAR, active BOOLEAN DEFAULT TRUE);
CREATE TABLE page(path VARCHAR PRIMARY KEY, html VARCHAR);
CREATE ALIAS send_sms FOR "server.LogiServer.sendSms";
CREATE VIEW rider_info AS SELECT r.name AS LoginName, r.company AS LoginCompany, r.rno AS LoginRNo,
  c.share_code1 AS LoginShareCode1, c.alliance_id AS LoginAllianceID, r.view_range AS LoginViewRange,
  CASE WHEN s.app_version < v.min_code THEN 2 WHEN s.app_version < v.version_code THEN 1 ELSE 0 END AS LoginAppUpdateAction,
  COALESCE(v.update_msg, '') AS LoginAppUdateMsg, r.pos_name AS RiderPosName, r.pos_x AS RiderPosX, r.pos_y AS RiderPosY,
  r.near_station AS NearStationName, r.poi_name AS RiderGpsPoiName, r.poi_x AS RiderGpsPoiX, r.poi_y AS RiderGpsPoiY,
  r.poi_back AS RiderGpsPoiBackName, c.capital AS Capital, c.alloc_flag AS AllocFlag, c.check_work_report AS CheckWorkReport,
  c.order_list AS OrderList, c.min_alloc_range AS MinAllocRange, c.max_alloc_range AS MaxAllocRange,
  r.alloc_distance AS MaxAllocDistance
  FROM session s JOIN rider r ON r.company = s.company AND r.rno = s.rno JOIN company c ON c.company = r.company
  LEFT JOIN app_version v ON v.package = 'com.lantevik.LogiHelpV2';
