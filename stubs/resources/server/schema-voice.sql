-- Voice area of the replacement server's store (stand-in for the app's server, not served): mic keys, near groups, relayed voice.
-- How long a granted mic key lasts (seconds) in a company; whether a rider may broadcast.
ALTER TABLE company ADD COLUMN mic_seconds INT DEFAULT 30;
ALTER TABLE rider ADD COLUMN mic_allowed BOOLEAN DEFAULT TRUE;
-- Dispatch offices (their PCs) of a company, with a position (µdeg, X = lon, Y = lat): the "near PC" target.
CREATE TABLE office(company INT, mno INT, name VARCHAR, pos_x INT, pos_y INT, PRIMARY KEY(company, mno));
-- A near group made by selectMicNearMember (60: riders, mno = rno) or selectMicTargetCode (40: offices); code = MicTargetCode.
CREATE TABLE mic_group(code INT AUTO_INCREMENT PRIMARY KEY, target_type INT, company INT, rno INT);
CREATE TABLE mic_member(code INT, company INT, mno INT, name VARCHAR, PRIMARY KEY(code, company, mno));
-- A mic key: live while not released and before expires_at. holder_* = the rider whose live key it ran into (then released).
CREATE TABLE mic_key(key_id INT AUTO_INCREMENT PRIMARY KEY, company INT, rno INT, target_type INT, target_code INT,
  expires_at TIMESTAMP, released BOOLEAN DEFAULT FALSE, holder_company INT, holder_rno INT);
-- The key made by a session's last requestReservation (NULL = refused).
CREATE TABLE mic_request(session INT PRIMARY KEY, key_id INT);
-- A relayed voice chunk (GSM), kept until its pushes are sent.
CREATE TABLE voice_chunk(id INT AUTO_INCREMENT PRIMARY KEY, key_id INT, share_code1 INT, alliance_id INT, max_sample_times INT,
  channel INT, sample_rate INT, expired_time INT, voice VARBINARY, pushed BOOLEAN DEFAULT FALSE, at TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- The riders a key reaches (never its holder): everyone (0), the alliance (10), the share code (20), the company (30),
-- the near riders of its group (60), the riders of the companies of its group's offices (40).
CREATE VIEW mic_reach AS SELECT k.key_id, r.company, r.rno FROM mic_key k
  JOIN rider r ON NOT (r.company = k.company AND r.rno = k.rno) JOIN company c ON c.company = r.company
  WHERE k.target_type = 0 OR (k.target_type = 10 AND c.alliance_id = k.target_code)
  OR (k.target_type = 20 AND c.share_code1 = k.target_code) OR (k.target_type = 30 AND r.company = k.target_code)
  OR (k.target_type = 60 AND EXISTS(SELECT 1 FROM mic_member m WHERE m.code = k.target_code AND m.company = r.company AND m.mno = r.rno))
  OR (k.target_type = 40 AND EXISTS(SELECT 1 FROM mic_member m WHERE m.code = k.target_code AND m.company = r.company));
