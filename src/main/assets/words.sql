-- The bundled word database. DatabaseInitializer runs these statements once, when the app has no
-- database yet. A statement ends with ';' at the end of a line. Word ids are positions in
-- alphabetical order (IndexActivity's letter ranges); only the first words of each letter ship.

CREATE TABLE words (
    id INTEGER PRIMARY KEY,
    english TEXT NOT NULL,
    phonetic TEXT,
    chinese TEXT,
    shengci INTEGER NOT NULL DEFAULT 0,
    test_state INTEGER NOT NULL DEFAULT 0,
    rand_order INTEGER
);

-- Essays (at_catid '1') and sentences (at_catid '2'), content in HTML.
CREATE TABLE articles (
    at_aid TEXT PRIMARY KEY,
    at_catid TEXT,
    at_title TEXT,
    at_summary TEXT,
    content TEXT
);

CREATE TABLE ds (date TEXT PRIMARY KEY, content TEXT, note TEXT, picture2 TEXT);
CREATE TABLE wb_article (url TEXT PRIMARY KEY, title TEXT, "desc" TEXT, img TEXT);
CREATE TABLE duanyu (word TEXT PRIMARY KEY, duanyu TEXT);
CREATE TABLE yuju (word TEXT PRIMARY KEY, yuju TEXT);

-- A 1-387
INSERT INTO words (id, english, phonetic, chinese) VALUES (1, 'abandon', '[əˈbændən]', 'vt. 放弃；抛弃；遗弃 n. 放任，放纵');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2, 'abide', '[əˈbaɪd]', 'vi. 遵守；坚持 vt. 忍受，容忍');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3, 'ability', '[əˈbɪləti]', 'n. 能力；才能');
INSERT INTO words (id, english, phonetic, chinese) VALUES (4, 'able', '[ˈeɪbl]', 'adj. 能够的；有能力的；能干的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5, 'abnormal', '[æbˈnɔːml]', 'adj. 反常的，异常的，不正常的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (6, 'aboard', '[əˈbɔːd]', 'adv./prep. 在船（车、飞机）上；上船（车、飞机）');
INSERT INTO words (id, english, phonetic, chinese) VALUES (7, 'abolish', '[əˈbɒlɪʃ]', 'vt. 废除，取消');
INSERT INTO words (id, english, phonetic, chinese) VALUES (8, 'abortion', '[əˈbɔːʃn]', 'n. 流产；堕胎；失败');
INSERT INTO words (id, english, phonetic, chinese) VALUES (9, 'about', '[əˈbaʊt]', 'prep. 关于；在…周围 adv. 大约；到处');
INSERT INTO words (id, english, phonetic, chinese) VALUES (10, 'above', '[əˈbʌv]', 'prep. 在…上面；高于 adv. 在上面 adj. 上述的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (11, 'abroad', '[əˈbrɔːd]', 'adv. 在国外，到国外；广为流传');
INSERT INTO words (id, english, phonetic, chinese) VALUES (12, 'abrupt', '[əˈbrʌpt]', 'adj. 突然的，意外的；（态度）粗鲁的，唐突的');

-- B 388-664
INSERT INTO words (id, english, phonetic, chinese) VALUES (388, 'bachelor', '[ˈbætʃələ(r)]', 'n. 学士；单身汉');
INSERT INTO words (id, english, phonetic, chinese) VALUES (389, 'back', '[bæk]', 'n. 背；后面 adj. 后面的 adv. 向后；回原处 v. 后退；支持');
INSERT INTO words (id, english, phonetic, chinese) VALUES (390, 'background', '[ˈbækɡraʊnd]', 'n. 背景；经历');

-- C 665-1224
INSERT INTO words (id, english, phonetic, chinese) VALUES (665, 'cabbage', '[ˈkæbɪdʒ]', 'n. 卷心菜，洋白菜');
INSERT INTO words (id, english, phonetic, chinese) VALUES (666, 'cabin', '[ˈkæbɪn]', 'n. 小木屋；船舱；机舱');
INSERT INTO words (id, english, phonetic, chinese) VALUES (667, 'cabinet', '[ˈkæbɪnət]', 'n. 橱柜；内阁');

-- D 1225-1556
INSERT INTO words (id, english, phonetic, chinese) VALUES (1225, 'daily', '[ˈdeɪli]', 'adj. 每日的 adv. 每日 n. 日报');
INSERT INTO words (id, english, phonetic, chinese) VALUES (1226, 'dairy', '[ˈdeəri]', 'n. 牛奶场；乳品店 adj. 乳制品的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (1227, 'dam', '[dæm]', 'n. 水坝，堤 vt. 筑坝拦（水）');

-- E 1557-1850
INSERT INTO words (id, english, phonetic, chinese) VALUES (1557, 'each', '[iːtʃ]', 'adj./pron. 各，各自的，每个');
INSERT INTO words (id, english, phonetic, chinese) VALUES (1558, 'eager', '[ˈiːɡə(r)]', 'adj. 渴望的，热切的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (1559, 'eagle', '[ˈiːɡl]', 'n. 鹰');

-- F 1851-2108
INSERT INTO words (id, english, phonetic, chinese) VALUES (1851, 'fabric', '[ˈfæbrɪk]', 'n. 织物，布；结构');
INSERT INTO words (id, english, phonetic, chinese) VALUES (1852, 'fabricate', '[ˈfæbrɪkeɪt]', 'vt. 捏造，编造；制造，建造');
INSERT INTO words (id, english, phonetic, chinese) VALUES (1853, 'face', '[feɪs]', 'n. 脸；表面 vt. 面对，面临');

-- G 2109-2257
INSERT INTO words (id, english, phonetic, chinese) VALUES (2109, 'gain', '[ɡeɪn]', 'vt. 获得；增加 n. 收益；增加');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2110, 'galaxy', '[ˈɡæləksi]', 'n. 星系；银河；一群显赫的人');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2111, 'gallery', '[ˈɡæləri]', 'n. 画廊，美术馆；走廊；顶层楼座');

-- H 2258-2446
INSERT INTO words (id, english, phonetic, chinese) VALUES (2258, 'habit', '[ˈhæbɪt]', 'n. 习惯，习性');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2259, 'habitat', '[ˈhæbɪtæt]', 'n. （动植物的）栖息地，产地');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2260, 'habitual', '[həˈbɪtʃuəl]', 'adj. 习惯的，惯常的');

