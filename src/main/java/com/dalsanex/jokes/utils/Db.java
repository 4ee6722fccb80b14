/*
 * Copies a prebuilt SQLite database of jokes and categories out of an asset and serves every read
 * and write against it. createDataBase must run first: when the file at DB_PATH + DB_NAME cannot
 * be opened, it lets the helper create the directory, empties that directory and unzips the asset
 * into place. After that, each query method opens its own connection into the shared myDatabase
 * field, runs one statement, copies rows into mJoke or CategoryObj objects and closes again, so no
 * cursor or connection outlives a call.
 */
package com.dalsanex.jokes.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalsanex.jokes.obj.CategoryIcons;
import com.dalsanex.jokes.obj.CategoryObj;
import com.dalsanex.jokes.obj.mJoke;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Db extends SQLiteOpenHelper {

	// The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.dalsanex.jokes/databases/";

	/**
	 * Names both the zip asset that is read and the unpacked database file written under DB_PATH.
	 */
	private static String DB_NAME = "wtf4.mp3";
	public static final int TYPE_SPECIFIC = 13;
	public static final int TYPE_RANDOM = 14;
	public static final int MODE_CATEGORY = 11;
	public static final int MODE_FAVORITES = 12;
	/**
	 * Values for the flag argument of getJokesFromCat and getJokesList; FLAG_ANY, like any value
	 * other than the first two, selects the unfiltered default query.
	 */
	public static final int FLAG_READ_ONLY = 1;
	public static final int FLAG_UNREAD_ONLY = 2;
	public static final int FLAG_ANY = 3;

	/**
	 * Equals the page size of 10 that is written into the SQL of getJokesFromCat and
	 * getJokesFromFavorites.
	 */
	public static final int JOKE_LIMIT = 10;

	/**
	 * Connection from the latest openDb, openDataBase or openWritableDb call, shared by every
	 * query method; each open replaces it, so every open has to be paired with closeDb before the
	 * next one.
	 */
	private SQLiteDatabase myDatabase;
	private final Context myContext;

	public Db(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}

	public Db(Context context, String dbPath) {
		super(context, DB_NAME, null, 1);
		// DB_PATH is static, so this changes the path for every Db instance, including ones built
		// later with the one-argument constructor; dbPath must end with a separator because paths
		// are built as DB_PATH + DB_NAME.
		DB_PATH = dbPath;
		this.myContext = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			// emptyDatabases runs before the unzip, so the empty file the helper just made and any
			// other leftovers in the directory are gone before the unpacked database is written.
			try {
				emptyDatabases();
				unzipAndCopy();

			} catch (IOException e) {

				throw new Error("Error copying database");

			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			// A missing file, or one that is not a readable SQLite database, makes openDatabase
			// throw SQLiteException, which leaves checkDB null and the result false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		} catch (SQLiteException e) {

			// database doesn't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null ? true : false;
	}

	/**
	 * removes all files in the database directory
	 * */
	private void emptyDatabases() throws IOException {
		File f = new File(DB_PATH);
		String[] list = f.list();

		// Deletes every entry in the directory, not only DB_NAME; the result of delete is not
		// checked.
		for (int i = 0; i < list.length; i++) {

			File file = new File(DB_PATH, list[i]);
			file.delete();
		}

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		FileOutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[8192];
		int length;
		// read returns -1 at the end of the asset, and the loop copies in chunks of at most 8192
		// bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Errors are printed and the partly written database file is deleted, so opening it fails and
	 * the next start unpacks it again.
	 */
	public void unzipAndCopy() {

		try {

			byte buf[] = new byte[1024];
			int n;

			// The asset named DB_NAME is read as a zip archive, not as the database itself.
			ZipInputStream zipinputstream = new ZipInputStream(this.myContext
					.getAssets().open(DB_NAME));
			// Each entry opens a new FileOutputStream on the same path, which truncates it, so
			// with several entries the file ends up holding only the last one.
			ZipEntry zipentry = zipinputstream.getNextEntry(); // get the zip
																// entry
			while (zipentry != null) {
				// get the name of the file to create on the disk
				String entryname = zipentry.getName();
				Log.i("Alex", "entryname: " + entryname);
				// every entry is written to the database file
				FileOutputStream fileoutputstream = new FileOutputStream(
						DB_PATH + "/" + DB_NAME);

				// ZipInputStream.read returns -1 at the end of the current entry, so this loop
				// copies exactly one entry's decompressed bytes.
				while ((n = zipinputstream.read(buf, 0, 1024)) > -1)
					fileoutputstream.write(buf, 0, n);

				fileoutputstream.close();
				zipinputstream.closeEntry();
				zipentry = zipinputstream.getNextEntry();

			}// while

			zipinputstream.close();

		} catch (Exception e) {
			e.printStackTrace();
			new File(DB_PATH + "/" + DB_NAME).delete();
		}

	}

	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// NO_LOCALIZED_COLLATORS skips Android's localized collator setup, so the shipped file is
		// opened as it is.
		myDatabase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	}

	/**
	 * Same read-only open as openDataBase; every read method in this class goes through openDb.
	 */
	public void openDb() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDatabase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	}

	/**
	 * The update methods and markReadAll open through this method, because an UPDATE fails on a
	 * connection opened OPEN_READONLY.
	 */
	public void openWritableDb() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDatabase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	}

	/**
	 * Closes both the direct connection and any connection the helper itself holds, such as the
	 * one getReadableDatabase opened in createDataBase.
	 */
	public void closeDb() {
		if (myDatabase != null) {
			myDatabase.close();
		}
		super.close();
	}

	@Override
	public void close() {
		if (myDatabase != null) {
			myDatabase.close();
		}
		super.close();

	}

	/**
	 * The schema comes from the unpacked file, so nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public ArrayList<CategoryObj> getCategories() {
		ArrayList<CategoryObj> cats = new ArrayList<CategoryObj>();
		openDb();
		Cursor c = myDatabase.query("categories", null, null, null, null, null,
				"name ASC");

		if (c != null) {
			// On an empty table getCount is 0 and the loop does not run, so an empty list is
			// returned.
			c.moveToFirst();
			int size = c.getCount();
			for (int i = 0; i < size; i++) {
				CategoryObj cat = new CategoryObj();
				cat.id = c.getInt(c.getColumnIndexOrThrow("_id"));
				cat.title = c.getString(c.getColumnIndexOrThrow("name"));
				cat.count = c.getInt(c.getColumnIndexOrThrow("count"));
				// The icon is chosen by row position, not by _id or name: with rows sorted by
				// name, the first row gets icons[0], the second gets icons[1] and so on.
				cat.image = CategoryIcons.icons[i];
				cats.add(cat);
				c.moveToNext();
			}
			c.close();
		}
		closeDb();
		return cats;
	}

	public int getStats() {
		openDb();
		int count = 0;
		// Counts read jokes across every category; only _id is fetched because just the row count
		// is used.
		Cursor c = myDatabase.query("jokes", new String[] { "_id" },
				"read = 1", null, null, null, null);

		if (c != null) {
			count = c.getCount();
			c.close();
		}
		closeDb();
		return count;
	}

	public int getRandomCatId() {
		// Returned unchanged if the cursor is null.
		int id = 1;

		openDb();
		// ORDER BY RANDOM() shuffles all category rows and LIMIT 0,1 keeps the first, which gives
		// one category at random.
		String sql = "SELECT * FROM categories ORDER BY RANDOM() LIMIT 0,1";
		Cursor c = myDatabase.rawQuery(sql, null);

		if (c != null) {
			c.moveToFirst();
			id = c.getInt(c.getColumnIndexOrThrow("_id"));
			c.close();
		}

		closeDb();
		return id;
	}

	/**
	 * Returns a joke that is not yet read from the category, not a random one, or null when every
	 * joke in it is read. The fav and read flags come from the row.
	 */
	public mJoke getRandomJoke(int catId) {
		mJoke joke = null;
		openDb();
		// The INNER JOIN drops jokes whose catId has no category row and supplies the category
		// title under the alias catName, which the mJoke constructor reads; catId is an int, so
		// concatenating it puts a plain number into the SQL.
		String sql = "SELECT categories.name AS catName , jokes._id,jokes.catId,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id WHERE jokes.read = 0 AND jokes.catId = "
				+ catId + " LIMIT 1";
		Cursor c = myDatabase.rawQuery(sql, null);

		if (c != null) {
			if (c.moveToFirst())
				joke = new mJoke(c.getInt(c.getColumnIndexOrThrow("_id")),
						c.getString(c.getColumnIndexOrThrow("title")),
						c.getString(c.getColumnIndexOrThrow("text")),
						c.getInt(c.getColumnIndexOrThrow("catId")),
						c.getString(c.getColumnIndexOrThrow("catName")),
						c.getInt(c.getColumnIndexOrThrow("fav")),
						c.getInt(c.getColumnIndexOrThrow("read")));
			c.close();
		}

		closeDb();
		return joke;
	}

	/**
	 * Picks from all jokes of all categories, read or not, by ordering the whole join randomly and
	 * keeping one row.
	 */
	public mJoke getRandomJoke() {
		mJoke joke = null;
		openDb();
		String sql = "SELECT categories.name AS catName , jokes._id,jokes.catId,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id ORDER BY random() LIMIT 1";
		Cursor c = myDatabase.rawQuery(sql, null);

		if (c != null) {
			c.moveToFirst();
			joke = new mJoke(c.getInt(c.getColumnIndexOrThrow("_id")),
					c.getString(c.getColumnIndexOrThrow("title")),
					c.getString(c.getColumnIndexOrThrow("text")),
					c.getInt(c.getColumnIndexOrThrow("catId")),
					c.getString(c.getColumnIndexOrThrow("catName")),
					c.getInt(c.getColumnIndexOrThrow("fav")),
					c.getInt(c.getColumnIndexOrThrow("read")));
			c.close();
		}

		closeDb();
		return joke;
	}

	/**
	 * Synchronized on this Db, so two threads sharing it cannot interleave open, update and close
	 * and replace myDatabase under each other.
	 */
	public synchronized void markRead(int jokeid) {

		openWritableDb();
		myDatabase.execSQL("UPDATE jokes SET read = 1 WHERE _id = " + jokeid);
		closeDb();
	}

	/**
	 * Same locking and open-update-close order as markRead.
	 */
	public synchronized void addToFavorite(int jokeid) {
		openWritableDb();
		myDatabase.execSQL("UPDATE jokes SET fav = 1 WHERE _id = " + jokeid);
		closeDb();
	}

	public synchronized void removeFromFavorite(int jokeid) {
		openWritableDb();
		myDatabase.execSQL("UPDATE jokes SET fav = 0 WHERE _id = " + jokeid);
		closeDb();
	}

	public ArrayList<mJoke> getJokesFromCat(int offset, int catId,
			String catName, int flag) {

		ArrayList<mJoke> jokes = new ArrayList<mJoke>();
		openDb();
		Cursor c;

		String sql;
		// flag chooses the read filter, and the page is always 10 rows. LIMIT offset,10 skips
		// offset rows, so offset 20 yields rows 21 to 30 of the filtered set; without ORDER BY,
		// the row order, and so the content of each page, is whatever SQLite returns.
		switch (flag) {
		case FLAG_READ_ONLY:
			// getReadJokes
			sql = "SELECT categories.name AS catName ,  jokes._id,jokes.catId ,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id WHERE jokes.catId = "
					+ catId + " AND jokes.read = 1 LIMIT " + offset + ",10";
			break;

		case FLAG_UNREAD_ONLY:
			sql = "SELECT categories.name AS catName ,  jokes._id,jokes.catId ,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id WHERE jokes.catId = "
					+ catId + " AND jokes.read = 0 LIMIT " + offset + ",10";
			break;
		default:
			sql = "SELECT categories.name AS catName ,  jokes._id,jokes.catId ,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id WHERE jokes.catId = "
					+ catId + " LIMIT " + offset + ",10";
		}
		c = myDatabase.rawQuery(sql, null);

		if (c != null) {
			c.moveToFirst();
			int size = c.getCount();
			for (int i = 0; i < size; i++) {
				// catId and catName come from the arguments, not from the row, so callers must
				// pass the name that belongs to catId.
				mJoke joke = new mJoke(
						c.getInt(c.getColumnIndexOrThrow("_id")),
						c.getString(c.getColumnIndexOrThrow("title")),
						c.getString(c.getColumnIndexOrThrow("text")), catId,
						catName, c.getInt(c.getColumnIndexOrThrow("fav")),
						c.getInt(c.getColumnIndexOrThrow("read")));
				jokes.add(joke);
				c.moveToNext();
			}
			c.close();
		}

		closeDb();

		return jokes;
	}

	/**
	 * Same paging as getJokesFromCat. isFavorite is always true; isRead comes from the row.
	 */
	public ArrayList<mJoke> getJokesFromFavorites(int offset) {
		ArrayList<mJoke> jokes = new ArrayList<mJoke>();
		openDb();
		Cursor c;

		String sql;
		// Gathers the favorites of every category together; catName comes from the join for each
		// row.
		sql = "SELECT categories.name AS catName ,  jokes._id,jokes.catId ,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id WHERE jokes.fav = 1 LIMIT "
				+ offset + ",10";
		c = myDatabase.rawQuery(sql, null);

		if (c != null) {
			c.moveToFirst();
			int size = c.getCount();
			for (int i = 0; i < size; i++) {
				mJoke joke = new mJoke(
						c.getInt(c.getColumnIndexOrThrow("_id")),
						c.getString(c.getColumnIndexOrThrow("title")),
						c.getString(c.getColumnIndexOrThrow("text")),
						c.getInt(c.getColumnIndexOrThrow("catId")),
						c.getString(c.getColumnIndexOrThrow("catName")), 1,
						c.getInt(c.getColumnIndexOrThrow("read")));

				jokes.add(joke);
				c.moveToNext();
			}
			c.close();
		}

		closeDb();

		return jokes;
	}

	public ArrayList<mJoke> getJokesList(int id, int offset, int limit,
			int flag) {
		ArrayList<mJoke> jokes = new ArrayList<mJoke>();
		openDb();
		Cursor c;

		String sql;
		// Same three filters as getJokesFromCat, but the page size comes from limit and the
		// category id and name come from each row; offset 0 with limit 5 gives the first five
		// matching rows.
		switch (flag) {
		case FLAG_READ_ONLY:
			// getReadJokes
			sql = "SELECT categories.name AS catName ,  jokes._id,jokes.catId ,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id WHERE jokes.catId = "
					+ id
					+ " AND jokes.read= 1 LIMIT "
					+ offset
					+ ","
					+ limit;
			Log.i("Alex", "db Loading read");
			break;

		case FLAG_UNREAD_ONLY:
			sql = "SELECT categories.name AS catName ,  jokes._id,jokes.catId ,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id WHERE jokes.catId = "
					+ id
					+ " AND jokes.read= 0 LIMIT "
					+ offset
					+ ","
					+ limit;
			Log.i("Alex", "db Loading runread");
			break;
		default:
			sql = "SELECT categories.name AS catName ,  jokes._id,jokes.catId ,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id WHERE jokes.catId = "
					+ id + " LIMIT " + offset + "," + limit;
			Log.i("Alex", "db Loading all");
		}
		c = myDatabase.rawQuery(sql, null);

		if (c != null) {
			c.moveToFirst();
			int size = c.getCount();
			for (int i = 0; i < size; i++) {
				mJoke joke = new mJoke(
						c.getInt(c.getColumnIndexOrThrow("_id")),
						c.getString(c.getColumnIndexOrThrow("title")),
						c.getString(c.getColumnIndexOrThrow("text")),
						c.getInt(c.getColumnIndexOrThrow("catId")),
						c.getString(c.getColumnIndexOrThrow("catName")),
						c.getInt(c.getColumnIndexOrThrow("fav")),
						c.getInt(c.getColumnIndexOrThrow("read")));

				jokes.add(joke);
				c.moveToNext();
			}
			c.close();
		}

		closeDb();

		return jokes;
	}

	public ArrayList<mJoke> getFavoritesList() {
		ArrayList<mJoke> jokes = new ArrayList<mJoke>();
		openDb();
		Cursor c;

		String sql;
		// Has no LIMIT, so every favorite is loaded into one list; fav is read from the row, and
		// the WHERE makes it 1.
		sql = "SELECT categories.name AS catName ,  jokes._id,jokes.catId ,jokes.title,jokes.text,jokes.read,jokes.fav  FROM jokes INNER JOIN categories ON jokes.catId = categories._id WHERE jokes.fav=1";
		c = myDatabase.rawQuery(sql, null);

		if (c != null) {
			c.moveToFirst();
			int size = c.getCount();
			for (int i = 0; i < size; i++) {
				mJoke joke = new mJoke(
						c.getInt(c.getColumnIndexOrThrow("_id")),
						c.getString(c.getColumnIndexOrThrow("title")),
						c.getString(c.getColumnIndexOrThrow("text")),
						c.getInt(c.getColumnIndexOrThrow("catId")),
						c.getString(c.getColumnIndexOrThrow("catName")),
						c.getInt(c.getColumnIndexOrThrow("fav")),
						c.getInt(c.getColumnIndexOrThrow("read")));

				jokes.add(joke);
				c.moveToNext();
			}
			c.close();
		}

		closeDb();

		return jokes;
	}

	public void markReadAll(ArrayList<Integer> readList,
			ArrayList<Integer> addFavList, ArrayList<Integer> removeFavList) {
		openWritableDb();

		try {

			// One transaction covers the whole batch: if an update throws SQLException, it is
			// caught, setTransactionSuccessful is skipped and endTransaction rolls back every
			// update in the batch.
			myDatabase.beginTransaction();
			int count = readList.size();
			ContentValues val = new ContentValues();
			for (int j = 0; j < count; j++) {
				// val is reused, so clearing it keeps a fav key from the previous id from carrying
				// into this update.
				val.clear();
				val.put("read", 1);
				int jokeid = readList.get(j);

				// addFavList is checked first, so an id in both lists ends with fav = 1, and an id
				// in neither keeps its fav value. Example: readList [5, 7] with addFavList [5]
				// sets read=1 and fav=1 on joke 5 and only read=1 on joke 7. Ids not in readList
				// are never updated, even when they appear in a favorite list.
				if (addFavList.contains(jokeid)) {
					val.put("fav", 1);
				} else if (removeFavList.contains(jokeid)) {
					val.put("fav", 0);
				}

				myDatabase.update("jokes", val, "_id = " + jokeid, null);

			}
			myDatabase.setTransactionSuccessful();
		} catch (SQLException es) {

		} finally {
			// Runs on success and on failure alike, so the transaction always ends and the
			// connections are closed.
			myDatabase.endTransaction();
			closeDb();
		}

	}
}
