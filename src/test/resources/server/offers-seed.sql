-- Offers tests: the phone's fix is 127.027595 E, 37.497929 N (WGS84); orders keep Bessel µdeg (WGS84 + 2120 east, -2800 north).
INSERT INTO company(company, name, check_work_report, order_list, offer_sec) VALUES(21, '오퍼퀵', 0, TRUE, 8),
  (22, '빈목록퀵', 0, TRUE, 8), (23, '공지퀵', 0, TRUE, 8);
INSERT INTO rider(company, rno, login_id, name, phone, working, first_login, alloc_distance) VALUES
  (21, 1, 'offer1', '한오퍼', '01021000001', 1, LOCALTIMESTAMP, 2000),
  (21, 2, 'offer2', '두오퍼', '01021000002', 1, LOCALTIMESTAMP, 500),
  (21, 3, 'offer3', '세오퍼', '01021000003', 1, LOCALTIMESTAMP, 2000),
  (22, 1, 'empty1', '빈목록', '01022000001', 1, LOCALTIMESTAMP, 2000),
  (23, 1, 'notice1', '공지기사', '01023000001', 1, LOCALTIMESTAMP, 2000);
INSERT INTO device VALUES('01021000001', 'dev-21-1'), ('01021000002', 'dev-21-2'), ('01021000003', 'dev-21-3'),
  ('01022000001', 'dev-22-1'), ('01023000001', 'dev-23-1');
-- 8201 about 100 m from the phone, 8202 about 1.4 km, 8203 about 6 km (beyond every alloc distance: list only).
INSERT INTO orders(tno, company, start_name, dest_name, via1, charge, distance, start_x, start_y, start_poi, dest_poi, corp) VALUES
  (8201, 21, '역삼동 오퍼빌딩', '논현동 오퍼상가', '', 9000, 35, 127030715, 37495629, '오퍼빌딩', '오퍼상가', FALSE),
  (8202, 21, '삼성동 오퍼타워', '잠실동 오퍼마트', '대치동', 14000, 62, 127042120, 37502200, '오퍼타워', '오퍼마트', TRUE),
  (8203, 21, '성수동 오퍼공장', '건대 오퍼시장', '', 12000, 48, 127082120, 37527200, '', '', FALSE);
INSERT INTO orders(tno, company, rno, personal, start_name, dest_name, charge, start_x, start_y, alloc_at) VALUES
  (8211, 21, 3, TRUE, '선릉역 개인카페', '도곡동 개인아파트', 8000, 127050000, 37502000, LOCALTIMESTAMP),
  (8212, 21, 3, TRUE, '역삼역 개인꽃집', '대치동 개인빌라', 9000, 127036000, 37500000, LOCALTIMESTAMP);
INSERT INTO slot_notice(company, title, text, type, choice1, choice2, choice3, has_etc) VALUES
  (23, '헬멧 설문', '헬멧을 늘 쓰십니까?', 1, '항상 쓴다', '가끔 쓴다', '안 쓴다', TRUE),
  (23, '주차 안내', '지하 2층에 세워 주세요.', 0, '', '', '', FALSE);
INSERT INTO slot_message(company, rno, text, tno, action) VALUES
  (23, 1, '콜 수신을 다시 켜 주세요.', 8301, 1), (23, 1, '출근 확인을 해 주세요.', NULL, 3);
