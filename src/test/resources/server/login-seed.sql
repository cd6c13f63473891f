INSERT INTO company(company, name, check_work_report, order_list) VALUES(3, '시험퀵', 0, TRUE);
INSERT INTO rider(company, rno, login_id, name, phone, deposit, pos_name) VALUES
  (3, 1, 'solo1', '이순신', '01011112222', 1000, '서울 중구'),
  (3, 2, 'twin2', '강감찬', '01033334444', 1000, ''),
  (3, 3, 'twin3', '을지문덕', '01033334444', 1000, '');
INSERT INTO device VALUES('01011112222', 'dev-solo'), ('01033334444', 'dev-twin');
