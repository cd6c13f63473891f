-- The route guidance rows, but the T map sign-in stand-in knows another key than the app's.
RUNSCRIPT FROM 'classpath:server/cards-navi-seed.sql' CHARSET 'UTF-8';
UPDATE config SET v = 'another-apps-key' WHERE k = 'tmap_key';
