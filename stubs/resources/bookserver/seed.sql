-- Seed data of the stand-in for the app's server (books/*.php) -- not part of the app.
--
-- Seeded customer who can log in:   jane.reader@example.com / reader123   (custID 1, name Jane)
-- Another customer (holds a copy):  tom.holder@example.com  / holder123   (custID 2, name Tom)
--
-- Dates are relative to CURRENT_DATE, so the account periods (3, 6, 12 months) keep working.

-- Stores: Dallas TX (3), Austin TX (2), San Jose CA (2)
INSERT INTO stores (storeid, storeName, street, city, state, zip, latitude, longitude, phone, website, type, storeServices, rating, distance) VALUES
 (1, 'Lone Star Books',         '1201 Elm St',            'Dallas',   'TX', '75201', 32.7811,  -96.8003, '214-555-0101', 'http://www.lonestarbooks.example.com',  'bookstore',      'Buy, Rent, Used books',       4.5, 0.6),
 (2, 'Elm Street Used Books',   '2600 Elm St',            'Dallas',   'TX', '75226', 32.7840,  -96.7840, '214-555-0102', 'http://www.elmstreetbooks.example.com', 'bookstore',      'Buy, Used books',             3.5, 1.4),
 (3, 'Dallas Central Library',  '1515 Young St',          'Dallas',   'TX', '75201', 32.7771,  -96.7973, '214-555-0103', 'http://library.dallas.example.gov',     'public library', 'Borrow, Hold, Reading rooms', 4.0, 0.3),
 (4, 'Austin Page Turners',     '500 Congress Ave',       'Austin',   'TX', '78701', 30.2669,  -97.7431, '512-555-0104', 'http://www.pageturners.example.com',    'bookstore',      'Buy, Rent',                   4.0, 0.2),
 (5, 'Austin Public Library',   '710 W Cesar Chavez St',  'Austin',   'TX', '78701', 30.2655,  -97.7513, '512-555-0105', 'http://library.austin.example.gov',     'public library', 'Borrow, Hold, Events',        4.5, 0.6),
 (6, 'Bay Reads',               '150 S 1st St',           'San Jose', 'CA', '95113', 37.3333, -121.8891, '408-555-0106', 'http://www.bayreads.example.com',       'bookstore',      'Buy, Rent, Gift cards',       4.0, 0.1),
 (7, 'San Jose Public Library', '150 E San Fernando St',  'San Jose', 'CA', '95112', 37.3353, -121.8851, '408-555-0107', 'http://library.sanjose.example.gov',    'public library', 'Borrow, Hold, Study rooms',   3.5, 0.3);

INSERT INTO store_links (storeid, assStoreid) VALUES
 (1, 2), (2, 1), (1, 4), (4, 1), (3, 5), (5, 3), (3, 7), (7, 3), (4, 6), (6, 4);

-- Books: Fiction / Mystery / {Detective, Cozy}; Fiction / Science Fiction / Space Opera;
-- Fiction / Classics (no sub-sub category); Non-Fiction / History / {American History, World History};
-- Non-Fiction / Cooking (no sub-sub category)
INSERT INTO books (isbn, title, author, callNum, language, category, subCat, subsubCat) VALUES
 ('9780000000011', 'The Silent Witness',           'Ann Harper',   'FIC HAR',   'English', 'Fiction',     'Mystery',         'Detective'),
 ('9780000000028', 'Murder at the Bakery',         'Cora Bell',    'FIC BEL',   'English', 'Fiction',     'Mystery',         'Cozy'),
 ('9780000000035', 'Stars Beyond Orion',           'Leo Grant',    'SF GRA',    'English', 'Fiction',     'Science Fiction', 'Space Opera'),
 ('9780000000042', 'Pride and Prejudice',          'Jane Austen',  'FIC AUS',   'English', 'Fiction',     'Classics',        NULL),
 ('9780000000059', 'A History of Texas',           'Ruth Reed',    '976.4 REE', 'English', 'Non-Fiction', 'History',         'American History'),
 ('9780000000066', 'Cocina Mexicana',              'Maria Lopez',  '641.5 LOP', 'Spanish', 'Non-Fiction', 'Cooking',         NULL),
 ('9780000000073', 'The Gold Rush Years',          'Helen Ward',   '979.4 WAR', 'English', 'Non-Fiction', 'History',         'American History'),
 ('9780000000080', 'Empires of the Ancient World', 'Omar Haddad',  '930 HAD',   'English', 'Non-Fiction', 'History',         'World History');