-- I 2447-2705
INSERT INTO words (id, english, phonetic, chinese) VALUES (2447, 'ice', '[aɪs]', 'n. 冰 vt. 冰镇');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2448, 'idea', '[aɪˈdɪə]', 'n. 想法，主意；概念');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2449, 'ideal', '[aɪˈdiːəl]', 'adj. 理想的，完美的 n. 理想');

-- J 2706-2748
INSERT INTO words (id, english, phonetic, chinese) VALUES (2706, 'jacket', '[ˈdʒækɪt]', 'n. 短上衣，夹克；护套');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2707, 'jail', '[dʒeɪl]', 'n. 监狱 vt. 监禁');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2708, 'jam', '[dʒæm]', 'n. 果酱；堵塞 v. 塞进；堵塞；卡住');

-- K 2749-2779
INSERT INTO words (id, english, phonetic, chinese) VALUES (2749, 'keen', '[kiːn]', 'adj. 热心的，渴望的；锋利的；敏锐的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2750, 'keep', '[kiːp]', 'vt. 保持；保存；遵守；饲养 vi. 保持，继续');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2751, 'kettle', '[ˈketl]', 'n. 水壶');

-- L 2780-2967
INSERT INTO words (id, english, phonetic, chinese) VALUES (2780, 'label', '[ˈleɪbl]', 'n. 标签 vt. 贴标签于；把…称为');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2781, 'labor', '[ˈleɪbə(r)]', 'n. 劳动；劳工 vi. 劳动，努力');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2782, 'laboratory', '[ləˈbɒrətri]', 'n. 实验室');

