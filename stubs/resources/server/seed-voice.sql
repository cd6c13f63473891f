-- Seed data of the replacement server (stand-in for the app's server, not served): the voice area's rows, run from seed.sql.
-- The dispatch offices (PCs) of 예시퀵: one beside 홍길동's position, one across the district.
INSERT INTO office VALUES(1, 900, '예시퀵 역삼 사무실', 127028600, 37498800), (1, 901, '예시퀵 삼성 사무실', 127063000, 37508800);
