INSERT INTO app_version VALUES('com.lantevik.LogiHelpV2', 42, 1, '');
INSERT INTO store_release VALUES('com.lantevik.LogiHelpV2', 42);
INSERT INTO company(company, name) VALUES(7, '시험회사');
INSERT INTO rider(company, rno, login_id, name, phone, deposit) VALUES(7, 1, 't1', '시험기사', '01099990000', 7000);
INSERT INTO device VALUES('01099990000', 'test-device');
INSERT INTO orders(tno, company, rno, state, start_name, dest_name, charge, fee, done_at) SELECT 9000 + X, 7, 1, 35,
  CONCAT('출발지 ', X), CONCAT('도착지 ', X), 1000, 100, DATEADD(MINUTE, X, TIMESTAMP '2024-06-01 09:00:00') FROM SYSTEM_RANGE(1, 60);
INSERT INTO penalty VALUES(7, 1, TIMESTAMP '2024-06-01 20:00:00', 500, '지연');
