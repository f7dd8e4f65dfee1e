/*
 * Keeps one shared writable SQLite connection in a static field and groups the table code for it
 * into nested static classes. getInstance creates the singleton lazily and reopens the connection
 * whenever it is closed. The DAO methods read that same field through getDatabase() and never open
 * it themselves, so getInstance or openDatabase has to run first. DatabaseHelper builds five
 * tables at schema version 5 and adds columns when upgrading from version 1 or 2. Paged photo and
 * video reads mix ad placeholder entries into their lists. Callers compile the insert and update
 * statements once, bind them through the helpers and reuse them.
 */
package viet.dev.apps.sexygirlhd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import viet.dev.apps.sexygirlhd.activities.MainActivity;
import viet.dev.apps.sexygirlhd.app.MyApplication;

/**
 * Instances hold no fields of their own, so every instance and every static caller shares the same
 * connection and transaction counter.
 */
public class DatabaseManager
{
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed object
	 * to threads that skip the synchronized block.
	 */
	public volatile static DatabaseManager instance = null;
	/**
	 * Null until openDatabase first succeeds. After closeDatabase it still holds the closed
	 * connection, which isDatabaseOpen reports as not open.
	 */
	public static SQLiteDatabase database;
	/**
	 * Number of beginTransaction calls not yet matched by endTransaction. closeDatabase reads it,
	 * and openDatabase resets it to 0 for each new connection.
	 */
	public static int transactionDepth;

	public static DatabaseManager getInstance()
	{
		if (instance == null)
		{
			synchronized (DatabaseManager.class)
			{
				if (instance == null) instance = new DatabaseManager();
			}
		}
		// Runs on every call, not only when the instance is first built. A connection closed by
		// closeDatabase is therefore reopened before the instance is returned. This call sits
		// outside the lock, so two threads can both reach openDatabase.
		instance.openDatabase();
		return instance;
	}

	/**
	 * Does not open anything. It returns null before the first getInstance, or a closed connection
	 * after closeDatabase.
	 */
	public static SQLiteDatabase getDatabase()
	{
		return database;
	}

	public static String emptyIfNull(String value)
	{
		// TextUtils.isEmpty is true for both null and "", so the result is never null; for example
		// null gives "" and "abc" gives "abc".
		if (TextUtils.isEmpty(value)) return "";
		else return value;
	}

	public static String safeString(String value)
	{
		// The bind helpers route every string through here because SQLiteStatement.bindString
		// throws IllegalArgumentException for null.
		return emptyIfNull(value);
	}

	public static void setTransactionSuccessful()
	{
		// Only valid between beginTransaction and endTransaction. It makes the next endTransaction
		// commit instead of rolling back.
		database.setTransactionSuccessful();
	}

	public static void beginTransaction()
	{
		database.beginTransaction();
		// Incremented after the begin call, so a begin that throws leaves the counter unchanged.
		transactionDepth++;
	}

	public static void endTransaction()
	{
		// Commits if setTransactionSuccessful was called since the matching begin; otherwise the
		// work is rolled back.
		database.endTransaction();
		// The guard keeps the counter from going negative on an unmatched call. If
		// database.endTransaction throws, the decrement is skipped.
		if (transactionDepth > 0)
		{
			transactionDepth--;
		}
	}

