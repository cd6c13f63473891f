-- Procedures of the replacement server (stand-in for the app's server, not served): the rider area (work day,
-- notices, feedback, income and deposits, my info). Blocks as in procedures.sql; see stubs/server/CONTRACT.md.

-- @setDontSendOrder
UPDATE rider SET dont_send_order = (:dontSend <> 0) WHERE company = :session_company AND rno = :session_rno;
SELECT CASE WHEN dont_send_order THEN 1 ELSE 0 END AS "INT" FROM rider WHERE company = :session_company AND rno = :session_rno;

-- @selectGcmNotices
SELECT title AS NoticeTitle, body AS NoticeMent, FORMATDATETIME(at, 'yyyy-MM-dd HH:mm:ss') AS NoticeDate FROM notice
  WHERE kind = 'HELP' AND (company IS NULL OR company = :session_company) AND :session_company IS NOT NULL
  AND at >= CAST(:from AS DATE) AND at < DATEADD(DAY, 1, CAST(:to AS DATE)) ORDER BY at DESC;

-- @selectRiderNotices
SELECT title AS NoticeTitle, body AS NoticeMent, FORMATDATETIME(at, 'yyyy-MM-dd HH:mm:ss') AS NoticeDate FROM notice
  WHERE kind = 'RIDER' AND company = :session_company AND (rno IS NULL OR rno = :session_rno)
  AND at >= CAST(:from AS DATE) AND at < DATEADD(DAY, 1, CAST(:to AS DATE)) ORDER BY at DESC;

-- @insertRiderFeedback
INSERT INTO feedback(company, rno, type, text) SELECT company, rno, :type, :text FROM rider
  WHERE company = :session_company AND rno = :session_rno;
SELECT COUNT(*) AS "INT" FROM feedback WHERE company = :session_company AND rno = :session_rno;

-- Six rows, the given month ("yyyy.MM") and the five before it; Etc is what the other entries took out, Penalty is
-- signed as the screens add it (a penalty taken is negative), Items the number of other entries.
-- @selectMonthlyIncome
SELECT FORMATDATETIME(m.d, 'yyyyMM') AS "Month",
  (SELECT COUNT(*) FROM orders o WHERE o.company = :session_company AND o.rno = :session_rno AND o.state = 35
    AND o.done_at >= m.d AND o.done_at < DATEADD(MONTH, 1, m.d)) AS "Count",
  (SELECT COALESCE(SUM(o.charge), 0) FROM orders o WHERE o.company = :session_company AND o.rno = :session_rno
    AND o.state = 35 AND o.done_at >= m.d AND o.done_at < DATEADD(MONTH, 1, m.d)) AS Charge,
  (SELECT COALESCE(SUM(o.fee), 0) FROM orders o WHERE o.company = :session_company AND o.rno = :session_rno
    AND o.state = 35 AND o.done_at >= m.d AND o.done_at < DATEADD(MONTH, 1, m.d)) AS Deposit,
  (SELECT COALESCE(-SUM(l.amount), 0) FROM deposit_ledger l WHERE l.company = :session_company AND l.rno = :session_rno
    AND l.kind = 'ETC' AND l.at >= m.d AND l.at < DATEADD(MONTH, 1, m.d)) AS Etc,
  (SELECT COALESCE(-SUM(p.amount), 0) FROM penalty p WHERE p.company = :session_company AND p.rno = :session_rno
    AND p.at >= m.d AND p.at < DATEADD(MONTH, 1, m.d)) AS Penalty,
  (SELECT COUNT(*) FROM deposit_ledger l WHERE l.company = :session_company AND l.rno = :session_rno
    AND l.kind = 'ETC' AND l.at >= m.d AND l.at < DATEADD(MONTH, 1, m.d)) AS Items
  FROM (SELECT DATEADD(MONTH, -X, CAST(CONCAT(REPLACE(:month, '.', '-'), '-01') AS DATE)) AS d FROM SYSTEM_RANGE(0, 5)) m
  WHERE :session_company IS NOT NULL ORDER BY m.d DESC;
-- parent
SELECT balance FROM deposit_balance WHERE company = :session_company AND rno = :session_rno;

