-- A photo booking period, but no studio listed yet.
INSERT INTO company(company, name, check_work_report) VALUES(23, '사진퀵', 0);
INSERT INTO rider(company, rno, login_id, name, phone) VALUES(23, 1, 'photo1', '한사진', '01023230001');
INSERT INTO device VALUES('01023230001', 'dev-photo1');
INSERT INTO photo_period(first_day, last_day, start_hour, end_hour, per_hour)
  VALUES(CURRENT_DATE, DATEADD(DAY, 30, CURRENT_DATE), 13, 19, 2);
