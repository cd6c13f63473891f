-- Start-up popups: an announcement, and a capital-mode company whose popup notice leads to the shuttle card register.
INSERT INTO company(company, name, check_work_report, capital) VALUES(24, '수도권퀵', 0, 1), (25, '공지사항퀵', 0, 0);
INSERT INTO rider(company, rno, login_id, name, phone) VALUES(24, 1, 'capital1', '수도권기사', '01024000001'),
  (25, 1, 'announce1', '공지기사', '01025000001');
INSERT INTO device VALUES('01024000001', 'dev-24-1'), ('01025000001', 'dev-25-1');
INSERT INTO announcement(html, link) VALUES('<p>설 연휴 배차 안내</p>', '문의: 0211112222, 안내 https://example.com/help#faq');
INSERT INTO popup_notice(company, text) VALUES(24, '노선카드를 등록해야 셔틀에 탈 수 있습니다. 지금 등록하시겠습니까?');
