-- Stand-in for the app's server: the stored procedures that the app names (and the gateway calls
-- for login, PIN, -3, -4 and -7). Loaded after schema.sql by stubs/load, with DELIMITER //.
-- Choices where ../shared/protocol.md says "unknown":
--   * login (-5) is usp_login_android, PIN (-6) is usp_pin_android. The login's `pin` field is the
--     new session id; the PIN check needs it back as `expin`.
--   * usp_select_reseller_android(a1, a2, a3): a2 > 0 gives that one reseller's form, password and
--     PIN as *****; else a1's sub-resellers, all of them for a3 = -1, only active ones for a3 = 0.
--   * usp_select_reseller_payment_history(a1, a2, 'a3', 'from', 'to'): a1 = 0 lists what reseller
--     a2 received; a1 = 1 what a2 paid to its sub-reseller named a3 ('All' = every one of them).
--   * Empty dates do not filter. The request list shows newest first.
--   * usp_execute_request_level<N> takes the cost from its own rate row, not the phone's figure.

DELIMITER //

DROP FUNCTION IF EXISTS fn_session_ok //
CREATE FUNCTION fn_session_ok(p_id INT, p_session VARCHAR(40)) RETURNS TINYINT READS SQL DATA
BEGIN
    RETURN EXISTS (SELECT 1 FROM reseller WHERE id = p_id AND session = p_session AND status = 1);
END //

DROP PROCEDURE IF EXISTS usp_login_android //
CREATE PROCEDURE usp_login_android(p_user VARCHAR(50), p_pass VARCHAR(50), p_mac VARCHAR(100), p_domain VARCHAR(100),
                                   p_ip VARCHAR(50), p_agent VARCHAR(200))
BEGIN
    DECLARE v_id INT;
    DECLARE v_active TINYINT;
    SELECT id INTO v_id FROM reseller WHERE username = p_user AND password = BINARY p_pass AND status = 1;
    IF v_id IS NULL THEN
        SELECT 'Invalid user name or password.' AS exep;
    ELSE
        SELECT active INTO v_active FROM device WHERE reseller_id = v_id AND mac = p_mac;
        IF v_active = 0 THEN
            SELECT 'This device is not allowed.' AS exep;
        ELSE
            IF v_active IS NULL THEN
                INSERT INTO device (reseller_id, mac, ip, browser, updated) VALUES (v_id, p_mac, p_ip, p_agent, NOW());
            ELSE
                UPDATE device SET ip = p_ip, browser = p_agent, updated = NOW() WHERE reseller_id = v_id AND mac = p_mac;
            END IF;
            UPDATE reseller SET session = UUID(), last_login = NOW() WHERE id = v_id;
            SELECT 'Success' AS exep, id, p_domain AS domain, username AS user, password AS pass, session AS pin,
                   p_mac AS mac, credit_limit AS credit, IFNULL(parent_id, 0) AS p_id, balance, level AS reseller,
                   access, session, CURDATE() AS today, CURDATE() - INTERVAL 7 DAY AS lst_week,
                   CURDATE() - INTERVAL 30 DAY AS lst_month, auto_limit, pin_mobile, pin_bank, com_name
            FROM reseller WHERE id = v_id;
            SELECT 'All' AS name UNION ALL SELECT username FROM reseller WHERE parent_id = v_id;
        END IF;
    END IF;
END //

DROP PROCEDURE IF EXISTS usp_pin_android //
CREATE PROCEDURE usp_pin_android(p_id INT, p_pin VARCHAR(20), p_expin VARCHAR(40))
BEGIN
    IF EXISTS (SELECT 1 FROM reseller WHERE id = p_id AND pin = p_pin AND session = p_expin) THEN
        SELECT 'Success' AS exep, s.pin, r.service, r.prefix, r.type, r.rate, r.comm, r.charge, r.min_amount,
               r.max_amount, r.min_length, r.max_length, r.requr_pin, r.nid, r.name
        FROM rate r JOIN reseller s ON s.id = r.reseller_id WHERE r.reseller_id = p_id ORDER BY r.id;
    ELSE
        SELECT 'Invalid PIN.' AS exep;
    END IF;
END //

