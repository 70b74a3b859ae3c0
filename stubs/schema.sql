-- Stand-in for the app's server database (the real one cannot be had): tables and a small seed.
-- Loaded afresh by stubs/load. Choices where ../shared/protocol.md says "unknown":
--   * level counts down from the top reseller (3) to the lowest (1); a new sub-reseller gets its
--     parent's level - 1, as AddResseler sends it.
--   * status 1 = active reseller or rate; device.active 1 = allowed.
--   * dates are stored as DATETIME; filters take any date MariaDB reads ('2026-1-5' too).

DROP TABLE IF EXISTS request, payment, device, rate, package, service, reseller;

CREATE TABLE reseller (
    id INT AUTO_INCREMENT PRIMARY KEY,
    parent_id INT NULL,
    username VARCHAR(50) NOT NULL UNIQUE,
    password VARCHAR(50) NOT NULL,
    pin VARCHAR(20) NOT NULL,
    name VARCHAR(100) NOT NULL DEFAULT '',
    mobile VARCHAR(20) NOT NULL DEFAULT '',
    email VARCHAR(100) NOT NULL DEFAULT '',
    note VARCHAR(200) NOT NULL DEFAULT '',
    level INT NOT NULL,
    balance DECIMAL(12,2) NOT NULL DEFAULT 0,
    credit_limit DECIMAL(12,2) NOT NULL DEFAULT 0,
    access VARCHAR(100) NOT NULL DEFAULT '',
    api TINYINT NOT NULL DEFAULT 0,
    status TINYINT NOT NULL DEFAULT 1,
    auto_limit DECIMAL(12,2) NOT NULL DEFAULT 0,
    pin_mobile TINYINT NOT NULL DEFAULT 1,
    pin_bank TINYINT NOT NULL DEFAULT 1,
    com_name VARCHAR(100) NOT NULL DEFAULT '',
    session VARCHAR(40) NULL,
    last_login DATETIME NULL
);

CREATE TABLE service (
    id INT PRIMARY KEY,
    name VARCHAR(50) NOT NULL
);

CREATE TABLE rate (
    id INT AUTO_INCREMENT PRIMARY KEY,
    reseller_id INT NOT NULL,
    service INT NOT NULL,
    prefix VARCHAR(10) NOT NULL,
    type INT NOT NULL,
    rate DECIMAL(8,2) NOT NULL,
    comm DECIMAL(8,2) NOT NULL,
    charge DECIMAL(8,2) NOT NULL,
    min_amount DECIMAL(12,2) NOT NULL,
    max_amount DECIMAL(12,2) NOT NULL,
    min_length INT NOT NULL,
    max_length INT NOT NULL,
    requr_pin TINYINT NOT NULL DEFAULT 1,
    nid TINYINT NOT NULL DEFAULT 0,
    name TINYINT NOT NULL DEFAULT 0,
    status TINYINT NOT NULL DEFAULT 1
);

CREATE TABLE package (
    id INT AUTO_INCREMENT PRIMARY KEY,
    prefix VARCHAR(10) NOT NULL,
    pk_name VARCHAR(100) NOT NULL,
    cost INT NOT NULL
);

CREATE TABLE device (
    id INT AUTO_INCREMENT PRIMARY KEY,
    reseller_id INT NOT NULL,
    mac VARCHAR(100) NOT NULL,
    ip VARCHAR(50) NOT NULL DEFAULT '',
    os VARCHAR(50) NOT NULL DEFAULT 'Android',
    browser VARCHAR(200) NOT NULL DEFAULT '',
    active TINYINT NOT NULL DEFAULT 1,
    updated DATETIME NOT NULL
);

CREATE TABLE payment (
    id INT AUTO_INCREMENT PRIMARY KEY,
    reseller_id INT NOT NULL,
    parent_id INT NULL,
    ptype VARCHAR(10) NOT NULL,
    amount DECIMAL(12,2) NOT NULL,
    pre_bal DECIMAL(12,2) NOT NULL,
    account DECIMAL(12,2) NOT NULL,
    description VARCHAR(200) NOT NULL DEFAULT '',
    pdate DATETIME NOT NULL
);

