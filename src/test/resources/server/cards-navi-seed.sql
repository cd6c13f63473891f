-- Route guidance tests: a rider with an order in progress; the T map sign-in stand-in knows the app's key.
INSERT INTO config VALUES('tmap_key', 'YOUR_API_KEY');
INSERT INTO company(company, name, tel, check_work_report) VALUES(24, '길안내퀵', '0215880024', 0);
INSERT INTO rider(company, rno, login_id, name, phone) VALUES(24, 1, 'navi1', '나길안', '01024240001');
INSERT INTO device VALUES('01024240001', 'dev-navi');
INSERT INTO orders(tno, company, rno, state, start_name, dest_name, charge, start_x, start_y, dest_x, dest_y, alloc_at)
  VALUES(7401, 24, 1, 10, '역삼동 출발상가', '삼성동 도착빌딩', 15000, 127040000, 37500000, 127060000, 37510000, LOCALTIMESTAMP(0));
