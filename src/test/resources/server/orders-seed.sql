-- The orders area's test rows: rider 81 with an order in progress (a via point), one completed today, an open
-- reservation of his company, and an order of another rider.
INSERT INTO company(company, name, tel, check_work_report) VALUES(8, '오더퀵', '0215770000', 0);
INSERT INTO rider(company, rno, login_id, name, phone, pos_name) VALUES
  (8, 81, 'park81', '박배달', '01080008000', '서울 강남구 역삼동'), (8, 82, 'choi82', '최다른', '01080008001', '');
INSERT INTO device VALUES('01080008000', 'dev-orders'), ('01080008001', 'dev-other');
INSERT INTO orders(tno, company, rno, state, start_name, dest_name, via1, charge, etc_pay, pay_type, distance, corp,
  car_stick, customer, phone1, phone2, car_no, etc, memo, start_x, start_y, dest_x, dest_y, start_poi, start_poi_detail,
  dest_poi, dest_poi_detail, alloc_at, created_at, done_at, reserved_for) VALUES
  (7001, 8, 81, 10, '역삼동 오더빌딩', '삼성동 도착타워', '논현동 경유상가', 18000, 5000, 1, 72, TRUE, '수동', '김고객',
    '01023456789', '0212345678', '서울12가3456', '파손 주의', '정문 경비실', 127040000, 37500000, 127060000, 37510000,
    '오더빌딩', '3층', '도착타워', '로비', DATEADD(MINUTE, 570, CAST(CURRENT_DATE AS TIMESTAMP)),
    DATEADD(MINUTE, 560, CAST(CURRENT_DATE AS TIMESTAMP)), NULL, NULL),
  (7002, 8, 81, 35, '서초동 완료상가', '방배동 완료빌라', '', 9000, 0, 0, 30, FALSE, '오토바이', '이완료', '01099998888', '',
    '', '', NULL, 127010000, 37490000, 127000000, 37480000, '', '', '', '', DATEADD(MINUTE, 420, CAST(CURRENT_DATE AS TIMESTAMP)),
    DATEADD(MINUTE, 410, CAST(CURRENT_DATE AS TIMESTAMP)), DATEADD(MINUTE, 490, CAST(CURRENT_DATE AS TIMESTAMP)), NULL),
  (7003, 8, NULL, 0, '잠실동 예약센터', '송파동 예약마트', '', 25000, 0, 0, 55, FALSE, '오토바이', '정예약', '01077776666', '',
    '', '오후 3시 픽업', NULL, 127100000, 37510000, 127110000, 37500000, '예약센터', '', '예약마트', '', NULL,
    DATEADD(MINUTE, 480, CAST(CURRENT_DATE AS TIMESTAMP)), NULL, DATEADD(MINUTE, 900, CAST(CURRENT_DATE AS TIMESTAMP))),
  (7004, 8, 82, 10, '다른기사 출발지', '다른기사 도착지', '', 7000, 0, 0, 20, FALSE, '오토바이', '', '', '', '', '', NULL,
    127020000, 37500000, 127030000, 37505000, '', '', '', '', LOCALTIMESTAMP(0), LOCALTIMESTAMP(0), NULL, NULL);
INSERT INTO order_via VALUES(7001, 0, '논현동 경유상가', 127022879, 37510794, '경유상가 1층');
