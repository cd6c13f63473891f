-- Seed data of the replacement server (stand-in for the app's server, not served): the default store a run starts from.
INSERT INTO config VALUES('tmap_key', 'YOUR_API_KEY');
INSERT INTO app_version VALUES('com.lantevik.LogiHelpV2', 1, 1, '새 버전이 있습니다. 업데이트해 주세요.');
INSERT INTO store_release VALUES('com.lantevik.LogiHelpV2', 1);
INSERT INTO company(company, name, tel, check_work_report, order_list, share_code1, alliance_id, enable_card, enable_tran,
  enable_stick, enable_after_pay) VALUES(1, '예시퀵', '0212345678', 0, TRUE, 10, 100, TRUE, TRUE, TRUE, TRUE);
INSERT INTO rider(company, rno, login_id, name, phone, deposit, pos_x, pos_y, pos_name) VALUES
  (1, 101, 'rider101', '홍길동', '01012345678', 50000, 127027595, 37497929, '서울 강남구 역삼동'),
  (1, 102, 'kim102', '김철수', '01055556666', 30000, 0, 0, ''),
  (1, 103, 'kim103', '김영희', '01055556666', 20000, 0, 0, '');
INSERT INTO device VALUES('01012345678', 'device-0001'), ('01055556666', 'device-0002');
INSERT INTO consent VALUES
  (1, '제1조(목적) 이 약관은 회사가 제공하는 배송 기사용 서비스의 이용 조건과 절차를 정합니다.'),
  (2, '회사는 기사 관리와 배차를 위하여 이름, 전화번호, 위치 정보를 수집하고 이용합니다. 수집한 정보는 탈퇴 시 지체 없이 파기합니다.'),
  (3, '회사는 본인 확인과 기기 인증을 위하여 단말기의 고유 식별 정보를 처리합니다.'),
  (4, '배차, 공지, 셔틀 정보를 알림으로 받습니다. 알림은 설정에서 끌 수 있습니다.');
INSERT INTO orders(tno, company, rno, state, start_name, dest_name, via1, charge, fee, done_at) VALUES
  (5001, 1, 101, 35, '역삼동 예시빌딩', '삼성동 예시타워', '', 12000, 2400, TIMESTAMP '2024-05-02 10:15:00'),
  (5002, 1, 101, 35, '논현동 예시상가', '서초동 예시오피스', '신사동', 15000, 3000, TIMESTAMP '2024-05-02 13:40:00');
INSERT INTO penalty VALUES(1, 101, TIMESTAMP '2024-05-02 18:00:00', 1000, '배송 지연');
INSERT INTO bbs(title, body) VALUES('게시판을 열었습니다', '기사님들의 이야기를 남겨 주세요.'), ('안전 운행', '우천 시 감속 운행 바랍니다.');
INSERT INTO announcement(html, link) VALUES('<p>이번 주 토요일은 야간 배차가 없습니다.</p>', '문의: 0212345678');
INSERT INTO page VALUES('/usernotice', '<html><head><meta charset="utf-8"></head><body><h3>{companyName} 개인정보 처리방침</h3>'
  || '<p>{companyName}은(는) {appName} 이용자의 개인정보를 배차와 정산에만 씁니다.</p><p>문의: {email}</p></body></html>');
RUNSCRIPT FROM 'classpath:server/seed-offers.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:server/seed-orders.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:server/seed-rider.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:server/seed-location.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:server/seed-voice.sql' CHARSET 'UTF-8';
RUNSCRIPT FROM 'classpath:server/seed-cards.sql' CHARSET 'UTF-8';
