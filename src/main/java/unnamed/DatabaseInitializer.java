/*
 * Creates the word database on first launch. It runs the SQL script from the assets into a
 * temporary database, stores a shuffled word order, and renames the result into place.
 * copyDatabase drives these steps inside one transaction. runScript splits the script into
 * statements, and fillRandomOrder numbers the words.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Builds the word database from assets/words.sql when the app has none yet. An existing database
 * stays, as it holds the user's 生词 and test results.
 */
public class DatabaseInitializer {

	public static final String DB_NAME = "kaoyanword.db";

	/**
	 * Synchronized so that two callers cannot build the file at the same time.
	 */
	public static synchronized void copyDatabase(Context context) {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (dbFile.exists()) {
			return;
		}
		dbFile.getParentFile().mkdirs();
		// Built under another name and renamed at the end, so a half-built file is never taken
		// for the database.
		File tmp = new File(dbFile.getPath() + ".tmp");
		// Clears whatever an interrupted earlier build left behind, including SQLite's side files.
		SQLiteDatabase.deleteDatabase(tmp);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
		db.beginTransaction();
		try {
			runScript(context, db);
			fillRandomOrder(db);
			db.setTransactionSuccessful();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
			db.close();
		}
		// Reached only after a successful build, because any exception leaves the method from the
		// try above.
		tmp.renameTo(dbFile);
		// After the rename nothing remains at the tmp path itself, so this only clears leftover
		// side files such as the journal.
		SQLiteDatabase.deleteDatabase(tmp);
	}

	/**
	 * Runs the statements of words.sql; one ends with ';' at the end of a line. Lines starting
	 * with "--" are comments.
	 */
	private static void runScript(Context context, SQLiteDatabase db) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open("words.sql"), "UTF-8"));
		try {
			StringBuilder statement = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// A comment line is skipped even in the middle of a statement. A "--" later in a
				// line stays in the statement, and SQLite handles it.
				if (line.trim().startsWith("--")) {
					continue;
				}
				statement.append(line).append('\n');
				// A ';' inside a line does not split a statement, and lines after the last ';' are
				// never run. For example, "INSERT … VALUES (1," followed by " 'a');" runs as one
				// statement.
				if (line.trim().endsWith(";")) {
					db.execSQL(statement.toString());
					statement.setLength(0);
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * The random word order, shuffled once here so it stays the same between calls and starts.
	 */
	private static void fillRandomOrder(SQLiteDatabase db) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = db.rawQuery("SELECT id FROM words", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
		}
		cursor.close();
		Collections.shuffle(ids);
		for (int i = 0; i < ids.size(); i++) {
			// Numbers start at 1: ids 5, 7 and 9 shuffled to 9, 5, 7 get rand_order 1, 2 and 3.
			db.execSQL("UPDATE words SET rand_order = ? WHERE id = ?", new Object[]{i + 1, ids.get(i)});
		}
	}
}
