-- Photo-studio tests: a rider who books, two riders who already fill one hour, two studios, a booking period from today.
INSERT INTO company(company, name, check_work_report) VALUES(23, '사진퀵', 0);
INSERT INTO rider(company, rno, login_id, name, phone) VALUES
  (23, 1, 'photo1', '한사진', '01023230001'), (23, 2, 'photo2', '오먼저', '01023230002'), (23, 3, 'photo3', '강먼저', '01023230003');
INSERT INTO device VALUES('01023230001', 'dev-photo1');
INSERT INTO photo_studio VALUES
  (1, '강남 촬영 스튜디오', '0212340001', '서울 강남구 테헤란로 101', 127028000, 37498000, 13, 19),
  (2, '종로 촬영 스튜디오', '0212340002', '서울 종로구 종로 51', 126990000, 37570000, 10, 18);
INSERT INTO photo_period(first_day, last_day, start_hour, end_hour, per_hour)
  VALUES(CURRENT_DATE, DATEADD(DAY, 30, CURRENT_DATE), 13, 19, 2);
INSERT INTO photo_closed VALUES(1, DATEADD(DAY, 3, CURRENT_DATE));
INSERT INTO photo_reservation(company, rno, studio, at) VALUES
  (23, 2, 1, DATEADD(HOUR, 15, CAST(DATEADD(DAY, 2, CURRENT_DATE) AS TIMESTAMP))),
  (23, 3, 1, DATEADD(HOUR, 15, CAST(DATEADD(DAY, 2, CURRENT_DATE) AS TIMESTAMP)));
