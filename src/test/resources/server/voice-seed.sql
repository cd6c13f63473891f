-- The voice tests' rows: two companies (7 keeps the mic 30 s, 8 only 3 s), riders beside one another and one far off,
-- the offices (PCs) of company 7.
INSERT INTO company(company, name, check_work_report, order_list, alliance_id, share_code1, mic_seconds) VALUES
  (7, '보이스퀵', 0, TRUE, 70, 71, 30), (8, '한빛퀵', 0, TRUE, 80, 81, 3);
INSERT INTO rider(company, rno, login_id, name, phone, pos_x, pos_y, pos_name) VALUES
  (7, 1, 'voice1', '박보검', '01070000001', 127027595, 37497929, '서울 강남구 역삼동'),
  (7, 2, 'voice2', '정우성', '01070000002', 127028595, 37498429, '서울 강남구 역삼동'),
  (7, 3, 'voice3', '한지민', '01070000003', 127100000, 37550000, '서울 광진구'),
  (8, 1, 'hanbit1', '송강호', '01080000001', 127027595, 37497929, '서울 강남구 역삼동'),
  (8, 2, 'hanbit2', '전도연', '01080000002', 127027000, 37497000, '서울 강남구 역삼동');
INSERT INTO device VALUES('01070000001', 'dev-voice-1'), ('01070000002', 'dev-voice-2'), ('01070000003', 'dev-voice-3'),
  ('01080000001', 'dev-hanbit-1'), ('01080000002', 'dev-hanbit-2');
INSERT INTO office VALUES(7, 900, '보이스퀵 역삼 사무실', 127028600, 37498800), (7, 901, '보이스퀵 수원 사무실', 127010000, 37260000);