	public static void closeDatabase()
	{
		try
		{
			// While any counted transaction is open the connection stays open and the call does
			// nothing. A null database throws inside the try and is only printed.
			if (transactionDepth > 0) return;
			database.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	public boolean isDatabaseOpen()
	{
		// False before the first open and after the connection has been closed.
		return database != null && database.isOpen();
	}

	public final void openDatabase() throws SQLException
	{
		// Opens only when needed, so repeated getInstance calls reuse the existing connection.
		// Each reopen builds a new helper.
		if (!isDatabaseOpen())
		{
			// Version 5 is compared with the version stored in the file. A lower stored version
			// makes getWritableDatabase call onUpgrade; a new file gets onCreate.
			SQLiteOpenHelper databaseHelper = new DatabaseHelper(MyApplication.getAppContext(), "db_sqlite_pg_new", null, 5);
			database = databaseHelper.getWritableDatabase();
			// A new connection has no open transactions, so a count left over from the closed one
			// is discarded.
			transactionDepth = 0;
		}
	}

	/**
	 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the file's stored version
	 * is below the requested one.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// IF NOT EXISTS on every table lets onUpgrade call onCreate on an existing file: only
			// missing tables are created and existing ones keep their columns. Each table gets an
			// autoincrement "id" column, which the DAOs read by that literal name.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + PhotoDao.TABLE + " (" +
					"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
					PhotoDao.idPhoto + " TEXT, " +
					PhotoDao.indexPhoto + " INT, " +
					PhotoDao.isFav + " INT, " +
					PhotoDao.idFav + " INT, " +
					PhotoDao.isDownloaded + " INT, " +
					PhotoDao.typePhoto + " INT, " +
					PhotoDao.verData + " INT, " +
					PhotoDao.intValue1 + " INT, " +
					PhotoDao.intValue2 + " INT, " +
					PhotoDao.intValue3 + " INT, " +
					PhotoDao.txtValue1 + " TEXT, " +
					PhotoDao.txtValue2 + " TEXT, " +
					PhotoDao.txtValue3 + " TEXT, " +
					PhotoDao.photoName + " TEXT, " +
					PhotoDao.urlTw + " TEXT, " +
					PhotoDao.idAlbumRcm + " INT, " +
					PhotoDao.server + " TEXT, " +
					PhotoDao.typeUrl + " INT, " +
					PhotoDao.url + " TEXT, " +
					PhotoDao.nameThumb + " TEXT, " +
					PhotoDao.urlThumb + " TEXT, " +
					PhotoDao.nameO + " TEXT, " +
					PhotoDao.urlO + " TEXT, " +
					PhotoDao.flickrId + " TEXT, " +
					PhotoDao.widthO + " INT, " +
					PhotoDao.heightO + " INT, " +
					PhotoDao.width + " INT, " +
					PhotoDao.height + " INT" +
					");");
			// Album table. Its int2, int3 and txt1 columns are the ones AlbumMigration.addColumns
			// adds to files that were at version 1.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + AlbumMigration.TABLE + " (" +
					"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
					AlbumMigration.current_photo + " INT, " +
					AlbumMigration.title + " TEXT, " +
					AlbumMigration.url_cover + " TEXT, " +
					AlbumMigration.time + " TEXT, " +
					AlbumMigration.numPhoto + " INT, " +
					AlbumMigration.maxPhoto + " INT, " +
					AlbumMigration.other1 + " INT, " +
					AlbumMigration.int2 + " INT, " +
					AlbumMigration.int3 + " INT, " +
					AlbumMigration.txt1 + " TEXT, " +
					AlbumMigration.other2 + " TEXT, " +
					AlbumMigration.other3 + " TEXT" +
					");");
			// Older live wallpaper table. A table created here already has every column that both
			// LiveWallpaperMigration column sets add.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + LiveWallpaperMigration.TABLE + " (" +
					"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
					LiveWallpaperMigration.idAlbum + " INT, " +
					LiveWallpaperMigration.idRcm + " INT, " +
					LiveWallpaperMigration.photoName + " TEXT, " +
					LiveWallpaperMigration.url + " TEXT, " +
					LiveWallpaperMigration.photoId + " INT, " +
					LiveWallpaperMigration.indexPhoto + " INT, " +
					LiveWallpaperMigration.idPhoto + " TEXT, " +
					LiveWallpaperMigration.server + " TEXT, " +
					LiveWallpaperMigration.typeUrl + " INT, " +
					LiveWallpaperMigration.nameThumb + " TEXT, " +
					LiveWallpaperMigration.urlThumb + " TEXT, " +
					LiveWallpaperMigration.nameO + " TEXT, " +
					LiveWallpaperMigration.urlO + " TEXT, " +
					LiveWallpaperMigration.other1 + " INT, " +
					LiveWallpaperMigration.int2 + " INT, " +
					LiveWallpaperMigration.int3 + " INT, " +
					LiveWallpaperMigration.txt1 + " TEXT, " +
					LiveWallpaperMigration.other2 + " TEXT, " +
					LiveWallpaperMigration.other3 + " TEXT" +
					");");
			// Video table read by VideoRcmDao. verData and type are the columns its page queries
			// filter on, and indexData is the one they sort on.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + VideoRcmDao.TABLE + " (" +
					"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
					VideoRcmDao.idAlbum + " INT, " +
					VideoRcmDao.idData + " TEXT, " +
					VideoRcmDao.indexData + " INT, " +
					VideoRcmDao.isFav + " INT, " +
					VideoRcmDao.idFav + " INT, " +
					VideoRcmDao.isDLed + " INT, " +
					VideoRcmDao.indexDLed + " INT, " +
					VideoRcmDao.saveByPremium + " INT, " +
					VideoRcmDao.type + " INT, " +
					VideoRcmDao.verData + " INT, " +
					VideoRcmDao.idDb + " INT, " +
					VideoRcmDao.typeUrl + " INT, " +
					VideoRcmDao.server + " TEXT, " +
					VideoRcmDao.name + " TEXT, " +
					VideoRcmDao.extension + " TEXT, " +
					VideoRcmDao.url + " TEXT, " +
					VideoRcmDao.serverThumb + " TEXT, " +
					VideoRcmDao.nameThumb + " TEXT, " +
					VideoRcmDao.extensionThumb + " TEXT, " +
					VideoRcmDao.urlThumb + " TEXT, " +
					VideoRcmDao.width + " INT, " +
					VideoRcmDao.height + " INT, " +
					VideoRcmDao.length + " INT, " +
					VideoRcmDao.duration + " INT, " +
					VideoRcmDao.int1 + " INT, " +
					VideoRcmDao.int2 + " INT, " +
					VideoRcmDao.int3 + " INT, " +
					VideoRcmDao.int4 + " INT, " +
					VideoRcmDao.int5 + " INT, " +
					VideoRcmDao.txt1 + " TEXT, " +
					VideoRcmDao.txt2 + " TEXT, " +
					VideoRcmDao.txt3 + " TEXT, " +
					VideoRcmDao.txt4 + " TEXT, " +
					VideoRcmDao.txt5 + " TEXT" +
					");");
			// File-backed live wallpaper table. A photo's path is split into folderPath and
			// fileName, which findNearestAvailable joins with "/".
			db.execSQL("CREATE TABLE IF NOT EXISTS " + PhotoLiveWallpaperNewDao.TABLE + " (" +
					"id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
					PhotoLiveWallpaperNewDao.idAlbum + " INT, " +
					PhotoLiveWallpaperNewDao.idPhotoRcm + " INT, " +
					PhotoLiveWallpaperNewDao.idAlbumRcm + " INT, " +
					PhotoLiveWallpaperNewDao.fileName + " TEXT, " +
					PhotoLiveWallpaperNewDao.folderPath + " TEXT, " +
					PhotoLiveWallpaperNewDao.indexPhoto + " INT, " +
					PhotoLiveWallpaperNewDao.installed + " TEXT, " +
					PhotoLiveWallpaperNewDao.idCrop + " INT, " +
					PhotoLiveWallpaperNewDao.int1 + " INT, " +
					PhotoLiveWallpaperNewDao.int2 + " INT, " +
					PhotoLiveWallpaperNewDao.int3 + " INT, " +
					PhotoLiveWallpaperNewDao.txt1 + " TEXT, " +
					PhotoLiveWallpaperNewDao.txt2 + " TEXT, " +
					PhotoLiveWallpaperNewDao.txt3 + " TEXT" +
					");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Runs first so that tables missing from the old version exist before the switch
			// alters the older ones.
			onCreate(db);
			// Each case ends with break, so there is no fallthrough. An upgrade from 1 runs only
			// the version 1 column sets, which already include every column migrateV2 adds. An
			// upgrade from 3 or 4 runs only onCreate.
			switch (oldVersion)
			{
				case 1:
					PhotoDao.migrate(db);
					AlbumMigration.migrate(db);
					LiveWallpaperMigration.migrate(db);
					break;
				case 2:
					LiveWallpaperMigration.migrateV2(db);
					break;
			}
		}
	}

	/**
	 * Stores, per album, an ordered list of photo files on disk. Rows are ordered by indexPhoto,
	 * and each row's file is folderPath + "/" + fileName.
	 */
	public static class PhotoLiveWallpaperNewDao
	{
		static String TABLE = "tblPhotoLiveWallpaperNew";
		// Database fields
		public static String idAlbum = "idAlbum";
		public static String idPhotoRcm = "idPhotoRcm";
		public static String idAlbumRcm = "idAlbumRcm";
		public static String fileName = "fileName";
		public static String folderPath = "folderPath";
		public static String indexPhoto = "indexPhoto";
		public static String installed = "installed";
		public static String idCrop = "idCrop";
		public static String int1 = "int1";
		public static String int2 = "int2";
		public static String int3 = "int3";
		public static String txt1 = "txt1";
		public static String txt2 = "txt2";
		public static String txt3 = "txt3";
		/**
		 * Projection for getByAlbum. Reads look up each column by name with getColumnIndex, so
		 * this order does not have to match the table.
		 */
		public static String[] columns = {"id", idAlbum, idPhotoRcm, idAlbumRcm, fileName,
				folderPath, indexPhoto, installed, idCrop, int1, int2, int3, txt1, txt2, txt3};

		/**
		 * The id is written into the where text. The method returns true when at least one row was
		 * removed and false when no row has that id.
		 */
		public static boolean delete(int id)
		{
			SQLiteDatabase db = getDatabase();
			int num = db.delete(TABLE, "id=" + id, null);
			return num > 0;
		}

		/**
		 * idCrop is always stored as 0, and installed and the spare columns stay NULL. Returns -1
		 * when insert fails or throws; otherwise it returns the new row id.
		 */
		public static long insert(long idAlbum2, String fileName2, String folderPath2, int index, int idPhotoRcm2, int idAlbumRcm2)
		{
			long id = -1;
			try
			{
				ContentValues values = new ContentValues();
				values.put(idAlbum, idAlbum2);
				values.put(idPhotoRcm, idPhotoRcm2);
				values.put(idAlbumRcm, idAlbumRcm2);
				values.put(fileName, fileName2);
				values.put(folderPath, folderPath2);
				values.put(indexPhoto, index);
				values.put(idCrop, 0);
				id = getDatabase().insert(TABLE, null, values);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return id;
		}

		/**
		 * Sorting by indexPhoto descending puts the largest value on the first row; for example,
		 * indexes 0, 1 and 4 give 4. Returns -1 when the album has no rows or the read throws.
		 */
		public static int getMaxIndex(long idAlbum2)
		{
			Cursor cursor = getDatabase().query(TABLE, new String[]{indexPhoto},
					idAlbum + "=?", new String[]{String.valueOf(idAlbum2)}, null, null, indexPhoto + " DESC");
			try
			{
				if (cursor.moveToFirst()) return cursor.getInt(cursor.getColumnIndex(indexPhoto));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					try
					{
						cursor.close();
					}
					catch (Throwable th)
					{
						th.printStackTrace();
					}
				}
			}
			return -1;
		}

		/**
		 * Returns rows in ascending indexPhoto order. An album with no rows, or a read that
		 * throws, still returns a non-null page with whatever was added before the failure.
		 */
		public static PhotoListPage getByAlbum(long idAlbum2)
		{
			Cursor cursor = getDatabase().query(TABLE, columns, idAlbum + "=?", new String[]{String.valueOf(idAlbum2)}, null, null,
					indexPhoto + " ASC");
			PhotoListPage lstPhotos = new PhotoListPage();
			try
			{
				if (cursor.moveToFirst())
				{
					do
					{
						PhotoRef photoRef = new PhotoRef();
						photoRef.id = cursor.getInt(cursor.getColumnIndex("id"));
						photoRef.idAlbum = cursor.getInt(cursor.getColumnIndex(idAlbum));
						photoRef.fileName = cursor.getString(cursor.getColumnIndex(fileName));
						photoRef.folderPath = cursor.getString(cursor.getColumnIndex(folderPath));
						photoRef.indexPhoto = cursor.getInt(cursor.getColumnIndex(indexPhoto));
						photoRef.idAlbumRcm = cursor.getInt(cursor.getColumnIndex(idAlbumRcm));
						photoRef.idPhotoRcm = cursor.getInt(cursor.getColumnIndex(idPhotoRcm));
						lstPhotos.photos.add(photoRef);
					}
					while (cursor.moveToNext());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					try
					{
						cursor.close();
					}
					catch (Throwable th)
					{
						th.printStackTrace();
					}
				}
			}
			return lstPhotos;
		}

		/**
		 * Searches forward from index and wraps around to the start.
		 */
		public static LiveWallpaperPhoto findNearest(long idAlbum, int index)
		{
			return findNearestAvailable(idAlbum, index, true);
		}

		/**
		 * index is a row position in the album's ascending indexPhoto order, not an indexPhoto
		 * value. Starting there, the method returns the first row whose file exists on disk,
		 * wrapping around the list. With five rows and index 2, next=true checks rows 2, 3, 4, 0
		 * and 1; next=false checks rows 2, 1, 0, 4 and 3.
		 */
		public static LiveWallpaperPhoto findNearestAvailable(long idAlbum2, int index, boolean next)
		{
			Cursor c = getDatabase().query(TABLE, new String[]{fileName, folderPath, idCrop}, idAlbum + "=?", new String[]{String.valueOf(idAlbum2)}, null,
					null, indexPhoto + " ASC");

			// File of the current cursor row and whether it exists on disk
			class PhotoFile
			{
				String path;
				int position;
				boolean exists;

				String getPath()
				{
					return path;
				}

				/**
				 * "/" is what read builds when folderPath and fileName are both empty strings, so
				 * that case counts as no path.
				 */
				boolean hasValidPath()
				{
					return !TextUtils.isEmpty(path) && !path.equals("/");
				}

				/**
				 * position takes the value passed by the caller rather than the cursor's own
				 * position; the callers keep it equal to the cursor row.
				 */
				void read(Cursor cursor, int rowPosition, String tag)
				{
					path = cursor.getString(cursor.getColumnIndex(folderPath)) + "/" + cursor.getString(cursor.getColumnIndex(fileName));
					position = rowPosition;
					// The file check runs only for a usable path, so an empty path is never passed
					// to File.
					exists = hasValidPath() && new File(path).exists();
				}
			}

			try
			{
				// Fails for a negative index or one at or past the row count; the method then
				// falls through to the empty result at the end.
				if (c.moveToPosition(index))
				{
					PhotoFile photo = new PhotoFile();
					photo.read(c, index, "moveToPos");
					if (photo.exists)
					{
						return new LiveWallpaperPhoto(photo.getPath(), photo.position);
					}
					PhotoFile other = new PhotoFile();
					if (next)
					{
						if (c.moveToNext())
						{
							int i = index + 1;
							do
							{
								other.read(c, i, "moveToNext");
								if (other.exists)
								{
									return new LiveWallpaperPhoto(other.getPath(), other.position);
								}
								i++;
							}
							while (c.moveToNext());
						}
						// A search that started at row 0 already covered every row in the forward
						// pass, so the wrap-around pass is skipped.
						if (index != 0 && c.moveToFirst())
						{
							int i = 0;
							do
							{
								other.read(c, i, "moveToFirst");
								if (other.exists)
								{
									return new LiveWallpaperPhoto(other.getPath(), other.position);
								}
								i++;
								// Stops just before the starting row, which was already checked
								// first.
								if (i == index) break;
							}
							while (c.moveToNext());
						}
					}
					else
					{
						// Row 0 has no earlier rows. Otherwise moveToPrevious steps from the
						// starting row to index - 1.
						if (index != 0 && c.moveToPrevious())
						{
							int i = index - 1;
							do
							{
								other.read(c, i, "moveToPrevious");
								if (other.exists)
								{
									return new LiveWallpaperPhoto(other.getPath(), other.position);
								}
								i--;
							}
							while (c.moveToPrevious());
						}
						// i starts at the last row. When index is already the last row, the
						// backward pass covered everything and the second pass is skipped.
						int i = c.getCount() - 1;
						if (index < i && c.moveToLast())
						{
							do
							{
								other.read(c, i, "previousMoveToLast");
								if (other.exists)
								{
									return new LiveWallpaperPhoto(other.getPath(), other.position);
								}
								i--;
								// Stops when i reaches the starting row, so that row is not read
								// twice.
								if (i == index) break;
							}
							while (c.moveToPrevious());
						}
					}
					// No row has a file on disk, so the requested row is returned even though its
					// file is missing.
					return new LiveWallpaperPhoto(photo.getPath(), photo.position);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (c != null)
				{
					try
					{
						c.close();
					}
					catch (Throwable th)
					{
						th.printStackTrace();
					}
				}
			}
			// Reached only when moveToPosition failed or an exception was thrown: the path is
			// empty and the position is the requested index.
			return new LiveWallpaperPhoto("", index);
		}

		public static long count()
		{
			// Counts rows across all albums, not just one.
			return DatabaseUtils.queryNumEntries(getDatabase(), TABLE);
		}
	}

	/**
	 * Video rows per album. Pages are read in descending indexData order and filtered by type and
	 * verData. Inserts and updates go through statements the caller compiles, binds through the
	 * helpers here and closes.
	 */
	public static class VideoRcmDao
	{
		public static final String TABLE = "tblDataVideoRcm";
		// Database fields
		public static final String idAlbum = "idAlbum";
		public static final String idData = "idData";
		public static final String indexData = "indexData";
		public static final String isFav = "isFav";
		public static final String idFav = "idFav";
		public static final String isDLed = "isDLed";
		public static final String indexDLed = "indexDLed";
		public static final String saveByPremium = "saveByPremium";
		public static final String type = "type";
		public static final String verData = "verData";
		public static final String idDb = "idDb";
		public static final String typeUrl = "typeUrl";
		public static final String server = "server";
		public static final String name = "name";
		public static final String extension = "extension";
		public static final String url = "url";
		public static final String serverThumb = "serverThumb";
		public static final String nameThumb = "nameThumb";
		public static final String extensionThumb = "extensionThumb";
		public static final String urlThumb = "urlThumb";
		public static final String width = "width";
		public static final String height = "height";
		public static final String length = "length";
		public static final String duration = "duration";
		public static final String int1 = "int1";
		public static final String int2 = "int2";
		public static final String int3 = "int3";
		public static final String int4 = "int4";
		public static final String int5 = "int5";
		public static final String txt1 = "txt1";
		public static final String txt2 = "txt2";
		public static final String txt3 = "txt3";
		public static final String txt4 = "txt4";
		public static final String txt5 = "txt5";
		public static String[] columns = {"id", idAlbum, idData, indexData, isFav, idFav, isDLed, indexDLed, saveByPremium, type, verData, idDb,
				typeUrl, server, name, extension, url, serverThumb, nameThumb, extensionThumb, urlThumb, width, height, length, duration, int1, int2, int3, int4,
				int5, txt1, txt2, txt3, txt4, txt5};

		/**
		 * Binds all 21 parameters on every call, so no value is left over from the statement's
		 * previous use. Parameter 14 (isDLed) and 21 (isFav) are always written as 0. Returns the
		 * new row id, or -1 if binding or execution throws.
		 */
		public static long insertVideo(PhotoEntry video, SQLiteStatement stInsertVideo)
		{
			long id = -1;
			try
			{
				stInsertVideo.bindLong(1, video.idAlbum);
				stInsertVideo.bindString(2, DatabaseManager.safeString(video.idData));
				stInsertVideo.bindLong(3, video.indexData);
				stInsertVideo.bindLong(4, video.typeUrl);
				stInsertVideo.bindString(5, DatabaseManager.safeString(video.server));
				stInsertVideo.bindString(6, DatabaseManager.safeString(video.name));
				stInsertVideo.bindString(7, DatabaseManager.safeString(video.extension));
				stInsertVideo.bindString(8, DatabaseManager.safeString(video.url));
				stInsertVideo.bindString(9, DatabaseManager.safeString(video.serverThumb));
				stInsertVideo.bindString(10, DatabaseManager.safeString(video.nameThumb));
				stInsertVideo.bindString(11, DatabaseManager.safeString(video.extensionThumb));
				stInsertVideo.bindString(12, DatabaseManager.safeString(video.urlThumb));
				stInsertVideo.bindLong(13, video.type);
				stInsertVideo.bindLong(14, 0);
				stInsertVideo.bindLong(15, video.verData);
				stInsertVideo.bindLong(16, video.idDb);
				stInsertVideo.bindLong(17, video.width);
				stInsertVideo.bindLong(18, video.height);
				stInsertVideo.bindLong(19, video.length);
				stInsertVideo.bindLong(20, video.duration);
				stInsertVideo.bindLong(21, 0);
				id = stInsertVideo.executeInsert();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return id;
		}

		/**
		 * A curVerData of 0 turns off the version filter; any other value must match exactly. For
		 * example, (3, 7) gives "idAlbum=? AND verData=?" with the arguments "7" and "3", while
		 * (0, 7) gives "idAlbum=?" with "7".
		 */
		public static int countVideos(int curVerData, int albumId)
		{
			String verFilter;
			StringBuilder where = new StringBuilder().append("idAlbum=?");
			if (curVerData == 0)
			{
				verFilter = "";
			}
			else
			{
				verFilter = " AND " + verData + "=?";
			}
			String selection = where.append(verFilter).toString();
			String[] selectionArgs = curVerData == 0 ? new String[]{String.valueOf(albumId)} : new String[]{String.valueOf(albumId), String.valueOf(curVerData)};
			return (int) DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(), TABLE, selection, selectionArgs);
		}

		public static SQLiteStatement compileInsertStatement()
		{
			// The 21 placeholders follow the column list in order, so parameter 1 is idAlbum, 13
			// is type, 14 is isDLed and 21 is isFav, as insertVideo binds them.
			return getDatabase().compileStatement(
					"INSERT INTO " + TABLE + " (" + idAlbum + "," + idData + "," + indexData + "," + typeUrl + "," + server + "," + name + "," + extension + ","
							+ url + "," + serverThumb + "," + nameThumb + "," + extensionThumb + "," + urlThumb + "," + type + "," + isDLed + "," + verData + ","
							+ idDb + "," + width + "," + height + "," + length + "," + duration + "," + isFav + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		}

		public static SQLiteStatement compileUpdateTypeVerData(int albumId)
		{
			// albumId is written into the SQL text, so each compiled statement serves one album.
			// updateType binds type, verData and idDb in that order.
			StringBuilder sql = new StringBuilder().append("UPDATE ").append(TABLE).append(" SET ").append(type).append("=?,").append(verData).append("=?")
					.append(" WHERE ").append(idAlbum).append("=").append(albumId).append(" AND ").append(idDb).append("=?;");
			return getDatabase().compileStatement(sql.toString());
		}

		public static SQLiteStatement compileUpdateTypeUrlVerData(int albumId)
		{
			// The parameters are typeUrl, verData and idDb, as bound by updateTypeUrl.
			StringBuilder sql = new StringBuilder().append("UPDATE ").append(TABLE).append(" SET ").append(typeUrl).append("=?,").append(verData).append("=?")
					.append(" WHERE ").append(idAlbum).append("=").append(albumId).append(" AND ").append(idDb).append("=?;");
			return getDatabase().compileStatement(sql.toString());
		}

		public static SQLiteStatement compileUpdateServer(int albumId)
		{
			// The parameters are typeUrl, server, serverThumb, verData and idDb, as bound by
			// updateServer.
			StringBuilder sql = new StringBuilder().append("UPDATE ").append(TABLE).append(" SET ").append(typeUrl).append("=?,").append(server).append("=?,")
					.append(serverThumb).append("=?,").append(verData).append("=?")
					.append(" WHERE ").append(idAlbum).append("=").append(albumId).append(" AND ").append(idDb).append("=?;");
			return getDatabase().compileStatement(sql.toString());
		}

		public static SQLiteStatement compileUpdateTypeServer(int albumId)
		{
			// The parameters are type, typeUrl, server, serverThumb, verData and idDb, as bound by
			// updateTypeUrlServer.
			StringBuilder sql = new StringBuilder().append("UPDATE ").append(TABLE).append(" SET ").append(type).append("=?,").append(typeUrl).append("=?,")
					.append(server).append("=?,").append(serverThumb).append("=?,").append(verData).append("=?")
					.append(" WHERE ").append(idAlbum).append("=").append(albumId).append(" AND ").append(idDb).append("=?;");
			return getDatabase().compileStatement(sql.toString());
		}

		public static SQLiteStatement compileUpdateTypeUrl(int albumId)
		{
			// typeUrl comes before type here, the reverse of the other statements;
			// updateTypeUrlVerData binds in this order.
			StringBuilder sql = new StringBuilder().append("UPDATE ").append(TABLE).append(" SET ").append(typeUrl).append("=?,").append(type).append("=?,")
					.append(verData).append("=?")
					.append(" WHERE ").append(idAlbum).append("=").append(albumId).append(" AND ").append(idDb).append("=?;");
			return getDatabase().compileStatement(sql.toString());
		}

		/**
		 * Sorting verData descending puts the largest value first. Returns 0 when the album has no
		 * rows or the query throws.
		 */
		public static int getMaxVerData(int albumId)
		{
			int maxVerData = 0;
			try
			{
				SQLiteDatabase db = getDatabase();
				Cursor cVers = db.query(TABLE, new String[]{verData}, "idAlbum=?", new String[]{String.valueOf(albumId)}, null, null, verData + " DESC");
				try
				{
					return cVers.moveToFirst() ? cVers.getInt(cVers.getColumnIndex(verData)) : maxVerData;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Runs even when the try returns, so the cursor is closed on every path.
					cVers.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return maxVerData;
		}

		/**
		 * startLength is a row offset into the indexData DESC ordering. Rows with type -1 or below
		 * are excluded. A videoTypeLessThan above 0 adds an inclusive upper bound on type. Only
		 * rows with verData up to the group's are included. If startLength is at or past the row
		 * count, entries and largeEntries are left unassigned and reachedEnd is true.
		 */
		public static PhotoPageResult loadVideos(MainActivity activity, PhotoGroup group, int startLength, int videoLengthPerFetch, int videoTypeLessThan,
				boolean addIndexAd, ArrayList<PhotoEntry> lstItemsOld)
		{
			String typeFilter;
			// Every query built this way excludes rows whose type is -1 or lower.
			StringBuilder where = new StringBuilder().append(type).append(">-1 AND ");
			if (videoTypeLessThan > 0)
			{
				typeFilter = type + "<=" + videoTypeLessThan + " AND ";
			}
			else
			{
				typeFilter = "";
			}
			// group.id and group.getVerData() are written into the SQL text rather than bound. For
			// example, videoTypeLessThan 3, id 7 and verData 2 give "type>-1 AND type<=3 AND
			// idAlbum=7 AND verData<=2".
			Cursor cursor = getDatabase().query(TABLE, columns, where.append(typeFilter).append(idAlbum).append("=")
					.append(group.id).append(" AND ").append(verData).append("<=").append(group.getVerData()).toString(), null, null, null, indexData + " DESC");
			PhotoPageResult lstVideosPageResult = null;
			try
			{
				// Created inside the try, so null is returned only if this constructor throws.
				lstVideosPageResult = new PhotoPageResult();
				if (cursor.moveToPosition(startLength))
				{
					ArrayList<PhotoEntry> lstItems = new ArrayList<>();
					ArrayList<PhotoEntry> lstItemsWithAds = null;
					IndexPicker indexPicker = null;
					int count = 0;
					// largeEntries stays null when addIndexAd is false, because lstItemsWithAds is
					// created only here.
					if (addIndexAd)
					{
						lstItemsWithAds = new ArrayList<>();
						indexPicker = activity.createAdPickerFrom(0);
						if (lstItemsOld != null && !lstItemsOld.isEmpty())
						{
							// Let the picker walk back over the previous page before choosing the next ad slot
							int i = lstItemsOld.size() - 1;
							// Walks from the newest old item backwards and stops at the first one
							// for which checkItem returns true, or after index 0.
							while (true)
							{
								if (i >= 0)
								{
									PhotoEntry oldEntry = lstItemsOld.get(i);
									if (indexPicker.checkItem(oldEntry.isAd, oldEntry.adIndex)) break;
									i--;
								}
								else
								{
									break;
								}
							}
							// A result of -1 means no ad placeholder opens the new list.
							int idx = indexPicker.resumeAdIndex(lstItemsOld.size());
							if (idx != -1)
							{
								PhotoEntry adEntry = new PhotoEntry();
								adEntry.isAd = true;
								adEntry.adIndex = idx;
								lstItemsWithAds.add(adEntry);
							}
						}
					}
					while (true)
					{
						PhotoEntry entry = new PhotoEntry();
						entry.id = cursor.getInt(cursor.getColumnIndex("id"));
						entry.idAlbum = cursor.getInt(cursor.getColumnIndex(idAlbum));
						entry.idDb = cursor.getInt(cursor.getColumnIndex(idDb));
						entry.idData = cursor.getString(cursor.getColumnIndex(idData));
						entry.indexData = cursor.getInt(cursor.getColumnIndex(indexData));
						entry.typeUrl = cursor.getInt(cursor.getColumnIndex(typeUrl));
						entry.server = cursor.getString(cursor.getColumnIndex(server));
						entry.extension = cursor.getString(cursor.getColumnIndex(extension));
						entry.applyName(cursor.getString(cursor.getColumnIndex(name)));
						entry.applyUrl(cursor.getString(cursor.getColumnIndex(url)));
						entry.serverThumb = cursor.getString(cursor.getColumnIndex(serverThumb));
						entry.extensionThumb = cursor.getString(cursor.getColumnIndex(extensionThumb));
						entry.applyNameThumb(cursor.getString(cursor.getColumnIndex(nameThumb)));
						entry.applyUrlThumb(cursor.getString(cursor.getColumnIndex(urlThumb)));
						entry.width = cursor.getInt(cursor.getColumnIndex(width));
						entry.height = cursor.getInt(cursor.getColumnIndex(height));
						entry.length = cursor.getInt(cursor.getColumnIndex(length));
						entry.duration = cursor.getInt(cursor.getColumnIndex(duration));
						// A failure reading these columns or building the download info is only
						// printed, and the entry is still added with the fields set so far.
						try
						{
							entry.isDLed = cursor.getInt(cursor.getColumnIndex(isDLed));
							entry.indexDLed = cursor.getInt(cursor.getColumnIndex(indexDLed));
							entry.saveByPremium = cursor.getInt(cursor.getColumnIndex(saveByPremium));
							entry.downloadInfo = entry.buildDownloadInfo();
						}
						catch (Throwable th)
						{
							th.printStackTrace();
						}
						lstItems.add(entry);
						count++;
						if (addIndexAd)
						{
							lstItemsWithAds.add(entry);
							// The picker is asked once after every real entry, so an ad
							// placeholder always follows the entry it was chosen after.
							int adIndex = indexPicker.nextAdIndex();
							if (adIndex != -1)
							{
								PhotoEntry adEntry = new PhotoEntry();
								adEntry.isAd = true;
								adEntry.adIndex = adIndex;
								lstItemsWithAds.add(adEntry);
							}
						}
						// Only real entries count toward videoLengthPerFetch, so largeEntries can
						// be longer than entries by the number of ads.
						if (count >= videoLengthPerFetch)
						{
							break;
						}
						if (!cursor.moveToNext())
						{
							break;
						}
					}
					lstVideosPageResult.entries = lstItems;
					lstVideosPageResult.largeEntries = lstItemsWithAds;
				}
				// True only after moveToNext has run past the last row, or when moveToPosition
				// overshot. With 10 rows, startLength 0 and 10 per fetch, the loop stops at row 9
				// on the count check and reachedEnd is false. The next call, with startLength 10,
				// fails moveToPosition, leaves the cursor after the last row and reports true.
				lstVideosPageResult.reachedEnd = cursor.isAfterLast();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					try
					{
						cursor.close();
					}
					catch (Throwable th)
					{
						th.printStackTrace();
					}
				}
			}
			return lstVideosPageResult;
		}

		/**
		 * Reads the first page only. It uses the same filter and row reading as loadVideos, with
		 * no offset and no replay of an earlier page.
		 */
		public static PhotoPageResult loadVideoPage(MainActivity activity, PhotoGroup group, int videoLengthPerFetch, int videoTypeLessThan)
		{
			String typeFilter;
			StringBuilder where = new StringBuilder().append(type).append(">-1 AND ");
			if (videoTypeLessThan > 0)
			{
				typeFilter = type + "<=" + videoTypeLessThan + " AND ";
			}
			else
			{
				typeFilter = "";
			}
			Cursor cursor = getDatabase().query(TABLE, columns, where.append(typeFilter).append(idAlbum).append("=")
					.append(group.id).append(" AND ").append(verData).append("<=").append(group.getVerData()).toString(), null, null, null, indexData + " DESC");
			PhotoPageResult lstVideosPageResult = null;
			try
			{
				lstVideosPageResult = new PhotoPageResult();
				if (cursor.moveToFirst())
				{
					// The ad list and picker are set up only for non-premium users, so premium
					// users get a null largeEntries.
					boolean addIndexAd = !activity.isPremium();
					ArrayList<PhotoEntry> lstItems = new ArrayList<>();
					ArrayList<PhotoEntry> lstItemsWithAds = null;
					IndexPicker indexPicker = null;
					if (addIndexAd)
					{
						lstItemsWithAds = new ArrayList<>();
						// A fresh picker is used because there is no earlier page whose ad
						// positions need to carry over.
						indexPicker = activity.createAdPicker();
					}
					int count = 0;
					while (true)
					{
						PhotoEntry entry = new PhotoEntry();
						entry.id = cursor.getInt(cursor.getColumnIndex("id"));
						entry.idAlbum = cursor.getInt(cursor.getColumnIndex(idAlbum));
						entry.idDb = cursor.getInt(cursor.getColumnIndex(idDb));
						entry.idData = cursor.getString(cursor.getColumnIndex(idData));
						entry.indexData = cursor.getInt(cursor.getColumnIndex(indexData));
						entry.typeUrl = cursor.getInt(cursor.getColumnIndex(typeUrl));
						entry.server = cursor.getString(cursor.getColumnIndex(server));
						entry.extension = cursor.getString(cursor.getColumnIndex(extension));
						entry.applyName(cursor.getString(cursor.getColumnIndex(name)));
						entry.applyUrl(cursor.getString(cursor.getColumnIndex(url)));
						entry.serverThumb = cursor.getString(cursor.getColumnIndex(serverThumb));
						entry.extensionThumb = cursor.getString(cursor.getColumnIndex(extensionThumb));
						entry.applyNameThumb(cursor.getString(cursor.getColumnIndex(nameThumb)));
						entry.applyUrlThumb(cursor.getString(cursor.getColumnIndex(urlThumb)));
						entry.width = cursor.getInt(cursor.getColumnIndex(width));
						entry.height = cursor.getInt(cursor.getColumnIndex(height));
						entry.length = cursor.getInt(cursor.getColumnIndex(length));
						entry.duration = cursor.getInt(cursor.getColumnIndex(duration));
						try
						{
							entry.isDLed = cursor.getInt(cursor.getColumnIndex(isDLed));
							entry.indexDLed = cursor.getInt(cursor.getColumnIndex(indexDLed));
							entry.saveByPremium = cursor.getInt(cursor.getColumnIndex(saveByPremium));
							entry.downloadInfo = entry.buildDownloadInfo();
						}
						catch (Throwable th)
						{
							th.printStackTrace();
						}
						lstItems.add(entry);
						count++;
						if (addIndexAd)
						{
							lstItemsWithAds.add(entry);
							int adIndex = indexPicker.nextAdIndex();
							if (adIndex != -1)
							{
								PhotoEntry adEntry = new PhotoEntry();
								adEntry.isAd = true;
								adEntry.adIndex = adIndex;
								lstItemsWithAds.add(adEntry);
							}
						}
						if (count >= videoLengthPerFetch)
						{
							break;
						}
						if (!cursor.moveToNext())
						{
							break;
						}
					}
					lstVideosPageResult.entries = lstItems;
					lstVideosPageResult.largeEntries = lstItemsWithAds;
				}
				// Has the same meaning as in loadVideos: true when the rows ran out before
				// videoLengthPerFetch entries were read.
				lstVideosPageResult.reachedEnd = cursor.isAfterLast();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					try
					{
						cursor.close();
					}
					catch (Throwable th)
					{
						th.printStackTrace();
					}
				}
			}
			return lstVideosPageResult;
		}

		/**
		 * Sets isDLed to 1, stores the download index, and records premium as 1 or 0. Returns
		 * false when no row has that id or the update throws.
		 */
		public static boolean markDownloaded(int id, int indexDLed2, boolean isPremium)
		{
			try
			{
				ContentValues values = new ContentValues();
				values.put(isDLed, 1);
				values.put(indexDLed, indexDLed2);
				values.put(saveByPremium, isPremium ? 1 : 0);
				int num = DatabaseManager.getDatabase().update(TABLE, values, "id=" + id, null);
				return num > 0;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * The binding order type, verData, idDb matches compileUpdateTypeVerData. Returns the
		 * number of rows changed, which is 0 when no row matches or on an exception.
		 */
		public static int updateType(PhotoEntry video, SQLiteStatement stUpdateTypeVerData)
		{
			int num = 0;
			try
			{
				stUpdateTypeVerData.bindLong(1, video.type);
				stUpdateTypeVerData.bindLong(2, video.verData);
				stUpdateTypeVerData.bindLong(3, video.idDb);
				num = stUpdateTypeVerData.executeUpdateDelete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return num;
		}

		/**
		 * Pairs with compileUpdateTypeUrlVerData: typeUrl, verData, idDb. Returns 0 on an
		 * exception.
		 */
		public static int updateTypeUrl(PhotoEntry video, SQLiteStatement stUpdateTypeUrlVerData)
		{
			int num = 0;
			try
			{
				stUpdateTypeUrlVerData.bindLong(1, video.typeUrl);
				stUpdateTypeUrlVerData.bindLong(2, video.verData);
				stUpdateTypeUrlVerData.bindLong(3, video.idDb);
				num = stUpdateTypeUrlVerData.executeUpdateDelete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return num;
		}

		/**
		 * Pairs with compileUpdateServer. Null server strings are stored as "" because bindString
		 * rejects null.
		 */
		public static int updateServer(PhotoEntry video, SQLiteStatement stUpdateServer)
		{
			int num = 0;
			try
			{
				stUpdateServer.bindLong(1, video.typeUrl);
				stUpdateServer.bindString(2, DatabaseManager.safeString(video.server));
				stUpdateServer.bindString(3, DatabaseManager.safeString(video.serverThumb));
				stUpdateServer.bindLong(4, video.verData);
				stUpdateServer.bindLong(5, video.idDb);
				num = stUpdateServer.executeUpdateDelete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return num;
		}

		/**
		 * Pairs with compileUpdateTypeServer: type, typeUrl, server, serverThumb, verData, idDb.
		 */
		public static int updateTypeUrlServer(PhotoEntry video, SQLiteStatement stUpdateTypeServer)
		{
			int num = 0;
			try
			{
				stUpdateTypeServer.bindLong(1, video.type);
				stUpdateTypeServer.bindLong(2, video.typeUrl);
				stUpdateTypeServer.bindString(3, DatabaseManager.safeString(video.server));
				stUpdateTypeServer.bindString(4, DatabaseManager.safeString(video.serverThumb));
				stUpdateTypeServer.bindLong(5, video.verData);
				stUpdateTypeServer.bindLong(6, video.idDb);
				num = stUpdateTypeServer.executeUpdateDelete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return num;
		}

		/**
		 * Pairs with compileUpdateTypeUrl, which expects typeUrl before type.
		 */
		public static int updateTypeUrlVerData(PhotoEntry video, SQLiteStatement stUpdateTypeUrl)
		{
			int num = 0;
			try
			{
				stUpdateTypeUrl.bindLong(1, video.typeUrl);
				stUpdateTypeUrl.bindLong(2, video.type);
				stUpdateTypeUrl.bindLong(3, video.verData);
				stUpdateTypeUrl.bindLong(4, video.idDb);
				num = stUpdateTypeUrl.executeUpdateDelete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return num;
		}
	}

	/**
	 * Names and column additions for the older live wallpaper table. Nothing in this class reads
	 * or writes its rows.
	 */
	public static class LiveWallpaperMigration
	{
		static String TABLE = "tblPhotoLiveWallpaper";
		// Database fields
		public static String idAlbum = "idAlbum";
		public static String idRcm = "idRcm";
		public static String photoName = "photoName";
		public static String url = "url";
		public static String photoId = "photoId";
		public static String indexPhoto = "indexPhoto";
		public static String idPhoto = "idPhoto";
		public static String typeUrl = "typeUrl";
		public static String server = "server";
		public static String nameThumb = "nameThumb";
		public static String urlThumb = "urlThumb";
		public static String nameO = "nameO";
		public static String urlO = "urlO";
		public static String other1 = "other1";
		public static String int2 = "int2";
		public static String int3 = "int3";
		public static String txt1 = "txt1";
		public static String other2 = "other2";
		public static String other3 = "other3";
		public static String[] columns = {"id", idAlbum, idRcm, photoName, url, photoId, indexPhoto, idPhoto, server, typeUrl, nameThumb, urlThumb,
				nameO, urlO, other1, int2, int3, txt1, other2, other3};

		public static void migrate(SQLiteDatabase db)
		{
			// Used by onUpgrade for files at version 1.
			addColumnsV1(db);
		}

		public static void migrateV2(SQLiteDatabase db)
		{
			// Used by onUpgrade for files at version 2.
			addColumnsV2(db);
		}

		public static void addColumnsV1(SQLiteDatabase db)
		{
			// All statements share one try. If a column already exists, execSQL throws and the
			// remaining ALTER statements in this method are skipped. ADD COLUMN with DEFAULT gives
			// existing rows the default value, for example typeUrl 1.
			try
			{
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + idRcm + " INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + int2 + " INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + int3 + " INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + txt1 + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + idPhoto + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + server + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + typeUrl + " INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + nameThumb + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + urlThumb + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + nameO + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + urlO + " TEXT DEFAULT '';");
			}
			catch (Throwable th)
			{
				th.printStackTrace();
			}
		}

		public static void addColumnsV2(SQLiteDatabase db)
		{
			// These seven columns are the last seven of addColumnsV1. One failing statement
			// likewise skips the rest.
			try
			{
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + idPhoto + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + server + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + typeUrl + " INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + nameThumb + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + urlThumb + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + nameO + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + urlO + " TEXT DEFAULT '';");
			}
			catch (Throwable th)
			{
				th.printStackTrace();
			}
		}
	}

	/**
	 * Column names for the album table; its only operation here is the version 1 migration.
	 */
	public static class AlbumMigration
	{
		static String TABLE = "tblAlbumLiveWallpaper";
		// Database fields
		public static String title = "title";
		public static String url_cover = "url_cover";
		public static String maxPhoto = "maxPhoto";
		public static String numPhoto = "numPhoto";
		public static String current_photo = "current_photo";
		public static String time = "time";
		public static String other1 = "other1";
		public static String other2 = "other2";
		public static String other3 = "other3";
		public static String int2 = "int2";
		public static String int3 = "int3";
		public static String txt1 = "txt1";
		public static String[] columns = {"id", current_photo, title, url_cover, time, numPhoto, maxPhoto, other1, int2, int3, txt1, other2,
				other3};

		public static void migrate(SQLiteDatabase db)
		{
			addColumns(db);
		}

		public static void addColumns(SQLiteDatabase db)
		{
			// Adds the three spare columns, defaulting to 0, 0 and "". The first failure stops the
			// rest.
			try
			{
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + int2 + " INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + int3 + " INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + txt1 + " TEXT DEFAULT '';");
			}
			catch (Throwable th)
			{
				th.printStackTrace();
			}
		}
	}

	/**
	 * Photo rows grouped by idAlbumRcm. When idAlbumRcm2 is 0, queries use "<=0" instead of "=0",
	 * so rows with negative album values match as well. Page reads keep only rows with typePhoto
	 * above -1 and verData at or below the given maximum.
	 */
	public static class PhotoDao
	{
		public static String TABLE = "tblPhoto";
		// Database fields
		public static String idPhoto = "idPhoto";
		public static String indexPhoto = "indexPhoto";
		public static String isFav = "isFav";
		public static String idFav = "idFav";
		public static String isDownloaded = "isDownloaded";
		public static String typePhoto = "typePhoto";
		public static String verData = "verData";
		public static String idAlbumRcm = "idAlbumRcm";
		public static String server = "server";
		public static String typeUrl = "typeUrl";
		public static String url = "url";
		public static String nameThumb = "nameThumb";
		public static String urlThumb = "urlThumb";
		public static String nameO = "nameO";
		public static String urlO = "urlO";
		public static String flickrId = "flickrId";
		public static String widthO = "widthO";
		public static String heightO = "heightO";
		public static String intValue1 = "intValue1";
		public static String intValue2 = "intValue2";
		public static String intValue3 = "intValue3";
		public static String txtValue1 = "txtValue1";
		public static String txtValue2 = "txtValue2";
		public static String txtValue3 = "txtValue3";
		public static String photoName = "photoName";
		public static String urlTw = "urlTw";
		public static String width = "width";
		public static String height = "height";
		public static String[] columns = {"id", idPhoto, indexPhoto, isFav, idFav, isDownloaded, typePhoto, verData, intValue1, intValue2,
				intValue3, txtValue1, txtValue2, txtValue3, photoName, urlTw, width, height, idAlbumRcm, server, typeUrl, url, nameThumb, urlThumb, nameO, urlO,
				flickrId, widthO, heightO};

		public static void migrate(SQLiteDatabase db)
		{
			// Used by onUpgrade for files at version 1.
			addColumns(db);
		}

		/**
		 * Binding follows compileInsertStatement: parameter 1 is idAlbumRcm and 21 is intValue2.
		 * isFav and idFav are not written. Returns the row id, or -1 on an exception.
		 */
		public static long insertPhoto(PhotoItem photo, SQLiteStatement stInsertPhoto)
		{
			long id = -1;
			try
			{
				stInsertPhoto.bindLong(1, photo.idAlbumRcm);
				stInsertPhoto.bindString(2, DatabaseManager.safeString(photo.idPhoto));
				stInsertPhoto.bindString(3, DatabaseManager.safeString(photo.server));
				stInsertPhoto.bindLong(4, photo.indexPhoto);
				stInsertPhoto.bindLong(5, photo.typeUrl);
				stInsertPhoto.bindString(6, DatabaseManager.safeString(photo.photoName));
				stInsertPhoto.bindString(7, DatabaseManager.safeString(photo.url));
				stInsertPhoto.bindString(8, DatabaseManager.safeString(photo.nameThumb));
				stInsertPhoto.bindString(9, DatabaseManager.safeString(photo.urlThumb));
				stInsertPhoto.bindString(10, DatabaseManager.safeString(photo.nameO));
				stInsertPhoto.bindString(11, DatabaseManager.safeString(photo.urlO));
				stInsertPhoto.bindString(12, DatabaseManager.safeString(photo.flickrId));
				stInsertPhoto.bindLong(13, photo.typePhoto);
				stInsertPhoto.bindLong(14, photo.isDownloaded);
				stInsertPhoto.bindLong(15, photo.verData);
				stInsertPhoto.bindLong(16, photo.intValue1);
				stInsertPhoto.bindLong(17, photo.width);
				stInsertPhoto.bindLong(18, photo.height);
				stInsertPhoto.bindLong(19, photo.widthO);
				stInsertPhoto.bindLong(20, photo.heightO);
				stInsertPhoto.bindLong(21, photo.intValue2);
				id = stInsertPhoto.executeInsert();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return id;
		}

		public static void updateLegacyTypes(BaseActivity mActivity, int idAlbumRcm2)
		{
			try
			{
				// Runs only on first run or when the stored version_code_first_install preference
				// is 25, and only until the isUpdatedTRcmId0_25 flag is set.
				if ((mActivity.isFirstRun() || mActivity.getPrefInt("version_code_first_install") == 25) && !mActivity.getPrefBoolean("isUpdatedTRcmId0_25"))
				{
					try
					{
						// AND binds tighter than OR, so this counts rows matching any of four
						// "intValue1 = value AND album condition" pairs. The updates run only if
						// at least one row matches.
						if (DatabaseUtils.queryNumEntries(
								getDatabase(),
								TABLE,
								intValue1 + "=" + 9042 + " AND " + idAlbumRcm + (idAlbumRcm2 == 0 ? "<=" : "=") + idAlbumRcm2 + " OR " + intValue1 + "=" + 9590 + " AND "
										+ idAlbumRcm + (idAlbumRcm2 == 0 ? "<=" : "=") + idAlbumRcm2 + " OR " + intValue1 + "=" + 9645 + " AND " + idAlbumRcm + (idAlbumRcm2 == 0 ? "<=" : "=")
										+ idAlbumRcm2 + " OR " + intValue1 + "=" + 13167 + " AND " + idAlbumRcm + (idAlbumRcm2 == 0 ? "<=" : "=") + idAlbumRcm2) > 0)
						{
							SQLiteStatement stUpdate = null;
							try
							{
								int[] hiddenIds = new int[]{9042, 9590, 9645, 13167};
								int[] typeFiveIds = new int[]{4383, 4539, 4709, 4717, 4719, 4846, 4897, 5085, 5313, 5519, 5625, 5778, 5882, 5892, 5913, 6008, 6233, 6315, 6341, 6637, 7512, 7579, 8159, 8195, 8434,
										8859, 9111, 9892, 10160, 10305, 12407, 16566, 16616, 16650, 17199, 17220, 17357, 17433};
								// Raising the transaction depth keeps closeDatabase from closing
								// the connection while these updates run.
								DatabaseManager.beginTransaction();
								// The album id is written into the SQL text. Parameter 1 is the
								// new typePhoto and parameter 2 is the intValue1 to match.
								stUpdate = getDatabase().compileStatement(
										"UPDATE " + TABLE + " SET " + typePhoto + "=? WHERE " + idAlbumRcm + "=" + idAlbumRcm2 + " AND " + intValue1 + "=?;");
								for (int val : hiddenIds)
								{
									// Setting typePhoto to -1 removes these rows from every query
									// here that filters on typePhoto > -1.
									stUpdate.bindLong(1, -1);
									stUpdate.bindLong(2, val);
									stUpdate.executeUpdateDelete();
								}
								// Rows with the listed intValue1 values get typePhoto 5, which a
								// typePhotoLessThan between 1 and 4 then filters out.
								for (int val : typeFiveIds)
								{
									stUpdate.bindLong(1, 5);
									stUpdate.bindLong(2, val);
									stUpdate.executeUpdateDelete();
								}
								DatabaseManager.setTransactionSuccessful();
							}
							catch (Throwable th)
							{
								th.printStackTrace();
							}
							finally
							{
								if (stUpdate != null)
								{
									stUpdate.close();
								}
								// Runs even after a failure. Without setTransactionSuccessful the
								// updates are rolled back, and the depth counter is decremented
								// either way.
								DatabaseManager.endTransaction();
							}
						}
					}
					catch (Throwable th)
					{
						th.printStackTrace();
					}
					// Written after the attempt whatever its outcome, including when no row
					// matched, so the check runs at most once per install.
					mActivity.putPrefBoolean("isUpdatedTRcmId0_25", true);
				}
			}
			catch (Throwable th)
			{
				th.printStackTrace();
			}
		}

		public static int countAlbumPhotos(int curVerData, int idAlbumRcm2)
		{
			// For example, (0, 4) counts "idAlbumRcm=4", and (2, 0) counts "idAlbumRcm<=0 AND
			// verData=2".
			return (int) DatabaseUtils.queryNumEntries(getDatabase(), TABLE,
					idAlbumRcm + (idAlbumRcm2 == 0 ? "<=" : "=") + idAlbumRcm2 + (curVerData == 0 ? "" : " AND " + verData + "=" + curVerData));
		}

		/**
		 * Returns {lowest indexPhoto among downloaded rows, 1}, or {0, 0} when there are none or
		 * the query fails. The flag separates "none found" from a real index 0; for example,
		 * downloaded indexes 3 and 5 give {3, 1}.
		 */
		public static int[] getFirstDownloadedIndex(int idAlbumRcm2)
		{
			int[] idx = new int[2];
			try
			{
				Cursor cursor = getDatabase().query(TABLE, new String[]{indexPhoto},
						idAlbumRcm + "=" + idAlbumRcm2 + " AND " + isDownloaded + "=1", null, null, null, indexPhoto + " ASC");
				try
				{
					if (cursor.moveToFirst())
					{
						idx[0] = cursor.getInt(cursor.getColumnIndex(indexPhoto));
						idx[1] = 1;
					}
					else
					{
						idx[0] = 0;
						idx[1] = 0;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					idx[0] = 0;
					idx[1] = 0;
				}
				finally
				{
					cursor.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				idx[0] = 0;
				idx[1] = 0;
			}
			return idx;
		}

		public static SQLiteStatement compileInsertStatement()
		{
			// Parameter order: 1 idAlbumRcm, 2 idPhoto, 3 server, 4 indexPhoto, and so on up to 21
			// intValue2, matching insertPhoto.
			return getDatabase().compileStatement(
					"INSERT INTO " + TABLE + " (" + idAlbumRcm + "," + idPhoto + "," + server + "," + indexPhoto + "," + typeUrl + "," + photoName + "," + url + ","
							+ nameThumb + "," + urlThumb + "," + nameO + "," + urlO + "," + flickrId + "," + typePhoto + "," + isDownloaded + "," + verData + "," + intValue1
							+ "," + width + "," + height + "," + widthO + "," + heightO + "," + intValue2 + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		}

		/**
		 * idAlbumRcm2 is written into the SQL text. The bound parameters are typePhoto, verData,
		 * then intValue1, as bound by updateTypeVerData.
		 */
		public static SQLiteStatement compileUpdateTypeVerData(int idAlbumRcm2)
		{
			StringBuilder sql = new StringBuilder().append("UPDATE ").append(TABLE).append(" SET ").append(typePhoto).append("=?,").append(verData).append("=?")
					.append(" WHERE ").append(idAlbumRcm).append("=").append(idAlbumRcm2).append(" AND ").append(intValue1).append("=?;");
			return getDatabase().compileStatement(sql.toString());
		}

		public static SQLiteStatement compileMarkDownloaded()
		{
			// Parameter 1 is the new indexPhoto and parameter 2 is the row id. Running it marks
			// the row downloaded in the same update.
			return getDatabase().compileStatement("UPDATE " + TABLE + " SET " + isDownloaded + "=1," + indexPhoto + "=? WHERE id =?;");
		}

		/**
		 * Same result shape as getFirstDownloadedIndex, but takes the highest downloaded
		 * indexPhoto; for example, indexes 3 and 5 give {5, 1}.
		 */
		public static int[] getLastDownloadedIndex(int idAlbumRcm2)
		{
			int[] idx = new int[2];
			try
			{
				Cursor cursor = getDatabase().query(TABLE, new String[]{indexPhoto},
						idAlbumRcm + "=" + idAlbumRcm2 + " AND " + isDownloaded + "=1", null, null, null, indexPhoto + " DESC");
				try
				{
					if (cursor.moveToFirst())
					{
						idx[0] = cursor.getInt(cursor.getColumnIndex(indexPhoto));
						idx[1] = 1;
					}
					else
					{
						idx[0] = 0;
						idx[1] = 0;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					idx[0] = 0;
					idx[1] = 0;
				}
				finally
				{
					cursor.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				idx[0] = 0;
				idx[1] = 0;
			}
			return idx;
		}

		/**
		 * Highest verData for the album, or 0 when there are no rows or the query fails.
		 */
		public static int getMaxVerData(int idAlbumRcm2)
		{
			int maxVerData = 0;
			try
			{
				SQLiteDatabase db = getDatabase();
				Cursor cVers = db.query(TABLE, new String[]{verData}, "idAlbumRcm=?", new String[]{String.valueOf(idAlbumRcm2)}, null, null, verData + " DESC");
				try
				{
					return cVers.moveToFirst() ? cVers.getInt(cVers.getColumnIndex(verData)) : maxVerData;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					cVers.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return maxVerData;
		}

		/**
		 * Returns null when no row matches or the query throws before the list exists. Otherwise
		 * it returns ids in ascending id order, filtered like countNotDownloaded. The do-while
		 * adds the first row before checking maxCount, so a maxCount of 0 or less still returns
		 * one id.
		 */
		public static ArrayList<Integer> getNotDownloadedIds(int idAlbumRcm2, int maxData, int maxCount, int typePhotoLessThan)
		{
			String typeFilter;
			ArrayList<Integer> lstId = null;
			StringBuilder where = new StringBuilder().append(typePhoto).append(">-1 AND ");
			if (typePhotoLessThan > 0)
			{
				typeFilter = typePhoto + "<=" + typePhotoLessThan + " AND ";
			}
			else
			{
				typeFilter = "";
			}
			Cursor cursor = getDatabase().query(TABLE, columns, where.append(typeFilter).append(idAlbumRcm).append(idAlbumRcm2 == 0 ? "<=" : "=").append(idAlbumRcm2)
					.append(" AND ").append(verData).append("<=").append(maxData).append(" AND ").append(isDownloaded)
					.append("=0").toString(), null, null, null, "id ASC," + intValue2 + " DESC");
			try
			{
				if (cursor.moveToFirst())
				{
					int fetched = 0;
					lstId = new ArrayList<>();
					do
					{
						lstId.add(cursor.getInt(cursor.getColumnIndex("id")));
						fetched++;
					}
					while (fetched < maxCount && cursor.moveToNext());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				cursor.close();
			}
			return lstId;
		}

		/**
		 * Reads a page of downloaded photos from row startLength in ascending indexPhoto order.
		 * When needAddIndexAd is set it also builds two ad-interleaved lists, each with its own
		 * picker replayed over its own old list. If startLength is past the end, photos and the ad
		 * lists are not assigned here.
		 */
		public static PhotoPage loadPhotos(MainActivity mActivity, int idAlbumRcm2, int maxData, int startLength, int photoLengthPerFetch, int typePhotoLessThan,
				boolean needAddIndexAd, ArrayList<PhotoItem> lstPhotosOld, ArrayList<PhotoItem> lstSecondaryOld)
		{
			String typeFilter;
			StringBuilder where = new StringBuilder().append(typePhoto).append(">-1 AND ");
			if (typePhotoLessThan > 0)
			{
				typeFilter = typePhoto + "<=" + typePhotoLessThan + " AND ";
			}
			else
			{
				typeFilter = "";
			}
			Cursor cursor = getDatabase().query(TABLE, columns, where.append(typeFilter).append(idAlbumRcm).append(idAlbumRcm2 == 0 ? "<=" : "=").append(idAlbumRcm2)
					.append(" AND ").append(verData).append("<=").append(maxData).append(" AND ").append(isDownloaded)
					.append("=1").toString(), null, null, null, indexPhoto + " ASC");
			IndexPicker indexPicker = null;
			IndexPicker secondaryPicker = null;
			PhotoPage pagePhotos = null;
			try
			{
				pagePhotos = new PhotoPage();
				if (cursor.moveToPosition(startLength))
				{
					pagePhotos.photos = new ArrayList<>();
					if (needAddIndexAd)
					{
						pagePhotos.photosWithAds = new ArrayList<>();
						indexPicker = mActivity.createAdPickerFrom(0);
						if (lstPhotosOld != null && !lstPhotosOld.isEmpty())
						{
							// Let the picker walk back over the previous page before choosing the next ad slot
							int i = lstPhotosOld.size() - 1;
							while (true)
							{
								if (i >= 0)
								{
									PhotoItem p = lstPhotosOld.get(i);
									if (indexPicker.checkItem(p.isAd, p.adIndex)) break;
									i--;
								}
								else
								{
									break;
								}
							}
							int idx = indexPicker.resumeAdIndex(lstPhotosOld.size());
							if (idx != -1)
							{
								PhotoItem photo = new PhotoItem();
								photo.isAd = true;
								photo.adIndex = idx;
								pagePhotos.photosWithAds.add(photo);
							}
						}
						// The secondary list is built like the primary one, but its picker and old
						// list are separate, so the two lists place ads independently.
						pagePhotos.photosWithSecondaryAds = new ArrayList<>();
						secondaryPicker = mActivity.createSecondaryAdPickerFrom(0);
						if (lstSecondaryOld != null && !lstSecondaryOld.isEmpty())
						{
							int i = lstSecondaryOld.size() - 1;
							while (true)
							{
								if (i >= 0)
								{
									PhotoItem p = lstSecondaryOld.get(i);
									if (secondaryPicker.checkItem(p.isAd, p.adIndex)) break;
									i--;
								}
								else
								{
									break;
								}
							}
							int idx = secondaryPicker.resumeAdIndex(lstSecondaryOld.size());
							if (idx != -1)
							{
								PhotoItem photo = new PhotoItem();
								photo.isAd = true;
								photo.adIndex = idx;
								pagePhotos.photosWithSecondaryAds.add(photo);
							}
						}
					}
					int count = 0;
					while (true)
					{
						// false selects isFav, not idFav, which fits this query's projection.
						PhotoItem photo = readPhoto(cursor, false);
						pagePhotos.photos.add(photo);
						count++;
						if (needAddIndexAd)
						{
							pagePhotos.photosWithAds.add(photo);
							int idx = indexPicker.nextAdIndex();
							if (idx != -1)
							{
								PhotoItem adItem = new PhotoItem();
								adItem.isAd = true;
								adItem.adIndex = idx;
								pagePhotos.photosWithAds.add(adItem);
							}
							pagePhotos.photosWithSecondaryAds.add(photo);
							int secondaryIdx = secondaryPicker.nextAdIndex();
							if (secondaryIdx != -1)
							{
								PhotoItem secondaryAdItem = new PhotoItem();
								secondaryAdItem.isAd = true;
								secondaryAdItem.adIndex = secondaryIdx;
								pagePhotos.photosWithSecondaryAds.add(secondaryAdItem);
							}
						}
						// Only photos count toward photoLengthPerFetch, not the ad placeholders.
						if (count >= photoLengthPerFetch)
						{
							break;
						}
						if (!cursor.moveToNext())
						{
							break;
						}
					}
				}
				// Has the same meaning as in the video loaders: true only after the cursor has
				// moved past the last matching row.
				pagePhotos.reachedEnd = cursor.isAfterLast();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					try
					{
						cursor.close();
					}
					catch (Throwable th)
					{
						th.printStackTrace();
					}
				}
			}
			return pagePhotos;
		}

		public static PhotoPage loadDownloadedPhotos(MainActivity mActivity, int idAlbumRcm2, int maxData, int photoLengthPerFetch, int typePhotoLessThan)
		{
			String typeFilter;
			if (idAlbumRcm2 == 0)
			{
				// For the idAlbumRcm 0 view, the one-time typePhoto changes are applied before the
				// query, so the typePhoto > -1 filter sees them.
				updateLegacyTypes(mActivity, idAlbumRcm2);
			}
			StringBuilder where = new StringBuilder().append(typePhoto).append(">-1 AND ");
			if (typePhotoLessThan > 0)
			{
				typeFilter = typePhoto + "<=" + typePhotoLessThan + " AND ";
			}
			else
			{
				typeFilter = "";
			}
			Cursor cursor = getDatabase().query(TABLE, columns, where.append(typeFilter).append(idAlbumRcm).append(idAlbumRcm2 == 0 ? "<=" : "=").append(idAlbumRcm2)
					.append(" AND ").append(verData).append("<=").append(maxData).append(" AND ").append(isDownloaded)
					.append("=1").toString(), null, null, null, indexPhoto + " ASC");
			IndexPicker indexPicker = null;
			IndexPicker secondaryPicker = null;
			PhotoPage pagePhotos = null;
			try
			{
				pagePhotos = new PhotoPage();
				if (cursor.moveToFirst())
				{
					// Ad lists and pickers exist only for non-premium users. For premium users
					// photosWithAds and photosWithSecondaryAds are not assigned here.
					boolean z = !mActivity.isPremium();
					pagePhotos.photos = new ArrayList<>();
					if (z)
					{
						pagePhotos.photosWithAds = new ArrayList<>();
						indexPicker = mActivity.createAdPicker();
						pagePhotos.photosWithSecondaryAds = new ArrayList<>();
						secondaryPicker = mActivity.createSecondaryAdPicker();
					}
					int count = 0;
					while (true)
					{
						PhotoItem photo = readPhoto(cursor, false);
						pagePhotos.photos.add(photo);
						count++;
						if (z)
						{
							pagePhotos.photosWithAds.add(photo);
							int idx = indexPicker.nextAdIndex();
							if (idx != -1)
							{
								PhotoItem adItem = new PhotoItem();
								adItem.isAd = true;
								adItem.adIndex = idx;
								pagePhotos.photosWithAds.add(adItem);
							}
							pagePhotos.photosWithSecondaryAds.add(photo);
							int secondaryIdx = secondaryPicker.nextAdIndex();
							if (secondaryIdx != -1)
							{
								PhotoItem secondaryAdItem = new PhotoItem();
								secondaryAdItem.isAd = true;
								secondaryAdItem.adIndex = secondaryIdx;
								pagePhotos.photosWithSecondaryAds.add(secondaryAdItem);
							}
						}
						if (count >= photoLengthPerFetch)
						{
							break;
						}
						if (!cursor.moveToNext())
						{
							break;
						}
					}
				}
				pagePhotos.reachedEnd = cursor.isAfterLast();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
				{
					try
					{
						cursor.close();
					}
					catch (Throwable th)
					{
						th.printStackTrace();
					}
				}
			}
			return pagePhotos;
		}

		/**
		 * The cursor must contain these columns; each is looked up by name. isPhotoFav chooses
		 * whether idFav or isFav is read. For typeUrl 1 only the main url is read, and server, the
		 * thumb fields and rawUrlO keep their PhotoItem defaults.
		 */
		public static PhotoItem readPhoto(Cursor cursor, boolean isPhotoFav)
		{
			PhotoItem photo = new PhotoItem();
			photo.idAlbumRcm = cursor.getInt(cursor.getColumnIndex(idAlbumRcm));
			photo.id = cursor.getInt(cursor.getColumnIndex("id"));
			photo.idPhoto = cursor.getString(cursor.getColumnIndex(idPhoto));
			photo.indexPhoto = cursor.getInt(cursor.getColumnIndex(indexPhoto));
			photo.typeUrl = cursor.getInt(cursor.getColumnIndex(typeUrl));
			photo.photoName = cursor.getString(cursor.getColumnIndex(photoName));
			if (isPhotoFav)
			{
				photo.idFav = cursor.getInt(cursor.getColumnIndex(idFav));
			}
			else
			{
				photo.isFav = cursor.getInt(cursor.getColumnIndex(isFav));
			}
			if (photo.typeUrl != 1)
			{
				photo.server = cursor.getString(cursor.getColumnIndex(server));
				photo.nameThumb = cursor.getString(cursor.getColumnIndex(nameThumb));
				String thumb = cursor.getString(cursor.getColumnIndex(urlThumb));
				// The raw thumb string is kept alongside whatever applyUrlThumb derives from it.
				photo.rawUrlThumb = thumb;
				photo.applyUrlThumb(thumb);
				photo.rawUrlO = cursor.getString(cursor.getColumnIndex(urlO));
			}
			String urlStr = cursor.getString(cursor.getColumnIndex(url));
			photo.rawUrl = urlStr;
			photo.applyUrl(urlStr);
			return photo;
		}

		public static int countNotDownloaded(int idAlbumRcm2, int maxData, int typePhotoLessThan)
		{
			String typeFilter;
			SQLiteDatabase db = getDatabase();
			StringBuilder where = new StringBuilder().append(typePhoto).append(">-1 AND ");
			if (typePhotoLessThan > 0)
			{
				typeFilter = typePhoto + "<=" + typePhotoLessThan + " AND ";
			}
			else
			{
				typeFilter = "";
			}
			// The where text matches getNotDownloadedIds, so this count equals the rows it would
			// return without its maxCount limit.
			return (int) DatabaseUtils.queryNumEntries(db, TABLE, where.append(typeFilter).append(idAlbumRcm).append(idAlbumRcm2 == 0 ? "<=" : "=").append(idAlbumRcm2)
					.append(" AND ").append(verData).append("<=").append(maxData).append(" AND ").append(isDownloaded)
					.append("=0").toString());
		}

		/**
		 * Binds typePhoto, verData and intValue1 in the order compileUpdateTypeVerData expects.
		 * Returns 0 on an exception.
		 */
		public static int updateTypeVerData(PhotoItem photo, SQLiteStatement st)
		{
			int num = 0;
			try
			{
				st.bindLong(1, photo.typePhoto);
				st.bindLong(2, photo.verData);
				st.bindLong(3, photo.intValue1);
				num = st.executeUpdateDelete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return num;
		}

		/**
		 * The caller compiles the statement: parameter 1 must be verData and parameter 2 the row
		 * key. Returns -1 on an exception, which separates failure from 0 rows updated.
		 */
		public static int updateVerData(int idPhoto2, int verData2, SQLiteStatement stUpdateVerData)
		{
			int num = -1;
			try
			{
				stUpdateVerData.bindLong(1, verData2);
				stUpdateVerData.bindLong(2, idPhoto2);
				num = stUpdateVerData.executeUpdateDelete();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return num;
		}

		public static void addColumns(SQLiteDatabase db)
		{
			// One try covers all eleven statements, so a column that already exists makes execSQL
			// throw and skips the rest. Existing rows get the defaults, for example typeUrl 1 and
			// widthO 0.
			try
			{
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + idAlbumRcm + " INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + server + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + typeUrl + " INTEGER DEFAULT 1;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + url + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + nameThumb + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + urlThumb + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + nameO + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + urlO + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + flickrId + " TEXT DEFAULT '';");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + widthO + " INTEGER DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + heightO + " INTEGER DEFAULT 0;");
			}
			catch (Throwable th)
			{
				th.printStackTrace();
			}
		}
	}
}
