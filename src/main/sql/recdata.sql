-- The bundled database, asset src/main/assets/recdata. Rebuild it with:
--   rm -f src/main/assets/recdata && sqlite3 src/main/assets/recdata < src/main/sql/recdata.sql
CREATE TABLE AllData (_id INTEGER PRIMARY KEY AUTOINCREMENT, myid TEXT, title TEXT, poet TEXT, book TEXT, cat TEXT, topic TEXT, radeef TEXT, [DESC] TEXT, rating TEXT, bookmark TEXT, local TEXT, language TEXT);
CREATE TABLE poet (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count TEXT);
CREATE TABLE book (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count TEXT);
CREATE TABLE cat (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count TEXT);
CREATE TABLE topic (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count TEXT);
CREATE TABLE radeef (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count TEXT);
CREATE TABLE collections (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count TEXT, poems TEXT, uid TEXT, views TEXT);
CREATE TABLE courses (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "values" TEXT, type TEXT);
CREATE TABLE info (name TEXT, value TEXT);
CREATE TABLE dic (word TEXT);
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

INSERT INTO AllData (_id, myid, title, poet, book, cat, topic, radeef, language) VALUES
(1, 'p1', 'دل ناداں', 'مرزا غالب', 'دیوان غالب', 'غزل', 'عشق', 'ہے', 'urdu'),
(2, 'p2', 'ہستی کا فریب', 'مرزا غالب', 'دیوان غالب', 'غزل', 'زندگی,عشق', 'نہیں', 'urdu'),
(3, 'p3', 'آئینہ خانہ', 'مرزا غالب', 'دیوان غالب', 'غزل', 'عشق حقیقی', 'میں', 'urdu'),
(4, 'p4', 'شب ہجراں', 'مرزا غالب', 'دیوان غالب', 'غزل', 'عشق', 'ہے', 'urdu'),
(5, 'p5', 'نالہ و فریاد', 'مرزا غالب', 'دیوان غالب', 'رباعی', 'زندگی', 'کیا', 'urdu'),
(6, 'p6', 'چراغ سحر', 'میر تقی میر', 'کلیات میر', 'غزل', 'عشق,فطرت', 'ہے', 'urdu'),
(7, 'p7', 'گلشن کی ہوا', 'میر تقی میر', 'کلیات میر', 'غزل', 'فطرت', 'نہیں', 'urdu'),
(8, 'p8', 'دل کی بستی', 'میر تقی میر', 'کلیات میر', 'غزل', 'عشق', 'میں', 'urdu'),
(9, 'p9', 'آہ سحر گاہی', 'میر تقی میر', 'کلیات میر', 'رباعی', 'عشق حقیقی', 'کیا', 'urdu'),
(10, 'p10', 'شکوہ', 'علامہ اقبال', 'بانگ درا', 'نظم', 'وطن', 'ہے', 'urdu'),
(11, 'p11', 'ترانہ', 'علامہ اقبال', 'بانگ درا', 'نظم', 'وطن', 'نہیں', 'urdu'),
(12, 'p12', 'پرندے کی فریاد', 'علامہ اقبال', 'بانگ درا', 'نظم', 'فطرت,زندگی', 'میں', 'urdu'),
(13, 'p13', 'ہمالہ', 'علامہ اقبال', 'بانگ درا', 'نظم', 'فطرت,وطن', 'ہے', 'urdu'),
(14, 'p14', 'شاہیں', 'علامہ اقبال', 'بال جبریل', 'نظم', 'زندگی', 'کیا', 'urdu'),
(15, 'p15', 'خودی کا سر', 'علامہ اقبال', 'بال جبریل', 'غزل', 'زندگی,عشق حقیقی', 'ہے', 'urdu'),
(16, 'p16', 'ستاروں سے آگے', 'علامہ اقبال', 'بال جبریل', 'غزل', 'عشق', 'نہیں', 'urdu'),
(17, 'p17', 'فقر و غنا', 'علامہ اقبال', 'بال جبریل', 'قطعہ', 'زندگی', 'میں', 'urdu'),
(18, 'p18', 'پہلی سی محبت', 'فیض احمد فیض', 'نقش فریادی', 'نظم', 'عشق', 'ہے', 'urdu'),
(19, 'p19', 'تنہائی', 'فیض احمد فیض', 'نقش فریادی', 'نظم', 'زندگی', 'نہیں', 'urdu'),
(20, 'p20', 'رقیب سے', 'فیض احمد فیض', 'نقش فریادی', 'نظم', 'عشق', 'میں', 'urdu'),
(21, 'p21', 'چند روز اور', 'فیض احمد فیض', 'نقش فریادی', 'قطعہ', 'وطن', 'کیا', 'urdu'),
(22, 'p22', 'بول', 'فیض احمد فیض', 'نقش فریادی', 'نظم', 'وطن,زندگی', 'ہے', 'urdu'),
(23, 'p23', 'صبح آزادی', 'فیض احمد فیض', 'نقش فریادی', 'نظم', 'وطن', 'نہیں', 'urdu'),
(24, 'p24', 'موضوع سخن', 'فیض احمد فیض', 'نقش فریادی', 'نظم', 'نامعلوم موضوع', 'میں', 'urdu');

-- Empty counts are counted by ItemAdapter on first show and written back.
INSERT INTO poet (_id, name, count) VALUES (1, 'مرزا غالب', '5'), (2, 'میر تقی میر', '4'), (3, 'علامہ اقبال', '8'), (4, 'فیض احمد فیض', NULL);
INSERT INTO book (_id, name, count) VALUES (1, 'دیوان غالب', '5'), (2, 'کلیات میر', '4'), (3, 'بانگ درا', '4'), (4, 'بال جبریل', NULL), (5, 'نقش فریادی', NULL);
INSERT INTO cat (_id, name, count) VALUES (1, 'غزل', '9'), (2, 'نظم', '11'), (3, 'رباعی', NULL), (4, 'قطعہ', '2');
INSERT INTO topic (_id, name, count) VALUES (1, 'عشق', NULL), (2, 'عشق حقیقی', NULL), (3, 'زندگی', NULL), (4, 'وطن', NULL), (5, 'فطرت', NULL);
INSERT INTO radeef (_id, name, count) VALUES (1, 'ہے', '8'), (2, 'نہیں', '6'), (3, 'میں', NULL), (4, 'کیا', '4');
INSERT INTO courses (_id, name, "values", type) VALUES (1, 'غالب کا انتخاب', '4,1,3', 'poems'), (2, 'اقبال کی نظمیں', '13,10,12,11', 'poems');
INSERT INTO info (name, value) VALUES ('saved', '0'), ('bookmarks', '0');
INSERT INTO dic (word) VALUES ('دل'), ('دلبر'), ('دلیل'), ('درد'), ('دریا'), ('دنیا'), ('عشق'), ('عاشق'), ('غزل');