-- M 2968-3229
INSERT INTO words (id, english, phonetic, chinese) VALUES (2968, 'machine', '[məˈʃiːn]', 'n. 机器，机械');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2969, 'machinery', '[məˈʃiːnəri]', 'n. 机器，机械；机构');
INSERT INTO words (id, english, phonetic, chinese) VALUES (2970, 'mad', '[mæd]', 'adj. 疯的；恼火的；狂热的');

-- N 3230-3346
INSERT INTO words (id, english, phonetic, chinese) VALUES (3230, 'nail', '[neɪl]', 'n. 钉子；指甲 vt. 钉牢');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3231, 'naked', '[ˈneɪkɪd]', 'adj. 裸体的；无遮蔽的；肉眼的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3232, 'name', '[neɪm]', 'n. 名字；名声 vt. 命名；任命');

-- O 3347-3507
INSERT INTO words (id, english, phonetic, chinese) VALUES (3347, 'oak', '[əʊk]', 'n. 橡树，橡木');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3348, 'obey', '[əˈbeɪ]', 'v. 服从，顺从');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3349, 'object', '[ˈɒbdʒɪkt]', 'n. 物体；目标；宾语 vi. 反对');

-- P 3508-3960
INSERT INTO words (id, english, phonetic, chinese) VALUES (3508, 'pace', '[peɪs]', 'n. 步伐；速度 v. 踱步');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3509, 'pack', '[pæk]', 'n. 包，捆；一群 v. 捆扎，打包；塞满');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3510, 'package', '[ˈpækɪdʒ]', 'n. 包裹；一揽子交易 vt. 包装');

-- Q 3961-3987
INSERT INTO words (id, english, phonetic, chinese) VALUES (3961, 'qualification', '[ˌkwɒlɪfɪˈkeɪʃn]', 'n. 资格，资历；限定条件');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3962, 'qualify', '[ˈkwɒlɪfaɪ]', 'v. （使）具有资格，（使）合格');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3963, 'quality', '[ˈkwɒləti]', 'n. 质量；品质，特性 adj. 优质的');

-- R 3988-4299
INSERT INTO words (id, english, phonetic, chinese) VALUES (3988, 'rabbit', '[ˈræbɪt]', 'n. 兔子');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3989, 'race', '[reɪs]', 'n. 赛跑，竞赛；种族 v. 参加竞赛；疾走');
INSERT INTO words (id, english, phonetic, chinese) VALUES (3990, 'racial', '[ˈreɪʃl]', 'adj. 种族的，人种的');

-- S 4300-4952
INSERT INTO words (id, english, phonetic, chinese) VALUES (4300, 'sack', '[sæk]', 'n. 麻袋，大袋 vt. 解雇');
INSERT INTO words (id, english, phonetic, chinese) VALUES (4301, 'sacred', '[ˈseɪkrɪd]', 'adj. 神圣的；宗教的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (4302, 'sacrifice', '[ˈsækrɪfaɪs]', 'n. 牺牲；祭品 v. 牺牲；献祭');

-- T 4953-5252
INSERT INTO words (id, english, phonetic, chinese) VALUES (4953, 'table', '[ˈteɪbl]', 'n. 桌子；表格');
INSERT INTO words (id, english, phonetic, chinese) VALUES (4954, 'tablet', '[ˈtæblət]', 'n. 药片；平板电脑；碑');
INSERT INTO words (id, english, phonetic, chinese) VALUES (4955, 'tackle', '[ˈtækl]', 'vt. 处理，解决；抓住 n. 用具');

-- U 5253-5325
INSERT INTO words (id, english, phonetic, chinese) VALUES (5253, 'ugly', '[ˈʌɡli]', 'adj. 丑陋的；险恶的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5254, 'ultimate', '[ˈʌltɪmət]', 'adj. 最终的，最后的；根本的 n. 终极');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5255, 'umbrella', '[ʌmˈbrelə]', 'n. 伞；保护伞');

-- V 5326-5420
INSERT INTO words (id, english, phonetic, chinese) VALUES (5326, 'vacant', '[ˈveɪkənt]', 'adj. 空的；空缺的；茫然的');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5327, 'vacation', '[vəˈkeɪʃn]', 'n. 假期，休假');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5328, 'vacuum', '[ˈvækjuəm]', 'n. 真空；真空吸尘器');

