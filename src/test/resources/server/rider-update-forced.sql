-- The rider test rows with a version below the lowest one allowed. (Stand-in server data, not served.)
RUNSCRIPT FROM 'classpath:server/rider-seed.sql' CHARSET 'UTF-8';
UPDATE app_version SET version_code = 3, min_code = 2, update_msg = '이 버전은 더 쓸 수 없습니다. 업데이트해 주세요.';