DROP PROCEDURE IF EXISTS usp_select_request_android //
CREATE PROCEDURE usp_select_request_android(p_req INT, p_id INT, p_mobile VARCHAR(20), p_from VARCHAR(20), p_to VARCHAR(20))
BEGIN
    DECLARE v_user VARCHAR(50);
    SELECT username INTO v_user FROM reseller WHERE id = p_id;
    SELECT q.id, q.created AS date, q.status, s.name AS service, q.phone, q.balance, r.username AS reseller, q.cost,
           q.res_bal, q.send_number, me.balance AS my_balance, q.trxid, q.ip, q.msg,
           q.lv1, q.lv2, q.lv3, q.lv4, q.lv5, q.lv6
    FROM request q JOIN service s ON s.id = q.service JOIN reseller r ON r.id = q.reseller_id
         JOIN reseller me ON me.id = p_id
    WHERE v_user IN (q.lv1, q.lv2, q.lv3, q.lv4, q.lv5, q.lv6)
      AND (p_req = 0 OR q.id = p_req)
      AND q.phone LIKE CONCAT(p_mobile, '%')
      AND (p_from = '' OR q.created >= CAST(p_from AS DATE))
      AND (p_to = '' OR q.created < CAST(p_to AS DATE) + INTERVAL 1 DAY)
    ORDER BY q.id DESC;
END //

DROP PROCEDURE IF EXISTS usp_execute_request //
CREATE PROCEDURE usp_execute_request(p_level INT, p_id INT, p_session VARCHAR(40), p_phone VARCHAR(20), p_amount VARCHAR(20),
                                     p_prefix VARCHAR(10), p_name VARCHAR(100), p_nid VARCHAR(50), p_type INT,
                                     p_service INT, p_opt INT, p_ip VARCHAR(50))
proc: BEGIN
    DECLARE v_rate, v_comm, v_charge, v_min, v_max, v_amount, v_cost, v_balance DECIMAL(12,2);
    DECLARE v_prefix VARCHAR(10);
    DECLARE v_parent, v_step, v_lvl, v_req INT;
    DECLARE v_lv VARCHAR(50);
    IF NOT fn_session_ok(p_id, p_session) THEN SELECT 'Session expired, please log in again.'; LEAVE proc; END IF;
    IF NOT EXISTS (SELECT 1 FROM reseller WHERE id = p_id AND level = p_level) THEN SELECT 'Invalid reseller level.'; LEAVE proc; END IF;
    IF p_amount NOT REGEXP '^[0-9]+(\\.[0-9]+)?$' THEN SELECT 'Invalid amount.'; LEAVE proc; END IF;
    SET v_amount = p_amount;
    SELECT rate, comm, charge, min_amount, max_amount, prefix INTO v_rate, v_comm, v_charge, v_min, v_max, v_prefix
    FROM rate WHERE reseller_id = p_id AND service = p_service AND type = p_type AND p_phone LIKE CONCAT(prefix, '%')
      AND CHAR_LENGTH(p_phone) BETWEEN min_length AND max_length
    ORDER BY CHAR_LENGTH(prefix) DESC LIMIT 1;
    IF v_prefix IS NULL THEN SELECT 'Invalid mobile no.'; LEAVE proc; END IF;
    SET v_cost = v_amount + v_rate * v_amount * v_charge / 100 - v_rate * v_amount * v_comm / 100;
    IF v_cost < v_min OR v_cost > v_max THEN SELECT 'Invalid amount.'; LEAVE proc; END IF;
    SELECT balance INTO v_balance FROM reseller WHERE id = p_id FOR UPDATE;
    IF v_balance + (SELECT credit_limit FROM reseller WHERE id = p_id) < v_cost THEN
        SELECT 'Insufficient balance.'; LEAVE proc;
    END IF;
    UPDATE reseller SET balance = balance - v_cost WHERE id = p_id;
    INSERT INTO request (reseller_id, service, type, opt, prefix, phone, balance, cost, res_bal, ip, name, nid, created)
        VALUES (p_id, p_service, p_type, p_opt, v_prefix, p_phone, v_amount, v_cost, v_balance - v_cost, p_ip, p_name, p_nid, NOW());
    -- lv1 is the requester, lv2 its parent, and so on up.
    SET v_req = LAST_INSERT_ID(), v_parent = p_id, v_lvl = 1;
    WHILE v_parent IS NOT NULL AND v_lvl <= 6 DO
        SELECT username, parent_id INTO v_lv, v_step FROM reseller WHERE id = v_parent;
        UPDATE request SET lv1 = IF(v_lvl = 1, v_lv, lv1), lv2 = IF(v_lvl = 2, v_lv, lv2), lv3 = IF(v_lvl = 3, v_lv, lv3),
                           lv4 = IF(v_lvl = 4, v_lv, lv4), lv5 = IF(v_lvl = 5, v_lv, lv5), lv6 = IF(v_lvl = 6, v_lv, lv6)
        WHERE id = v_req;
        SET v_parent = v_step, v_lvl = v_lvl + 1;
    END WHILE;
    SELECT balance FROM reseller WHERE id = p_id;