-- @selectMonthlyIncomeOther
SELECT FORMATDATETIME(at, 'yyyyMMdd HHmmss') AS "Date", amount AS Amount, note AS Note FROM deposit_ledger
  WHERE company = :session_company AND rno = :session_rno AND kind = 'ETC' AND FORMATDATETIME(at, 'yyyyMM') = :month
  ORDER BY at;

-- The penalties of a month ("yyyyMM") as charged: positive.
-- @selectMonthlyPenalty
SELECT FORMATDATETIME(at, 'yyyyMMdd HHmmss') AS "Date", amount AS Amount FROM penalty
  WHERE company = :session_company AND rno = :session_rno AND FORMATDATETIME(at, 'yyyyMM') = :month ORDER BY at;

-- Every movement of the deposit account from one day to another ("yyyy-MM-dd"), newest first, with the balance after it.
-- @selectDepositLog
SELECT FORMATDATETIME(at, 'yyyy-MM-dd') AS "Date", FORMATDATETIME(at, 'HH:mm') AS "Time", balance AS Balance,
  amount AS Deposit, note AS Etc FROM deposit_log WHERE company = :session_company AND rno = :session_rno
  AND at >= CAST(:from AS DATE) AND at < DATEADD(DAY, 1, CAST(:to AS DATE)) ORDER BY at DESC, ord DESC, seq DESC;

-- @selectMyRiderInfo
SELECT b.balance AS Deposit, r.name AS Name, r.rno AS RNo, COALESCE(p.ssn, '') AS SSN, r.phone AS Phone,
  COALESCE(p.licence, '') AS Licence, COALESCE(FORMATDATETIME(p.join_date, 'yyyy-MM-dd'), '') AS JoinDate,
  r.login_id AS ID, COALESCE(p.prize, 0) AS Prize, COALESCE(p.warning, 0) AS Warning, c.name AS Company, '' AS Unused,
  COALESCE(c.tel, '') AS CompanyTel, COALESCE(p.insurance, '') AS Insurance, COALESCE(p.insurance_date, '') AS InsuranceDate,
  COALESCE(p.insurance_no, '') AS InsuranceNo, COALESCE(p.bank1, '') AS Bank1, COALESCE(p.account1, '') AS Account1,
  COALESCE(p.bank2, '') AS Bank2, COALESCE(p.account2, '') AS Account2, COALESCE(p.bank3, '') AS Bank3,
  COALESCE(p.account3, '') AS Account3, COALESCE(p.grade, '') AS Grade
  FROM rider r JOIN company c ON c.company = r.company JOIN deposit_balance b ON b.company = r.company AND b.rno = r.rno
  LEFT JOIN rider_profile p ON p.company = r.company AND p.rno = r.rno
  WHERE r.company = :session_company AND r.rno = :session_rno;

-- My info asks for the profile photo of the rider logged in (nFlag 1); it comes as push 50000.
-- @sendAllocRange
INSERT INTO push_queue(session, code) SELECT :session, 50000 FROM rider_profile WHERE company = :nCompany AND rno = :nRNo
  AND company = :session_company AND rno = :session_rno AND photo IS NOT NULL AND :nFlag = 1;
SELECT COUNT(*) AS "INT" FROM rider_profile WHERE company = :nCompany AND rno = :nRNo AND company = :session_company
  AND rno = :session_rno AND photo IS NOT NULL;

-- @push50000
SELECT photo AS strImage FROM rider_profile WHERE company = :session_company AND rno = :session_rno AND photo IS NOT NULL;

-- @sendPictureRecord
MERGE INTO rider_profile(company, rno, photo) KEY(company, rno) SELECT company, rno, :image FROM rider
  WHERE company = :session_company AND rno = :session_rno;
SELECT '' AS "STRING";

-- @requestPhotoRetake
INSERT INTO photo_retake(company, rno) SELECT company, rno FROM rider WHERE company = :session_company AND rno = :session_rno;
SELECT CONCAT('사진 재촬영 요청이 접수되었습니다. 사무실에서 촬영 일정을 알려 드립니다. (', COUNT(*), '번째 요청)') AS "STRING"
  FROM photo_retake WHERE company = :session_company AND rno = :session_rno HAVING COUNT(*) > 0;