-- Copies. Bookstores: a NULL price means not offered ('N/A'). Libraries: both prices 0 (borrow only).
INSERT INTO listings (storeid, isbn, salesPrice, rentPrice, condDesc, pubDate, holderID, quantity, rentDuration) VALUES
 (1, '9780000000011', 12.99, NULL, 'New',         DATE '2015-03-01', 'N/A', 5, NULL),  -- for sale
 (1, '9780000000028',  9.99, NULL, 'New',         DATE '2018-06-15', 'N/A', 4, NULL),
 (1, '9780000000035',  NULL, 3.50, 'Good',        DATE '2012-09-10', 'N/A', 3, 30),    -- for rent only
 (1, '9780000000066', 14.00, 4.00, 'New',         DATE '2019-02-01', 'N/A', 2, 21),    -- sale and rent
 (2, '9780000000011',  6.50, NULL, 'Used - Fair', DATE '2015-03-01', 'N/A', 1, NULL),
 (2, '9780000000059', 18.00, NULL, 'Used - Good', DATE '2010-05-20', 'N/A', 2, NULL),
 (3, '9780000000042',  0,    0,    'Good',        DATE '2003-01-01', 'N/A', 2, 21),    -- borrow only
 (3, '9780000000035',  0,    0,    'Good',        DATE '2012-09-10', 'N/A', 1, 21),
 (3, '9780000000059',  0,    0,    'Fair',        DATE '2010-05-20', 'N/A', 0, 21),    -- no copy left, not held
 (3, '9780000000011',  0,    0,    'Good',        DATE '2015-03-01', '2',   0, 14),    -- no copy left, held by Tom
 (4, '9780000000073', 15.00, 5.00, 'New',         DATE '2016-11-11', 'N/A', 3, 30),
 (4, '9780000000028',  8.99, NULL, 'New',         DATE '2018-06-15', 'N/A', 2, NULL),
 (5, '9780000000073',  0,    0,    'Good',        DATE '2016-11-11', 'N/A', 1, 21),
 (5, '9780000000080',  0,    0,    'Good',        DATE '2014-04-04', 'N/A', 2, 21),
 (6, '9780000000035', 11.00, NULL, 'New',         DATE '2012-09-10', 'N/A', 4, NULL),
 (6, '9780000000080', 20.00, 6.00, 'New',         DATE '2014-04-04', 'N/A', 2, 30),
 (7, '9780000000080',  0,    0,    'Good',        DATE '2014-04-04', 'N/A', 3, 21),
 (7, '9780000000073',  0,    0,    'Good',        DATE '2016-11-11', 'N/A', 2, 21);

INSERT INTO customers (custID, firstName, middleName, lastName, addrStNum, city, state, zip, emailAddress,
                       telephoneNumber, otherPhone, cardNumber, cardType, cardExp, cardCode, cardName, billingAddr, password) VALUES
 (1, 'Jane', NULL, 'Reader', '100 Main St', 'Dallas', 'TX', '75201', 'jane.reader@example.com',
  '214-555-0199', NULL, '4111111111111111', 'VISA', '12/27', '123', 'Jane Reader', '100 Main St, Dallas, TX 75201', 'reader123'),
 (2, 'Tom', NULL, 'Holder', '22 Lamar Blvd', 'Austin', 'TX', '78704', 'tom.holder@example.com',
  '512-555-0198', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'holder123');
ALTER TABLE customers ALTER COLUMN custID RESTART WITH 3;

INSERT INTO store_reviews (storeid, custID, subject, comment, reviewTime) VALUES
 (1, 1, 'Great store',  'Great selection and friendly staff.', DATEADD(DAY, -30, LOCALTIMESTAMP(0))),
 (1, 2, 'Rare finds',   'Found a rare mystery here.',          DATEADD(DAY, -12, LOCALTIMESTAMP(0))),
 (2, 2, 'Cheap',        'Good prices on used books.',          DATEADD(DAY, -50, LOCALTIMESTAMP(0))),
 (3, 1, 'Quiet',        'Quiet reading rooms.',                DATEADD(DAY, -5,  LOCALTIMESTAMP(0)));

INSERT INTO book_reviews (isbn, custID, subject, comment, reviewTime) VALUES
 ('9780000000011', 1, 'Gripping', 'Could not put it down.',    DATEADD(DAY, -25, LOCALTIMESTAMP(0))),
 ('9780000000011', 2, 'Clever',   'A clever detective story.', DATEADD(DAY, -8,  LOCALTIMESTAMP(0))),
 ('9780000000035', 1, 'Epic',     'Epic space adventure.',     DATEADD(DAY, -15, LOCALTIMESTAMP(0)));

INSERT INTO orders (tid, custID, transTime, title, storeName, orderStatus, msgToCust, msgToStore) VALUES
 (1001, 1, DATEADD(DAY, -20,  LOCALTIMESTAMP(0)), 'Stars Beyond Orion',           'Lone Star Books',        'Shipped',   'Ready for pickup at the front desk', ''),
 (1002, 1, DATEADD(DAY, -40,  LOCALTIMESTAMP(0)), 'Cocina Mexicana',              'Lone Star Books',        'Delivered', '', 'Please gift wrap it'),
 (1003, 1, DATEADD(DAY, -100, LOCALTIMESTAMP(0)), 'A History of Texas',           'Elm Street Used Books',  'Delivered', 'Thank you for your order', ''),
 (1004, 1, DATEADD(DAY, -200, LOCALTIMESTAMP(0)), 'Murder at the Bakery',         'Austin Page Turners',    'Received',  '', ''),
 (1005, 1, DATEADD(DAY, -400, LOCALTIMESTAMP(0)), 'The Silent Witness',           'Lone Star Books',        'Received',  '', ''),
 (1006, 1, DATEADD(DAY, -10,  LOCALTIMESTAMP(0)), 'Pride and Prejudice',          'Dallas Central Library', 'Borrowed',  '', ''),
 (1007, 1, DATEADD(DAY, -60,  LOCALTIMESTAMP(0)), 'A History of Texas',           'Dallas Central Library', 'Returned',  '', ''),
 (1008, 2, DATEADD(DAY, -15,  LOCALTIMESTAMP(0)), 'Empires of the Ancient World', 'Bay Reads',              'Shipped',   '', '');
