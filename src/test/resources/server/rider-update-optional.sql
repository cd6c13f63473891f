-- The rider test rows with a newer version that riders may take later. (Stand-in server data, not served.)
RUNSCRIPT FROM 'classpath:server/rider-seed.sql' CHARSET 'UTF-8';
UPDATE app_version SET version_code = 2, update_msg = '새 버전 2가 나왔습니다. 업데이트해 주세요.';