END //

DROP PROCEDURE IF EXISTS usp_select_internet_package_android //
CREATE PROCEDURE usp_select_internet_package_android(p_prefix VARCHAR(10))
BEGIN
    SELECT cost, pk_name FROM package WHERE prefix = p_prefix ORDER BY cost;
END //

DROP PROCEDURE IF EXISTS usp_select_reseller_payment_history //
CREATE PROCEDURE usp_select_reseller_payment_history(p_paid INT, p_id INT, p_name VARCHAR(50), p_from VARCHAR(20), p_to VARCHAR(20))
BEGIN
    SELECT p.ptype, p.pdate, r.username AS reseller, p.amount, p.account, p.pre_bal, p.description AS `desc`,
           me.balance AS my_balance
    FROM payment p JOIN reseller r ON r.id = p.reseller_id JOIN reseller me ON me.id = p_id
    WHERE ((p_paid = 0 AND p.reseller_id = p_id)
        OR (p_paid = 1 AND p.parent_id = p_id AND (p_name IN ('', 'All') OR r.username = p_name)))
      AND (p_from = '' OR p.pdate >= CAST(p_from AS DATE))
      AND (p_to = '' OR p.pdate < CAST(p_to AS DATE) + INTERVAL 1 DAY)
    ORDER BY p.id DESC;
END //

DROP PROCEDURE IF EXISTS usp_execute_reseller_payment_android //
CREATE PROCEDURE usp_execute_reseller_payment_android(p_child INT, p_amount VARCHAR(20), p_desc VARCHAR(200), p_return VARCHAR(1),
                                                      p_parent INT, p_mac VARCHAR(100))
proc: BEGIN
    DECLARE v_amount, v_child_bal, v_parent_bal DECIMAL(12,2);
    IF p_amount NOT REGEXP '^[0-9]+(\\.[0-9]+)?$' OR p_amount = 0 THEN SELECT 'Invalid amount.'; LEAVE proc; END IF;
    SET v_amount = p_amount;
    SELECT balance INTO v_child_bal FROM reseller WHERE id = p_child AND parent_id = p_parent FOR UPDATE;
    SELECT balance + credit_limit INTO v_parent_bal FROM reseller WHERE id = p_parent FOR UPDATE;
    IF v_child_bal IS NULL THEN SELECT 'Not your reseller.'; LEAVE proc; END IF;
    IF p_return = '1' THEN
        IF v_child_bal < v_amount THEN SELECT 'Reseller balance is too low.'; LEAVE proc; END IF;
        SET v_amount = -v_amount;
    ELSEIF v_parent_bal < v_amount THEN
        SELECT 'Insufficient balance.'; LEAVE proc;
    END IF;
    UPDATE reseller SET balance = balance + v_amount WHERE id = p_child;
    UPDATE reseller SET balance = balance - v_amount WHERE id = p_parent;
    INSERT INTO payment (reseller_id, parent_id, ptype, amount, pre_bal, account, description, pdate)
        VALUES (p_child, p_parent, IF(p_return = '1', 'Return', 'Add'), ABS(v_amount), v_child_bal, v_child_bal + v_amount, p_desc, NOW());
    SELECT 2;
END //

DROP PROCEDURE IF EXISTS usp_select_reseller_android //
CREATE PROCEDURE usp_select_reseller_android(p_parent INT, p_id INT, p_all INT)
BEGIN
    IF p_id > 0 THEN
        SELECT username, '*****' AS password, '*****' AS pincode, mobile, credit_limit, api, status, access
        FROM reseller WHERE id = p_id;
    ELSE
        SELECT r.id, r.username, r.mobile, IFNULL(r.last_login, '') AS login, r.balance,
               IF(r.status = 1, 'Active', 'Inactive') AS status,
               (SELECT IFNULL(SUM(amount), 0) FROM payment WHERE reseller_id = r.id AND ptype = 'Return') AS debit,
               IFNULL((SELECT amount FROM payment WHERE reseller_id = r.id AND ptype = 'Add' ORDER BY id DESC LIMIT 1), 0) AS credit,
               IFNULL((SELECT pdate FROM payment WHERE reseller_id = r.id ORDER BY id DESC LIMIT 1), '') AS account
        FROM reseller r WHERE r.parent_id = p_parent AND (p_all = -1 OR r.status = 1) ORDER BY r.id;
    END IF;