CREATE TABLE request (
    id INT AUTO_INCREMENT PRIMARY KEY,
    reseller_id INT NOT NULL,
    service INT NOT NULL,
    type INT NOT NULL,
    opt INT NOT NULL DEFAULT 0,
    prefix VARCHAR(10) NOT NULL DEFAULT '',
    phone VARCHAR(20) NOT NULL,
    balance DECIMAL(12,2) NOT NULL,
    cost DECIMAL(12,2) NOT NULL,
    res_bal DECIMAL(12,2) NOT NULL,
    send_number VARCHAR(20) NOT NULL DEFAULT '',
    trxid VARCHAR(50) NOT NULL DEFAULT '',
    ip VARCHAR(50) NOT NULL DEFAULT '',
    status VARCHAR(20) NOT NULL DEFAULT 'Pending',
    msg VARCHAR(200) NOT NULL DEFAULT '',
    name VARCHAR(100) NOT NULL DEFAULT '',
    nid VARCHAR(50) NOT NULL DEFAULT '',
    lv1 VARCHAR(50) NOT NULL DEFAULT '',
    lv2 VARCHAR(50) NOT NULL DEFAULT '',
    lv3 VARCHAR(50) NOT NULL DEFAULT '',
    lv4 VARCHAR(50) NOT NULL DEFAULT '',
    lv5 VARCHAR(50) NOT NULL DEFAULT '',
    lv6 VARCHAR(50) NOT NULL DEFAULT '',
    created DATETIME NOT NULL
);

-- Seed -------------------------------------------------------------------------------------------
INSERT INTO reseller (id, parent_id, username, password, pin, name, mobile, email, level, balance, credit_limit,
                      access, status, auto_limit, com_name) VALUES
    (1, NULL, 'admin',    'Admin123',  '1234', 'Head Office', '01710000001', 'admin@example.com', 3, 5000, 0,   '1,3,4,5,6,7,8,9,10', 1, 1000, 'Dravenix Telecom'),
    (2, 1,    'dealer',   'Dealer123', '5678', 'City Dealer', '01810000002', '',                  2, 1000, 200, '1,3,4',              1, 500,  'Dravenix Telecom'),
    (3, 2,    'retailer', 'Retail123', '4321', 'Corner Shop', '01910000003', '',                  1, 300,  0,   '1,3',                1, 200,  'Dravenix Telecom'),
    (4, 1,    'oldshop',  'Oldshop123','1111', 'Closed Shop', '01510000004', '',                  2, 0,    0,   '1',                  0, 100,  'Dravenix Telecom');

INSERT INTO service (id, name) VALUES
    (1, 'FlexiLoad'), (3, 'bKash'), (4, 'Rocket'), (5, 'Nagad'), (6, 'U Cash'),
    (7, 'Sure Cash'), (8, 'My Cash'), (9, 'Tele Cash'), (10, 'MCash');

-- The admin's rates: FlexiLoad for every operator prefix (1 Prepaid, 2 PostPaid, 14 Skitto on GP),
-- then one row for each mobile-money type that RequestActivity sends.
INSERT INTO rate (reseller_id, service, prefix, type, rate, comm, charge, min_amount, max_amount, min_length, max_length) VALUES
    (1, 1, '017', 1, 1, 2.5, 0.5, 10, 1000, 11, 11), (1, 1, '013', 1, 1, 2.5, 0.5, 10, 1000, 11, 11),
    (1, 1, '019', 1, 1, 2.5, 0.5, 10, 1000, 11, 11), (1, 1, '014', 1, 1, 2.5, 0.5, 10, 1000, 11, 11),
    (1, 1, '018', 1, 1, 2.5, 0.5, 10, 1000, 11, 11), (1, 1, '016', 1, 1, 2.5, 0.5, 10, 1000, 11, 11),
    (1, 1, '015', 1, 1, 2.5, 0.5, 10, 1000, 11, 11),
    (1, 1, '017', 2, 1, 1,   0,   10, 5000, 11, 11), (1, 1, '018', 2, 1, 1,   0,   10, 5000, 11, 11),
    (1, 1, '019', 2, 1, 1,   0,   10, 5000, 11, 11), (1, 1, '017', 14, 1, 2.5, 0,  10, 1000, 11, 11),
    (1, 3, '01', 6, 1, 0.5, 0, 50, 25000, 11, 11), (1, 3, '01', 5, 1, 0, 1.85, 50, 25000, 11, 11),
    (1, 4, '01', 7, 1, 0.5, 0, 50, 25000, 11, 12), (1, 5, '01', 8, 1, 0.5, 0, 50, 25000, 11, 11),
    (1, 6, '01', 9, 1, 0.5, 0, 50, 25000, 11, 11), (1, 7, '01', 10, 1, 0.5, 0, 50, 25000, 11, 11),
    (1, 8, '01', 11, 1, 0.5, 0, 50, 25000, 11, 11), (1, 9, '01', 12, 1, 0.5, 0, 50, 25000, 11, 11),
    (1, 10, '01', 13, 1, 0.5, 0, 50, 25000, 11, 11);
