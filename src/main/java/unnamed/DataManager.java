/*
 * Serves word, article, daily sentence, phrase and example sentence data to the app from one
 * SQLite database. The single instance has DatabaseInitializer build the file on first use, then
 * opens it read-write and keeps it open. Every query goes through the private helpers at the end,
 * which bind arguments, map cursor rows to model objects and close the cursor. Writes go straight
 * to the database: 生词 marks and test results on the words table, and downloaded sentences,
 * articles, phrases and example sentences in their own tables.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrevan.kaoyanword.WordApplication;
import com.selrevan.kaoyanword.model.Article;
import com.selrevan.kaoyanword.model.Ds;
import com.selrevan.kaoyanword.model.DsWarp;
import com.selrevan.kaoyanword.model.DuanYu;
import com.selrevan.kaoyanword.model.Index;
import com.selrevan.kaoyanword.model.WbArticle;
import com.selrevan.kaoyanword.model.Word;

import java.util.ArrayList;

/**
 * Reads and writes the word database (built by DatabaseInitializer from assets/words.sql).
 * Tables: words, articles, ds, wb_article, duanyu, yuju.
 */
public class DataManager {

	private static final String WORD_QUERY = "SELECT id, english, phonetic, chinese, shengci FROM words ";

	private static DataManager instance;

	private final Context context;
	private final SQLiteDatabase db;