END //

DROP PROCEDURE IF EXISTS usp_execute_reseller_android //
CREATE PROCEDURE usp_execute_reseller_android(p_pk INT, p_session VARCHAR(40), p_user VARCHAR(50), p_pass VARCHAR(50),
                                              p_pin VARCHAR(20), p_mobile VARCHAR(20), p_credit VARCHAR(20), p_status INT,
                                              p_api INT, p_service VARCHAR(100), p_parent INT, p_mac VARCHAR(100), p_level INT)
proc: BEGIN
    DECLARE v_access VARCHAR(100) DEFAULT TRIM(TRAILING ',' FROM REPLACE(p_service, '|', ','));
    DECLARE v_credit DECIMAL(12,2) DEFAULT IF(p_credit REGEXP '^[0-9]+(\\.[0-9]+)?$', p_credit, 0);
    IF NOT fn_session_ok(p_parent, p_session) THEN SELECT 'Session expired, please log in again.'; LEAVE proc; END IF;
    IF p_pk = 0 THEN
        IF EXISTS (SELECT 1 FROM reseller WHERE username = p_user) THEN SELECT 'User name already exists.'; LEAVE proc; END IF;
        INSERT INTO reseller (parent_id, username, password, pin, mobile, level, credit_limit, access, api, status,
                              auto_limit, pin_mobile, pin_bank, com_name)
            SELECT id, p_user, p_pass, p_pin, p_mobile, p_level, v_credit, v_access, p_api, p_status,
                   auto_limit, pin_mobile, pin_bank, com_name FROM reseller WHERE id = p_parent;
        INSERT INTO rate (reseller_id, service, prefix, type, rate, comm, charge, min_amount, max_amount, min_length,
                          max_length, requr_pin, nid, name)
            SELECT LAST_INSERT_ID(), service, prefix, type, rate, comm, charge, min_amount, max_amount, min_length,
                   max_length, requr_pin, nid, name FROM rate WHERE reseller_id = p_parent;
    ELSE
        IF NOT EXISTS (SELECT 1 FROM reseller WHERE id = p_pk AND parent_id = p_parent) THEN SELECT 'Not your reseller.'; LEAVE proc; END IF;
        UPDATE reseller SET mobile = p_mobile, credit_limit = v_credit, access = v_access, api = p_api, status = p_status,
                            password = IF(p_pass = '*****', password, p_pass), pin = IF(p_pin = '*****', pin, p_pin)
        WHERE id = p_pk;
    END IF;
    SELECT 'Information has been successfully saved';
END //

DROP PROCEDURE IF EXISTS usp_select_device_by_reseller_android //
CREATE PROCEDURE usp_select_device_by_reseller_android(p_id INT)
BEGIN
    SELECT id, IF(active = 1, 'Active', 'Inactive') AS active, ip, os, updated AS `update`, browser
    FROM device WHERE reseller_id = p_id ORDER BY id;
END //

DROP PROCEDURE IF EXISTS usp_update_device_android //
CREATE PROCEDURE usp_update_device_android(p_device INT, p_active INT, p_parent VARCHAR(20), p_session VARCHAR(40))
BEGIN
    IF fn_session_ok(p_parent, p_session) AND EXISTS (SELECT 1 FROM device d JOIN reseller r ON r.id = d.reseller_id
                                                      WHERE d.id = p_device AND r.parent_id = p_parent) THEN
        UPDATE device SET active = p_active WHERE id = p_device;
        SELECT 1;
    ELSE
        SELECT 'Unable to update this device.';
    END IF;
END //

DROP PROCEDURE IF EXISTS usp_select_my_rate //
CREATE PROCEDURE usp_select_my_rate(p_id INT)
BEGIN
    SELECT r.id, CONCAT(s.name, ' ', r.prefix, ' type ', r.type) AS service, r.rate, r.comm, r.charge, r.status
    FROM rate r JOIN service s ON s.id = r.service WHERE r.reseller_id = p_id ORDER BY r.id;
