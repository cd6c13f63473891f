-- The rider test rows with a newer version in the store and no update action from the office. (Stand-in server data, not served.)
RUNSCRIPT FROM 'classpath:server/rider-seed.sql' CHARSET 'UTF-8';
INSERT INTO store_release VALUES('com.lantevik.LogiHelpV2', 2);
