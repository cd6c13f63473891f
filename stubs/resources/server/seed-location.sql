-- Seed data of the replacement server (stand-in for the app's server, not served): the location area's rows, run from seed.sql.
UPDATE company SET alloc_flag = 1 WHERE company = 1;
UPDATE rider SET pos_x = 127028500, pos_y = 37498600, pos_at = CURRENT_TIMESTAMP WHERE company = 1 AND rno = 102;
INSERT INTO poi VALUES
  (7001, '강남역 예시빌딩', '강남구 역삼동', 127028000, 37498200, 127030120, 37495404),
  (7002, '역삼 예시타워', '강남구 역삼동', 127036500, 37500600, 127038620, 37497804),
  (7003, '서초 예시상가', '서초구 서초동', 127024000, 37494500, 127026119, 37491703),
  (7004, '삼성 예시센터', '강남구 삼성동', 127063000, 37508800, 127065123, 37506004),
  (7005, '선릉 예시오피스', '강남구 대치동', 127049200, 37504900, 127051322, 37502104),
  (7006, '신논현 예시마트', '서초구 반포동', 127026000, 37503200, 127028120, 37500404);
INSERT INTO station VALUES (1, '강남역 정류장', 127027000, 37497000), (2, '역삼역 정류장', 127036000, 37500500),
  (3, '선릉역 정류장', 127048900, 37504500), (4, '삼성역 정류장', 127063000, 37508800), (5, '신논현역 정류장', 127025000, 37504500);
INSERT INTO shuttle(company, rno, type, number, route_name, driver_name, driver_phone, seats, boarding, step_sec) VALUES
  (1, 901, 1, '1001', '강남-삼성 순환', '박기사', '01077778888', 12, 5, 3);
INSERT INTO shuttle(company, rno, type, number, driver_name, driver_phone, seats, boarding, caption) VALUES
  (1, 902, 2, '2002', '최기사', '01066667777', 8, 2, '강남 기동 셔틀');
INSERT INTO shuttle_station VALUES (1, 901, 0, 1), (1, 901, 1, 2), (1, 901, 2, 3), (1, 901, 3, 4), (1, 902, 0, 5), (1, 902, 1, 1);
INSERT INTO shuttle_position VALUES (1, 901, 0, 0, 127030000, 37498200), (1, 901, 1, 0, 127033000, 37499300),
  (1, 901, 2, 1, 127039000, 37501400), (1, 901, 3, 1, 127043000, 37502700), (1, 902, 0, 0, 127025500, 37503000);
INSERT INTO ticker(company, title, contents) VALUES(1, '안전 운행', '비 오는 날은 감속 운행 바랍니다.');