END //

DROP PROCEDURE IF EXISTS usp_execute_rate_android //
CREATE PROCEDURE usp_execute_rate_android(p_rate_id INT, p_rate DECIMAL(8,2), p_comm DECIMAL(8,2), p_charge DECIMAL(8,2),
                                          p_status INT, p_parent VARCHAR(20), p_session VARCHAR(40))
BEGIN
    IF fn_session_ok(p_parent, p_session) AND EXISTS (SELECT 1 FROM rate t JOIN reseller r ON r.id = t.reseller_id
                                                      WHERE t.id = p_rate_id AND r.parent_id = p_parent) THEN
        UPDATE rate SET rate = p_rate, comm = p_comm, charge = p_charge, status = p_status WHERE id = p_rate_id;
        SELECT 1;
    ELSE
        SELECT 'Unable to update this rate.';
    END IF;
END //

DROP PROCEDURE IF EXISTS usp_select_profile //
CREATE PROCEDURE usp_select_profile(p_id INT)
BEGIN
    SELECT name, mobile, email, note FROM reseller WHERE id = p_id;
END //

DROP PROCEDURE IF EXISTS usp_update_profile //
CREATE PROCEDURE usp_update_profile(p_id INT, p_name VARCHAR(100), p_mobile VARCHAR(20), p_email VARCHAR(100), p_note VARCHAR(200))
BEGIN
    UPDATE reseller SET name = p_name, mobile = p_mobile, email = p_email, note = p_note WHERE id = p_id;
    SELECT 1;
END //

DROP PROCEDURE IF EXISTS usp_change_pass_pin //
CREATE PROCEDURE usp_change_pass_pin(p_tag_id INT, p_tag VARCHAR(10), p_id INT, p_value VARCHAR(50), p_mac VARCHAR(100))
BEGIN
    IF NOT EXISTS (SELECT 1 FROM device WHERE reseller_id = p_id AND mac = p_mac AND active = 1) THEN
        SELECT 'This device is not allowed.';
    ELSEIF p_tag = 'pass' THEN
        UPDATE reseller SET password = p_value WHERE id = p_id;
        SELECT 2;
    ELSEIF p_tag = 'pin' THEN
        UPDATE reseller SET pin = p_value WHERE id = p_id;
        SELECT 2;
    ELSE
        SELECT 'Unknown change.';
    END IF;
END //

DROP PROCEDURE IF EXISTS usp_execute_request_level1 //
CREATE PROCEDURE usp_execute_request_level1(p_id INT, p_session VARCHAR(40), p_phone VARCHAR(20), p_amount VARCHAR(20),
    p_prefix VARCHAR(10), p_name VARCHAR(100), p_nid VARCHAR(50), p_type INT, p_service INT, p_opt INT, p_ip VARCHAR(50))
    CALL usp_execute_request(1, p_id, p_session, p_phone, p_amount, p_prefix, p_name, p_nid, p_type, p_service, p_opt, p_ip) //

DROP PROCEDURE IF EXISTS usp_execute_request_level2 //
CREATE PROCEDURE usp_execute_request_level2(p_id INT, p_session VARCHAR(40), p_phone VARCHAR(20), p_amount VARCHAR(20),
    p_prefix VARCHAR(10), p_name VARCHAR(100), p_nid VARCHAR(50), p_type INT, p_service INT, p_opt INT, p_ip VARCHAR(50))
    CALL usp_execute_request(2, p_id, p_session, p_phone, p_amount, p_prefix, p_name, p_nid, p_type, p_service, p_opt, p_ip) //

DROP PROCEDURE IF EXISTS usp_execute_request_level3 //
CREATE PROCEDURE usp_execute_request_level3(p_id INT, p_session VARCHAR(40), p_phone VARCHAR(20), p_amount VARCHAR(20),
    p_prefix VARCHAR(10), p_name VARCHAR(100), p_nid VARCHAR(50), p_type INT, p_service INT, p_opt INT, p_ip VARCHAR(50))
    CALL usp_execute_request(3, p_id, p_session, p_phone, p_amount, p_prefix, p_name, p_nid, p_type, p_service, p_opt, p_ip) //

DELIMITER ;