ALTER TABLE orders ALTER COLUMN tid RESTART WITH 1009;

INSERT INTO payments (tid, cardType, cardNo, expDate, cvv, cardName, billAddr) VALUES
 (1001, 'VISA', '4111111111111111', '12/27', '123', 'Jane Reader', '100 Main St, Dallas, TX 75201');

-- Jane's ledger: last 3 months: Lone Star Books 7.00 + 14.00; up to 6 months also Elm Street Used
-- Books 18.00; up to 12 months also Austin Page Turners 8.99; 400 days ago (outside every period)
-- Lone Star Books 12.99.
INSERT INTO ledger (ledgerNum, custID, tid, ledgerDate, storeName, title, type, description, totPrice) VALUES
 (501, 1, 1001, DATEADD(DAY, -20,  CURRENT_DATE), 'Lone Star Books',       'Stars Beyond Orion',           'rent', 'rent of 2 x Stars Beyond Orion',           7.00),
 (502, 1, 1002, DATEADD(DAY, -40,  CURRENT_DATE), 'Lone Star Books',       'Cocina Mexicana',              'sale', 'sale of 1 x Cocina Mexicana',              14.00),
 (503, 1, 1003, DATEADD(DAY, -100, CURRENT_DATE), 'Elm Street Used Books', 'A History of Texas',           'sale', 'sale of 1 x A History of Texas',           18.00),
 (504, 1, 1004, DATEADD(DAY, -200, CURRENT_DATE), 'Austin Page Turners',   'Murder at the Bakery',         'sale', 'sale of 1 x Murder at the Bakery',         8.99),
 (505, 1, 1005, DATEADD(DAY, -400, CURRENT_DATE), 'Lone Star Books',       'The Silent Witness',           'sale', 'sale of 1 x The Silent Witness',           12.99),
 (506, 2, 1008, DATEADD(DAY, -15,  CURRENT_DATE), 'Bay Reads',             'Empires of the Ancient World', 'sale', 'sale of 1 x Empires of the Ancient World', 20.00);
ALTER TABLE ledger ALTER COLUMN ledgerNum RESTART WITH 507;

INSERT INTO out_items (custID, tid, title, storeName, type, outDate, dueDate, returned) VALUES
 (1, 1001, 'Stars Beyond Orion',  'Lone Star Books',        'rent',   DATEADD(DAY, -20, CURRENT_DATE), DATEADD(DAY, 10,  CURRENT_DATE), FALSE),
 (1, 1006, 'Pride and Prejudice', 'Dallas Central Library', 'borrow', DATEADD(DAY, -10, CURRENT_DATE), DATEADD(DAY, 11,  CURRENT_DATE), FALSE),
 (1, 1007, 'A History of Texas',  'Dallas Central Library', 'borrow', DATEADD(DAY, -60, CURRENT_DATE), DATEADD(DAY, -39, CURRENT_DATE), TRUE);

INSERT INTO memberships (custID, storeid, custFirstName, pin, joinDate, activate) VALUES
 (1, 3, 'Jane', '4321', DATEADD(YEAR, -2, CURRENT_DATE), 1),
 (1, 5, 'Jane', '8765', DATEADD(YEAR, -3, CURRENT_DATE), 0),
 (2, 7, 'Tom',  '1111', DATEADD(YEAR, -1, CURRENT_DATE), 1);

INSERT INTO directory (name, phone, pastor, cpastor, city, state, orgType) VALUES
 ('Grace Community Church',        '214-555-0301', 'Rev. John Miles', 'Rev. Amy Cole',   'Dallas',   'TX', 'Church'),
 ('First Baptist Church of Austin', '512-555-0302', 'Pastor Mark Lee', 'Pastor Ruth Kim', 'Austin',   'TX', 'Church'),
 ('St. Joseph Parish',             '408-555-0303', 'Fr. Daniel Cruz', NULL,              'San Jose', 'CA', 'Church'),
 ('Dallas Literacy Council',       '214-555-0401', 'Linda Park',      NULL,              'Dallas',   'TX', 'Organization'),
 ('Bay Area Readers Club',         '408-555-0402', 'Kevin Tran',      NULL,              'San Jose', 'CA', 'Organization');