	private DataManager(Context context) {
		this.context = context;
		// Must run before opening: OPEN_READWRITE does not create a file, so opening a missing
		// database would throw.
		DatabaseInitializer.copyDatabase(context);
		db = SQLiteDatabase.openDatabase(context.getDatabasePath(DatabaseInitializer.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Opened again when the application context changes (a new Application, as under tests).
	 */
	public static synchronized DataManager getInstance() {
		// Compared by reference. The old connection is closed before a new one opens for the new
		// context.
		if (instance == null || instance.context != WordApplication.appContext) {
			if (instance != null) {
				instance.db.close();
			}
			instance = new DataManager(WordApplication.appContext);
		}
		return instance;
	}

	// ---------------- words ----------------

	public int getWordCount() {
		return queryInt("SELECT COUNT(*) FROM words");
	}

	/** null when there is no word with this id. */
	public Word getWord(int id) {
		ArrayList<Word> list = queryWords("WHERE id = ?", String.valueOf(id));
		return list.isEmpty() ? null : list.get(0);
	}

	/** The id at a 1-based position in id order, -1 when none. */
	public int getWordId(int position) {
		// Position 1 maps to OFFSET 0. A position past the last word returns no row, so queryInt
		// gives -1. With 100 words, position 100 gives the highest id and 101 gives -1.
		return queryInt("SELECT id FROM words ORDER BY id LIMIT 1 OFFSET ?", String.valueOf(position - 1));
	}

	public ArrayList<Word> getAllWords() {
		return queryWords("ORDER BY id");
	}

	public ArrayList<Word> getWordsByIndex(Index index) {
		// BETWEEN includes both ends: a range of 1 to 50 returns ids 1 through 50, in order.
		return queryWords("WHERE id BETWEEN ? AND ? ORDER BY id",
				String.valueOf(index.getStartRange()), String.valueOf(index.getEndRange()));
	}

	public int getCountByZimu(String zimu) {
		// Only the first character counts, so "apple" counts words starting with "a". SQLite's
		// LIKE ignores ASCII case, so "A" gives the same count. An empty string throws
		// StringIndexOutOfBoundsException.
		return queryInt("SELECT COUNT(*) FROM words WHERE english LIKE ?", zimu.substring(0, 1) + "%");
	}

	public ArrayList<Word> getRandomWords() {
		// rand_order is fixed when the database is built, so this order is the same on every call.
		return queryWords("ORDER BY rand_order");
	}

	/** The id at a 1-based position in the stored random order, -1 when none. */
	public int getRandomIndex(int position) {
		return queryInt("SELECT id FROM words ORDER BY rand_order LIMIT 1 OFFSET ?", String.valueOf(position - 1));
	}

	public ArrayList<Word> searchWords(String prefix) {
		// An empty prefix returns nothing instead of every word.
		if (prefix == null || prefix.length() == 0) {
			return new ArrayList<Word>();
		}
		return queryWords("WHERE english LIKE ? ORDER BY id", prefix + "%");
	}

	// ---------------- 生词 and test results ----------------

	public ArrayList<Word> getShengciWords() {
		return queryWords("WHERE shengci = 1 ORDER BY id");
	}

	/** 1 adds the word to 生词, 0 removes it. */
	public void updateShengci(int id, int flag) {
		// Any int is stored, but getShengciWords selects only rows with 1.
		db.execSQL("UPDATE words SET shengci = ? WHERE id = ?", new Object[]{flag, id});
	}

	/** 1 right, 2 wrong; the last answer counts. */
	public void updateTestState(int id, int result) {
		// Each answer overwrites the last one, so a word answered wrong and then right drops out
		// of getCuotiWords.
		db.execSQL("UPDATE words SET test_state = ? WHERE id = ?", new Object[]{result, id});
	}

	public ArrayList<Word> getCuotiWords() {
		return queryWords("WHERE test_state = 2 ORDER BY id");
	}

	/** Three other words' Chinese meanings, in a new list the caller adds the answer to. */
	public ArrayList<String> getOptions(int id) {
		// RANDOM() gives a new order on every call, and the word itself is excluded. A table with
		// fewer than four words gives fewer than three options. Another word with identical
		// Chinese text can appear beside the answer.
		return queryStrings("SELECT chinese FROM words WHERE id != ? ORDER BY RANDOM() LIMIT 3", String.valueOf(id));
	}

	/** Three other words' English, for the Chinese-to-English test. */
	public ArrayList<String> getEnglishOptions(int id) {
		return queryStrings("SELECT english FROM words WHERE id != ? ORDER BY RANDOM() LIMIT 3", String.valueOf(id));
	}

	// ---------------- essays and sentences ----------------

	/** Rows of the list: english = title, chinese = summary, at_id = the article id. */
	public ArrayList<Word> getWordsByType(String type) {
		ArrayList<Word> list = new ArrayList<Word>();
		// ORDER BY rowid keeps the order in which the rows were inserted.
		Cursor cursor = db.rawQuery("SELECT at_aid, at_title, at_summary FROM articles WHERE at_catid = ? ORDER BY rowid",
				new String[]{type});
		while (cursor.moveToNext()) {
			Word word = new Word();
			word.setAt_id(cursor.getString(0));
			word.setEnglish(cursor.getString(1));
			word.setChinese(cursor.getString(2));
			list.add(word);
		}
		cursor.close();
		return list;
	}

	public Article getArticle(String at_aid) {
		Article article = null;
		Cursor cursor = db.rawQuery("SELECT at_aid, at_catid, at_title, at_summary, content FROM articles WHERE at_aid = ?",
				new String[]{at_aid});
		// With no matching article, the result stays null.
		if (cursor.moveToFirst()) {
			article = new Article();
			article.setAt_aid(cursor.getString(0));
			article.setAt_catid(cursor.getString(1));
			article.setAt_title(cursor.getString(2));
			article.setAt_summary(cursor.getString(3));
			article.setContent(cursor.getString(4));
		}
		cursor.close();
		return article;
	}

	// ---------------- daily sentences ----------------

	public void saveDs(DsWarp dsWarp) {
		// A null list saves nothing. Each row is its own statement, so rows before a failing one
		// stay saved.
		if (dsWarp.getDsArrayList() == null) {
			return;
		}
		for (Ds ds : dsWarp.getDsArrayList()) {
			// INSERT OR REPLACE replaces a row that clashes on a unique key instead of failing.
			db.execSQL("INSERT OR REPLACE INTO ds (date, content, note, picture2) VALUES (?, ?, ?, ?)",
					new Object[]{ds.getDate(), ds.getContent(), ds.getNote(), ds.getPicture2()});
		}
	}

	/** Replaces the stored articles with these, in their order. */
	public void saveArticles(ArrayList<WbArticle> articles) {
		if (articles == null) {
			return;
		}
		// The delete and all inserts share one transaction. If an insert throws, endTransaction
		// runs without setTransactionSuccessful, the changes roll back, and the old articles
		// remain.
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM wb_article");
			for (WbArticle a : articles) {
				// "desc" is quoted because DESC is an SQL keyword.
				db.execSQL("INSERT OR REPLACE INTO wb_article (url, title, \"desc\", img) VALUES (?, ?, ?, ?)",
						new Object[]{a.getUrl(), a.getTitle(), a.getDesc(), a.getImg()});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** That day's sentence, or null. */
	public Ds getDs(String date) {
		ArrayList<Ds> list = queryDs("WHERE date = ?", date);
		return list.isEmpty() ? null : list.get(0);
	}

	/** True while nothing is stored for today. */
	public boolean needsDsUpdate() {
		// The stored dates must use the same yyyy-MM-dd form that today() produces, or nothing
		// matches.
		return queryInt("SELECT COUNT(*) FROM ds WHERE date = ?", AppConfig.today()) == 0;
	}

	/** The stored sentences newest first, and the stored articles. */
	public DsWarp getDsWarp() {
		DsWarp dsWarp = new DsWarp();
		// For yyyy-MM-dd strings, text order equals date order, so DESC puts the newest first.
		dsWarp.setDsArrayList(queryDs("ORDER BY date DESC"));
		ArrayList<WbArticle> articles = new ArrayList<WbArticle>();
		Cursor cursor = db.rawQuery("SELECT url, title, \"desc\", img FROM wb_article ORDER BY rowid", null);
		while (cursor.moveToNext()) {
			WbArticle a = new WbArticle();
			a.setUrl(cursor.getString(0));
			a.setTitle(cursor.getString(1));
			a.setDesc(cursor.getString(2));
			a.setImg(cursor.getString(3));
			articles.add(a);
		}
		cursor.close();
		dsWarp.setArticles(articles);
		return dsWarp;
	}

	// ---------------- phrases and example sentences ----------------

	public void saveDuanYu(DuanYu duanYu) {
		db.execSQL("INSERT OR REPLACE INTO duanyu (word, duanyu) VALUES (?, ?)",
				new Object[]{duanYu.getWord(), duanYu.getDuanyu()});
	}

	/** The stored phrases with their list built, null when none is stored. */
	public DuanYu getDuanYu(String word) {
		String json = queryString("SELECT duanyu FROM duanyu WHERE word = ?", word);
		if (json == null) {
			return null;
		}
		DuanYu duanYu = new DuanYu();
		duanYu.setWord(word);
		duanYu.setDuanyu(json);
		duanYu.setDuanyuList(json);
		return duanYu;
	}

	public void saveYuJu(DuanYu duanYu) {
		db.execSQL("INSERT OR REPLACE INTO yuju (word, yuju) VALUES (?, ?)",
				new Object[]{duanYu.getWord(), duanYu.getYuju()});
	}

	/** The stored example sentences with their list built, null when none is stored. */
	public DuanYu getYuJu(String word) {
		String json = queryString("SELECT yuju FROM yuju WHERE word = ?", word);
		if (json == null) {
			return null;
		}
		DuanYu duanYu = new DuanYu();
		duanYu.setWord(word);
		duanYu.setYuju(json);
		duanYu.setYujuList(json);
		return duanYu;
	}

	// ---------------- helpers ----------------

	private ArrayList<Word> queryWords(String clause, String... args) {
		ArrayList<Word> list = new ArrayList<Word>();
		// Arguments are bound, not spliced into the SQL, and every clause passed in is a fixed
		// string from this class.
		Cursor cursor = db.rawQuery(WORD_QUERY + clause, args);
		while (cursor.moveToNext()) {
			Word word = new Word();
			word.set_id(cursor.getInt(0));
			word.setEnglish(cursor.getString(1));
			word.setPhonetic(cursor.getString(2));
			word.setChinese(cursor.getString(3));
			word.setShengci(cursor.getInt(4));
			list.add(word);
		}
		cursor.close();
		return list;
	}

	private ArrayList<Ds> queryDs(String clause, String... args) {
		ArrayList<Ds> list = new ArrayList<Ds>();
		Cursor cursor = db.rawQuery("SELECT date, content, note, picture2 FROM ds " + clause, args);
		while (cursor.moveToNext()) {
			Ds ds = new Ds();
			ds.setDate(cursor.getString(0));
			ds.setContent(cursor.getString(1));
			ds.setNote(cursor.getString(2));
			ds.setPicture2(cursor.getString(3));
			list.add(ds);
		}
		cursor.close();
		return list;
	}

	private ArrayList<String> queryStrings(String sql, String... args) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	private String queryString(String sql, String... args) {
		ArrayList<String> list = queryStrings(sql, args);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first column of the first row, -1 when there is no row. */
	private int queryInt(String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		// A COUNT query always returns a row, so it gives 0 rather than -1 when nothing matches.
		int value = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return value;
	}
}
