-- The location tests' store: company 7 (pickup requests on, no ticker), company 8 (a ticker notice) and company 9
-- (a slot notice, of the offers area); places,
-- stops and shuttles around Gangnam station, where the test phone's fix is (127.027595, 37.497929).
INSERT INTO company(company, name, check_work_report, order_list, alloc_flag) VALUES(7, '위치퀵', 0, TRUE, 1), (8, '공지퀵', 0, TRUE, 0),
  (9, '알림퀵', 0, FALSE, 0);
INSERT INTO rider(company, rno, login_id, name, phone, pos_x, pos_y, pos_name, view_range) VALUES
  (7, 1, 'loc1', '정위치', '01070000001', 127027595, 37497929, '강남구 역삼동', 3000),
  (7, 4, 'loc4', '시험폰', '01000000001', 0, 0, '', 3000),
  (7, 5, 'loc5', '먼동네', '01070000005', 0, 0, '', 2000),
  (7, 6, 'loc6', '첫출근', '01070000006', 0, 0, '', 3000),
  (8, 1, 'note1', '공지봄', '01080000001', 0, 0, '', 3000),
  (9, 1, 'svc1', '대기중', '01090000001', 0, 0, '', 3000);
INSERT INTO rider(company, rno, login_id, name, phone, pos_x, pos_y, pos_at) VALUES
  (7, 2, 'loc2', '나근처', '01070000002', 127028500, 37498600, CURRENT_TIMESTAMP),
  (8, 5, 'note5', '옆회사', '01080000005', 127026500, 37497300, CURRENT_TIMESTAMP),
  (7, 3, 'loc3', '오래전', '01070000003', 127028000, 37497500, DATEADD(HOUR, -2, CURRENT_TIMESTAMP));
INSERT INTO device VALUES('01070000001', 'dev-loc1'), ('01000000001', 'dev-test1'), ('01070000005', 'dev-loc5'),
  ('01070000006', 'dev-loc6'), ('01080000001', 'dev-note1'), ('01090000001', 'dev-svc1');
INSERT INTO poi VALUES
  (7001, '강남역 예시빌딩', '강남구 역삼동', 127028000, 37498200, 127030120, 37495404),
  (7002, '역삼 예시타워', '강남구 역삼동', 127036500, 37500600, 127038620, 37497804),
  (7003, '서초 예시상가', '서초구 서초동', 127024000, 37494500, 127026119, 37491703),
  (7004, '삼성 예시센터', '강남구 삼성동', 127063000, 37508800, 127065123, 37506004),
  (7005, '선릉 예시오피스', '강남구 대치동', 127049200, 37504900, 127051322, 37502104);
INSERT INTO station VALUES (1, '강남역 정류장', 127027000, 37497000), (2, '역삼역 정류장', 127036000, 37500500),
  (3, '선릉역 정류장', 127048900, 37504500), (4, '삼성역 정류장', 127063000, 37508800), (5, '신논현역 정류장', 127025000, 37504500);
-- 91 runs its main line every 3 s a step; 92 waits near Sinnonhyeon; 93 waits at Samseong, 3.3 km away.
INSERT INTO shuttle(company, rno, type, number, route_name, driver_name, driver_phone, seats, boarding, step_sec) VALUES
  (7, 91, 1, '1001', '강남-삼성 순환', '박기사', '01077778888', 12, 5, 3);
INSERT INTO shuttle(company, rno, type, number, driver_name, driver_phone, seats, boarding, caption) VALUES
  (7, 92, 2, '2002', '최기사', '01066667777', 8, 2, '강남 기동 셔틀'), (7, 93, 3, '3003', '한기사', '01055554444', 8, 8, '삼성 지원');
INSERT INTO shuttle_station VALUES (7, 91, 0, 1), (7, 91, 1, 2), (7, 91, 2, 3), (7, 91, 3, 4), (7, 92, 0, 5), (7, 92, 1, 1),
  (7, 93, 0, 3), (7, 93, 1, 4);
INSERT INTO shuttle_position VALUES (7, 91, 0, 0, 127030000, 37498200), (7, 91, 1, 0, 127033000, 37499300),
  (7, 91, 2, 1, 127039000, 37501400), (7, 91, 3, 1, 127043000, 37502700), (7, 92, 0, 0, 127025500, 37503000),
  (7, 93, 0, 0, 127062000, 37508500);
INSERT INTO ticker(company, title, contents) VALUES(8, '안전 운행', '비 오는 날은 감속 운행 바랍니다.');
INSERT INTO slot_notice(company, title, text) VALUES(9, '야간 배차 안내', '오늘은 22시까지 배차합니다.');
-- Rider 7/7 carries order 7701 (in progress, one via point); positions of orders are Bessel µdeg, of via points WGS84.
INSERT INTO rider(company, rno, login_id, name, phone, pos_name) VALUES (7, 7, 'loc7', '길안내', '01070000007', '');
INSERT INTO device VALUES('01070000007', 'dev-loc7');
INSERT INTO orders(tno, company, rno, state, start_name, dest_name, via1, charge, start_x, start_y, dest_x, dest_y, alloc_at)
  VALUES(7701, 7, 7, 10, '역삼동 출발빌딩', '삼성동 도착센터', '논현 경유지', 15000, 127040000, 37500000, 127060000, 37510000,
  LOCALTIMESTAMP(0));
INSERT INTO order_via VALUES(7701, 0, '논현 경유지', 127022879, 37510794, '');