UPDATE rate SET nid = 1, name = 1 WHERE service = 4;

-- Each sub-reseller starts from its parent's rates with one point less commission.
INSERT INTO rate (reseller_id, service, prefix, type, rate, comm, charge, min_amount, max_amount, min_length, max_length, nid, name)
    SELECT r.id, a.service, a.prefix, a.type, a.rate, GREATEST(a.comm - 1, 0), a.charge, a.min_amount, a.max_amount,
           a.min_length, a.max_length, a.nid, a.name
    FROM rate a JOIN reseller r ON r.id IN (2, 3, 4) WHERE a.reseller_id = 1;

INSERT INTO package (prefix, pk_name, cost) VALUES
    ('017', 'GP 1GB 7 Days', 98), ('017', 'GP 5GB 30 Days', 299), ('017', 'GP 20GB 30 Days', 499),
    ('018', 'Robi 2GB 7 Days', 119), ('018', 'Robi 10GB 30 Days', 449),
    ('016', 'Airtel 1GB 3 Days', 49), ('016', 'Airtel 6GB 30 Days', 318),
    ('015', 'Teletalk 2GB 7 Days', 78), ('015', 'Teletalk 8GB 30 Days', 248),
    ('019', 'Banglalink 1.5GB 7 Days', 108), ('019', 'Banglalink 12GB 30 Days', 497);

INSERT INTO device (reseller_id, mac, ip, browser, active, updated) VALUES
    (2, 'dealer-phone-1', '127.0.0.1', 'Dalvik/2.1.0', 1, NOW() - INTERVAL 2 DAY),
    (2, 'dealer-phone-2', '127.0.0.1', 'Dalvik/2.1.0', 0, NOW() - INTERVAL 40 DAY);

INSERT INTO payment (reseller_id, parent_id, ptype, amount, pre_bal, account, description, pdate) VALUES
    (1, NULL, 'Add', 4000, 1000, 5000, 'Opening deposit', NOW() - INTERVAL 10 DAY),
    (1, NULL, 'Add', 1000, 0, 1000, 'First deposit', NOW() - INTERVAL 90 DAY),
    (2, 1, 'Add', 1000, 0, 1000, 'Weekly stock', NOW() - INTERVAL 3 DAY),
    (2, 1, 'Return', 100, 1100, 1000, 'Correction', NOW() - INTERVAL 60 DAY),
    (3, 2, 'Add', 300, 0, 300, 'Opening stock', NOW() - INTERVAL 2 DAY);

INSERT INTO request (reseller_id, service, type, opt, prefix, phone, balance, cost, res_bal, trxid, ip, status, msg, lv1, lv2, lv3, created) VALUES
    (1, 1, 1, 1, '017', '01711111111', 100, 98, 5098, 'TX1001', '127.0.0.1', 'Completed', 'Recharge done', 'admin', '', '', NOW() - INTERVAL 1 DAY),
    (1, 3, 6, 6, '01', '01822222222', 500, 497.5, 5196, 'TX1002', '127.0.0.1', 'Failed', 'Wrong number', 'admin', '', '', NOW() - INTERVAL 5 DAY),
    (1, 1, 1, 3, '018', '01833333333', 50, 49, 5245, '', '127.0.0.1', 'Pending', '', 'admin', '', '', NOW() - INTERVAL 20 DAY),
    (2, 1, 1, 2, '019', '01944444444', 200, 197, 1000, 'TX1004', '127.0.0.1', 'Completed', 'Recharge done', 'dealer', 'admin', '', NOW() - INTERVAL 1 DAY);
