-- Seed data of the replacement server (stand-in for the app's server, not served): the cards area's rows, run from seed.sql.
INSERT INTO rider_card(card, company, rno, nick, by_company, by_rno) VALUES('1A2B3C4D', 1, 102, '철수 카드', 1, 102);
INSERT INTO photo_studio VALUES
  (1, '강남 촬영 스튜디오', '0212340001', '서울 강남구 테헤란로 101', 127028000, 37498000, 13, 19),
  (2, '종로 촬영 스튜디오', '0212340002', '서울 종로구 종로 51', 126990000, 37570000, 10, 18);
INSERT INTO photo_period(first_day, last_day, start_hour, end_hour, per_hour)
  VALUES(CURRENT_DATE, DATEADD(DAY, 30, CURRENT_DATE), 13, 19, 2);
INSERT INTO photo_closed VALUES(1, DATEADD(DAY, 7, CURRENT_DATE));
