-- Voice area of the replacement server (stand-in for the app's server, not served): mic targets, mic keys and the voice relay.
-- Distances: µdeg to metres on the rider's latitude (0.1113 m per µdeg of latitude).

-- @selectMicNearMember
DELETE FROM mic_member WHERE code IN (SELECT code FROM mic_group WHERE company = :session_company AND rno = :session_rno
  AND target_type = 60 AND code NOT IN (SELECT target_code FROM mic_key WHERE target_type = 60 AND NOT released));
INSERT INTO mic_group(target_type, company, rno) VALUES(60, :session_company, :session_rno);
INSERT INTO mic_member(code, company, mno, name) SELECT (SELECT MAX(code) FROM mic_group WHERE company = :session_company
  AND rno = :session_rno), r.company, r.rno, r.name FROM rider me JOIN rider r ON NOT (r.company = me.company AND r.rno = me.rno)
  WHERE me.company = :session_company AND me.rno = :session_rno AND me.pos_x > 0 AND r.pos_x > 0
  AND EXISTS(SELECT 1 FROM session s WHERE s.company = r.company AND s.rno = r.rno)
  AND SQRT(POWER((r.pos_x - me.pos_x) * 0.1113 * COS(RADIANS(me.pos_y / 1000000.0)), 2)
    + POWER((r.pos_y - me.pos_y) * 0.1113, 2)) <= me.view_range;
SELECT CASE WHEN me.pos_x <= 0 THEN '현재 위치를 알 수 없어 주변 기사를 찾지 못했습니다.'
  WHEN COUNT(m.mno) = 0 THEN '주변에 방송을 들을 기사가 없습니다.' ELSE '' END AS "STRING",
  COUNT(m.mno) AS MicMemberCount, g.code AS MicTargetCode
  FROM rider me JOIN mic_group g ON g.code = (SELECT MAX(code) FROM mic_group WHERE company = me.company AND rno = me.rno)
  LEFT JOIN mic_member m ON m.code = g.code WHERE me.company = :session_company AND me.rno = :session_rno
  GROUP BY me.pos_x, g.code;

-- @selectMicTargetCode
DELETE FROM mic_member WHERE code IN (SELECT code FROM mic_group WHERE company = :session_company AND rno = :session_rno
  AND target_type = 40 AND code NOT IN (SELECT target_code FROM mic_key WHERE target_type = 40 AND NOT released));
INSERT INTO mic_group(target_type, company, rno) VALUES(40, :session_company, :session_rno);
INSERT INTO mic_member(code, company, mno, name) SELECT (SELECT MAX(code) FROM mic_group WHERE company = :session_company
  AND rno = :session_rno), o.company, o.mno, o.name FROM rider me JOIN office o ON o.pos_x > 0
  WHERE me.company = :session_company AND me.rno = :session_rno AND me.pos_x > 0
  AND SQRT(POWER((o.pos_x - me.pos_x) * 0.1113 * COS(RADIANS(me.pos_y / 1000000.0)), 2)
    + POWER((o.pos_y - me.pos_y) * 0.1113, 2)) <= me.view_range;
SELECT CASE WHEN me.pos_x <= 0 THEN '현재 위치를 알 수 없어 주변 사무실을 찾지 못했습니다.'
  WHEN COUNT(m.mno) = 0 THEN '주변에 방송을 들을 사무실이 없습니다.' ELSE '' END AS "STRING",
  COUNT(m.mno) AS MicMemberCount, g.code AS MicTargetCode
  FROM rider me JOIN mic_group g ON g.code = (SELECT MAX(code) FROM mic_group WHERE company = me.company AND rno = me.rno)
  LEFT JOIN mic_member m ON m.code = g.code WHERE me.company = :session_company AND me.rno = :session_rno
  GROUP BY me.pos_x, g.code;

-- @requestReservation
-- A new request first gives up the rider's own keys (its listeners hear the mic go).
INSERT INTO push_queue(session, code, arg) SELECT s.id, 70003, k.key_id FROM mic_key k JOIN mic_reach m ON m.key_id = k.key_id
  JOIN session s ON s.company = m.company AND s.rno = m.rno WHERE k.company = :session_company AND k.rno = :session_rno AND NOT k.released;
UPDATE mic_key SET released = TRUE WHERE company = :session_company AND rno = :session_rno AND NOT released;
INSERT INTO mic_key(company, rno, target_type, target_code, expires_at) SELECT company, rno, t, code, expires FROM (
  SELECT r.company, r.rno, CAST(:targetType AS INT) AS t, CASE CAST(:targetType AS INT) WHEN 0 THEN 0 WHEN 10 THEN c.alliance_id
  WHEN 20 THEN c.share_code1 WHEN 30 THEN c.company ELSE CAST(:targetCode AS INT) END AS code,
  DATEADD(SECOND, c.mic_seconds, CURRENT_TIMESTAMP) AS expires FROM rider r JOIN company c ON c.company = r.company
  WHERE r.company = :session_company AND r.rno = :session_rno AND r.mic_allowed) x
  WHERE t IN (0, 10, 20, 30) AND (t = 0 OR code > 0)
  OR EXISTS(SELECT 1 FROM mic_group g WHERE g.code = x.code AND g.target_type = x.t AND g.company = x.company AND g.rno = x.rno);
MERGE INTO mic_request KEY(session) VALUES(:session, (SELECT MAX(key_id) FROM mic_key WHERE company = :session_company
  AND rno = :session_rno AND NOT released));
-- Another rider's live key that reaches this rider, or that this key would reach, holds the mic.
UPDATE mic_key n SET (holder_company, holder_rno) = (SELECT k.company, k.rno FROM mic_key k WHERE k.key_id <> n.key_id
  AND NOT k.released AND k.expires_at > CURRENT_TIMESTAMP
  AND (EXISTS(SELECT 1 FROM mic_reach m WHERE m.key_id = k.key_id AND m.company = n.company AND m.rno = n.rno)
    OR EXISTS(SELECT 1 FROM mic_reach m WHERE m.key_id = n.key_id AND m.company = k.company AND m.rno = k.rno))
  ORDER BY k.key_id FETCH FIRST 1 ROW ONLY)
  WHERE n.key_id = (SELECT key_id FROM mic_request WHERE session = :session);
UPDATE mic_key SET released = TRUE WHERE key_id = (SELECT key_id FROM mic_request WHERE session = :session)
  AND holder_company IS NOT NULL;
INSERT INTO push_queue(session, code, arg) SELECT s.id, 70003, k.key_id FROM mic_request q JOIN mic_key k ON k.key_id = q.key_id
  JOIN mic_reach m ON m.key_id = k.key_id JOIN session s ON s.company = m.company AND s.rno = m.rno
  WHERE q.session = :session AND NOT k.released;
-- Row 0: target, code, result (1 granted, 0 refused, -1 held), message, seconds, key; then the offices (40) or the holder (-1).
SELECT Target, TargetCode, Result, Msg, ExpireSec, KeyID FROM (
  SELECT 0 AS Seq, CAST(:targetType AS VARCHAR) AS Target, CAST(COALESCE(k.target_code, :targetCode) AS VARCHAR) AS TargetCode,
    CASE WHEN k.key_id IS NULL THEN '0' WHEN k.holder_company IS NOT NULL THEN '-1' ELSE '1' END AS Result,
    CASE WHEN k.key_id IS NULL AND NOT r.mic_allowed THEN '방송 권한이 없는 기사입니다.'
      WHEN k.key_id IS NULL THEN '방송 대상을 다시 선택해 주세요.'
      WHEN k.holder_company IS NOT NULL THEN CONCAT((SELECT name FROM rider WHERE company = k.holder_company
        AND rno = k.holder_rno), ' 기사님이 방송 중입니다.')
      ELSE CONCAT(c.mic_seconds, '초 동안 방송합니다.') END AS Msg,
    CAST(c.mic_seconds AS VARCHAR) AS ExpireSec, CAST(k.key_id AS VARCHAR) AS KeyID
    FROM rider r JOIN company c ON c.company = r.company LEFT JOIN mic_request q ON q.session = :session
    LEFT JOIN mic_key k ON k.key_id = q.key_id WHERE r.company = :session_company AND r.rno = :session_rno
  UNION ALL
  SELECT 1, CAST(m.company AS VARCHAR), CAST(m.mno AS VARCHAR), m.name, NULL, NULL, NULL FROM mic_request q
    JOIN mic_key k ON k.key_id = q.key_id JOIN mic_member m ON m.code = k.target_code
    WHERE q.session = :session AND k.target_type = 40 AND k.holder_company IS NULL
  UNION ALL
  SELECT 1, CAST(k.holder_company AS VARCHAR), CAST(k.holder_rno AS VARCHAR), NULL, NULL, NULL, NULL FROM mic_request q
    JOIN mic_key k ON k.key_id = q.key_id WHERE q.session = :session AND k.holder_company IS NOT NULL) x ORDER BY Seq;

-- @requestPing
INSERT INTO push_queue(session, code, arg) SELECT s.id, 70003, k.key_id FROM mic_key k JOIN mic_reach m ON m.key_id = k.key_id
  JOIN session s ON s.company = m.company AND s.rno = m.rno WHERE k.company = :session_company AND k.rno = :session_rno AND NOT k.released;
UPDATE mic_key SET released = TRUE WHERE company = :session_company AND rno = :session_rno AND NOT released;
SELECT COUNT(*) AS "INT" FROM mic_key WHERE company = :session_company AND rno = :session_rno AND NOT released;

-- @push70003
SELECT k.company AS MicCompany, k.rno AS MicRNo, NOT k.released AND k.expires_at > CURRENT_TIMESTAMP AS MicHasKey,
  k.key_id AS MicKeyID, r.name AS MicName FROM mic_key k JOIN rider r ON r.company = k.company AND r.rno = k.rno
  WHERE k.key_id = :arg;

-- @sendVoiceData
-- Only the holder's live key relays; INT = 1 relayed, 0 dropped (no key, released or expired).
DELETE FROM voice_chunk WHERE pushed AND at < DATEADD(SECOND, -30, CURRENT_TIMESTAMP);
INSERT INTO voice_chunk(key_id, share_code1, alliance_id, max_sample_times, channel, sample_rate, expired_time, voice)
  SELECT key_id, :VoiceShareCode1, :VoiceAllianceID, :VoiceMaxSampleTimes, :VoiceChannel, :VoiceSampleRate,
  :VoiceExpiredTime, :voice FROM mic_key WHERE key_id = :VoiceKeyID AND company = :session_company AND rno = :session_rno
  AND NOT released AND expires_at > CURRENT_TIMESTAMP;
INSERT INTO push_queue(session, code, arg) SELECT s.id, 70004, v.id FROM voice_chunk v JOIN mic_reach m ON m.key_id = v.key_id
  JOIN session s ON s.company = m.company AND s.rno = m.rno WHERE v.key_id = :VoiceKeyID AND NOT v.pushed ORDER BY v.id;
UPDATE voice_chunk SET pushed = TRUE WHERE key_id = :VoiceKeyID;
SELECT COUNT(*) AS "INT" FROM mic_key WHERE key_id = :VoiceKeyID AND company = :session_company AND rno = :session_rno
  AND NOT released AND expires_at > CURRENT_TIMESTAMP;

-- @push70004
SELECT k.company AS VoiceCompany, k.rno AS VoiceRNo, v.share_code1 AS VoiceShareCode1, v.alliance_id AS VoiceAllianceID,
  v.max_sample_times AS VoiceMaxSampleTimes, v.channel AS VoiceChannel, v.sample_rate AS VoiceSampleRate,
  k.target_type AS VoiceTargetType, k.target_code AS VoiceTargetCode, k.key_id AS VoiceKeyID,
  v.expired_time AS VoiceExpiredTime, r.name AS VoiceName, v.voice AS voice
  FROM voice_chunk v JOIN mic_key k ON k.key_id = v.key_id JOIN rider r ON r.company = k.company AND r.rno = k.rno WHERE v.id = :arg;
