-- Seed data of the replacement server (stand-in for the app's server, not served): the offers area's rows, run from seed.sql.
-- Open orders around rider 101 (positions in Bessel µdeg), a personal order of his, a poll and a notice in a slot,
-- and a message from the office.
INSERT INTO orders(tno, company, start_name, dest_name, via1, charge, distance, start_x, start_y, dest_x, dest_y,
  start_poi, dest_poi, pay_type, after_pay_type, corp, car_stick) VALUES
  (8101, 1, '역삼동 예시빌딩', '논현동 예시상가', '', 8000, 32, 127030615, 37495729, 127024000, 37508000, '예시빌딩', '예시상가', 0, 0, FALSE, '오토바이'),
  (8102, 1, '삼성동 예시타워', '잠실동 예시마트', '대치동', 15000, 61, 127040000, 37500100, 127100000, 37511000, '예시타워', '예시마트', 1, 2, TRUE, '다마스'),
  (8103, 1, '서초동 예시오피스', '방배동 예시빌라', '', 11000, 45, 127000000, 37480000, 126990000, 37481000, '', '', 0, 0, FALSE, '오토바이');
INSERT INTO orders(tno, company, rno, personal, start_name, dest_name, charge, distance, start_x, start_y, alloc_at) VALUES
  (8104, 1, 101, TRUE, '선릉역 예시카페', '도곡동 예시아파트', 9000, 21, 127050000, 37502000, LOCALTIMESTAMP);
INSERT INTO slot_notice(company, title, text, type, choice1, choice2, choice3, has_etc) VALUES
  (1, '안전 장비 설문', '헬멧을 늘 착용하십니까?', 1, '항상', '가끔', '안 한다', TRUE),
  (1, '비 소식', '오후에 비가 옵니다. 감속 운행 바랍니다.', 0, '', '', '', FALSE);
INSERT INTO slot_message(company, rno, text, sub_text, tno, action) VALUES
  (1, 101, '오후 6시부터 강남 지역 콜이 많습니다.', '역삼, 삼성 쪽에서 대기해 주세요.', NULL, 0);
