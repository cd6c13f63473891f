-- Seed data of the replacement server (stand-in for the app's server, not served): the orders area's rows, run from seed.sql.
-- Rider 101's order in progress (with a via point) and an open reservation of company 1 for today.
INSERT INTO orders(tno, company, rno, state, start_name, dest_name, via1, charge, etc_pay, pay_type, distance, car_stick,
  customer, phone1, phone2, car_no, etc, start_x, start_y, dest_x, dest_y, start_poi, start_poi_detail, dest_poi,
  dest_poi_detail, alloc_at, reserved_for) VALUES
  (6001, 1, 101, 10, '역삼동 예시빌딩', '잠실동 예시마트', '선릉역 예시상가', 16000, 4000, 1, 68, '수동', '박예시', '01024681357',
    '0234567890', '서울34나5678', '서류 봉투 2개', 127036000, 37501000, 127100000, 37511000, '예시빌딩', '1층 로비', '예시마트',
    '고객센터', LOCALTIMESTAMP(0), NULL),
  (6002, 1, NULL, 0, '서초동 예약오피스', '방배동 예약상가', '', 11000, 0, 0, 35, '오토바이', '최예약', '01035792468', '', '',
    '오후 픽업', 127012000, 37488000, 126995000, 37481000, '예약오피스', '', '예약상가', '',
    NULL, DATEADD(HOUR, 16, CAST(CURRENT_DATE AS TIMESTAMP)));
INSERT INTO order_via VALUES(6001, 0, '선릉역 예시상가', 127043877, 37508795, '예시상가 2층');
