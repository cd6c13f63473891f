-- Cards tests: a capital-mode company (boarding cards), a company in the other mode (its option screen has NFC boarding).
INSERT INTO company(company, name, capital, check_work_report) VALUES(21, '수도권퀵', 1, 0), (22, '지방퀵', 0, 0);
INSERT INTO rider(company, rno, login_id, name, phone) VALUES
  (21, 1, 'card1', '박카드', '01021210001'),
  (21, 2, 'card2', '최동료', '01021210002'),
  (21, 3, 'card3', '정고참', '01021210003'),
  (22, 1, 'board1', '윤탑승', '01022220001');
INSERT INTO device VALUES('01021210001', 'dev-card1'), ('01021210002', 'dev-card2'), ('01022220001', 'dev-board1');
INSERT INTO rider_card(card, company, rno, nick, by_company, by_rno) VALUES
  ('A1B2C3D4', 21, 3, '고참카드', 21, 3), ('C0FFEE01', 22, 1, '윤탑승카드', 22, 1);