-- W 5421-5584
INSERT INTO words (id, english, phonetic, chinese) VALUES (5421, 'wage', '[weɪdʒ]', 'n. 工资 vt. 开展，进行（战争等）');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5422, 'wagon', '[ˈwæɡən]', 'n. 四轮马车；货车');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5423, 'waist', '[weɪst]', 'n. 腰，腰部');

-- X 5585-5585
INSERT INTO words (id, english, phonetic, chinese) VALUES (5585, 'x-ray', '[ˈeks reɪ]', 'n. X射线，X光 vt. 用X光检查');

-- Y 5586-5604
INSERT INTO words (id, english, phonetic, chinese) VALUES (5586, 'yard', '[jɑːd]', 'n. 院子；码');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5587, 'yawn', '[jɔːn]', 'v./n. 打呵欠');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5588, 'year', '[jɪə(r)]', 'n. 年，年度');

-- Z 5605-5613
INSERT INTO words (id, english, phonetic, chinese) VALUES (5605, 'zeal', '[ziːl]', 'n. 热心，热情');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5606, 'zero', '[ˈzɪərəʊ]', 'n. 零；零度 num. 零');
INSERT INTO words (id, english, phonetic, chinese) VALUES (5607, 'zone', '[zəʊn]', 'n. 地带，区域');

-- Essays
INSERT INTO articles (at_aid, at_catid, at_title, at_summary, content) VALUES ('1', '1', 'Reading Every Day', '每天读一点',
'<p>Reading a little every day builds a habit. A few pages in the morning or before sleep add up to many books in a year.</p>
<p>每天读一点书能养成习惯。早上或睡前读几页，一年下来就是许多本书。</p>');
INSERT INTO articles (at_aid, at_catid, at_title, at_summary, content) VALUES ('2', '1', 'Learning from Mistakes', '从错误中学习',
'<p>Everyone makes mistakes. What matters is to look at them honestly and try again with what we have learned.</p>
<p>人人都会犯错。重要的是正视错误，并带着学到的东西再试一次。</p>');
INSERT INTO articles (at_aid, at_catid, at_title, at_summary, content) VALUES ('3', '1', 'A Walk in the Park', '公园散步',
'<p>After a long day at the desk, a short walk in the park clears the mind. The trees, the wind and the quiet help us rest.</p>
<p>在书桌前坐了一整天之后，去公园走一走能让头脑清醒。树木、微风和安静帮助我们休息。</p>');

-- Sentences
INSERT INTO articles (at_aid, at_catid, at_title, at_summary, content) VALUES ('4', '2', 'Sentences about Effort', '关于努力的句子',
'<p>Small steps every day lead to big changes.</p><p>每天的小步积累成大的改变。</p>
<p>Hard work does not always pay off at once, but it never goes to waste.</p><p>努力不一定马上有回报，但从不会白费。</p>');
INSERT INTO articles (at_aid, at_catid, at_title, at_summary, content) VALUES ('5', '2', 'Sentences about Time', '关于时间的句子',
'<p>Time spent on learning is never lost.</p><p>花在学习上的时间从不会白白流失。</p>
<p>Do today what you can do today.</p><p>今天能做的事今天就做。</p>');
INSERT INTO articles (at_aid, at_catid, at_title, at_summary, content) VALUES ('6', '2', 'Sentences about Health', '关于健康的句子',
'<p>Sleep well, eat well and move every day.</p><p>睡好，吃好，每天活动。</p>
<p>A healthy body helps a clear mind.</p><p>健康的身体有助于清醒的头脑。</p>');
