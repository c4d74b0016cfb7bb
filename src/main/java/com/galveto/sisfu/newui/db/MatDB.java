/*
 * Keeps the app's local SQLite store in one helper per process. The helper creates eight tables
 * from the SQL strings in MatDBTables and drops and recreates all of them when the schema version
 * changes. It also offers insert, clear, count and read helpers. Readers run a SELECT, walk the
 * cursor row by row and map each row into a DBModel object, finding each column by its enum
 * constant's name. Each method opens the database through the helper, and most also store the
 * handle in the shared dbMat field, so every caller of getInstance shares both the helper and that
 * field.
 */
package com.galveto.sisfu.newui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class MatDB extends SQLiteOpenHelper {
	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static MatDB sInstance;
	public static final String DATABASE_NAME = "sisfu.db";
	/**
	 * Holds the last handle a method obtained; each method overwrites it before use, so it carries
	 * no state from one call to the next.
	 */
	SQLiteDatabase dbMat;

	/**
	 * synchronized so that two threads calling at the same moment cannot each build a helper; the
	 * application context is kept so the singleton does not hold on to the caller's Activity or
	 * Service.
	 */
	public static synchronized MatDB getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MatDB(context.getApplicationContext());
		}
		return sInstance;
	}

	private MatDB(Context context) {
		// Version 1 with the default cursor factory; raising this number makes the framework call
		// onUpgrade the next time the database is opened.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when sisfu.db does not exist yet; the order of the statements does not matter,
		// because none of these tables refers to another.
		db.execSQL(MatDBTables.CREATE_TABLE_COUNTRY);
		db.execSQL(MatDBTables.CREATE_TABLE_USER);
		db.execSQL(MatDBTables.CREATE_TABLE_INTERESTS);
		db.execSQL(MatDBTables.CREATE_TABLE_GIFTS);
		db.execSQL(MatDBTables.CREATE_TABLE_CANCELLATION_REASON);
		db.execSQL(MatDBTables.CREATE_TABLE_PACKAGE_CACHE);
		db.execSQL(MatDBTables.CREATE_TABLE_PURCHASE_LOGS);
		db.execSQL(MatDBTables.CREATE_TABLE_QUESTIONS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Drops every table, user and purchase_logs included, then rebuilds an empty schema, so
		// any version change throws away all stored rows instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + MatDBTables.TAG_TABLE_COUNTRY);
		db.execSQL("DROP TABLE IF EXISTS " + MatDBTables.TAG_TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + MatDBTables.TAG_TABLE_INTERESTS);
		db.execSQL("DROP TABLE IF EXISTS " + MatDBTables.TAG_TABLE_GIFTS);
		db.execSQL("DROP TABLE IF EXISTS " + MatDBTables.TAG_TABLE_CANCELLATION_REASON);
		db.execSQL("DROP TABLE IF EXISTS " + MatDBTables.TAG_TABLE_PACKAGE_CACHE);
		db.execSQL("DROP TABLE IF EXISTS " + MatDBTables.TAG_TABLE_PURCHASE_LOGS);
		db.execSQL("DROP TABLE IF EXISTS " + MatDBTables.TAG_TABLE_QUESTIONS);
		onCreate(db);
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row; the keys in values must be column
	 * names from MatDBTables. For purchase_logs, whose id is INTEGER PRIMARY KEY, SQLite fills in
	 * an omitted id, and that id is the value returned.
	 */
	public long insertTable(String tableName, ContentValues values){
		dbMat = MatDB.this.getWritableDatabase();
		return dbMat.insert(tableName, null, values);
	}
	
	/**
	 * Deletes all rows but keeps the table itself; closing the handle afterwards is fine because
	 * the next getWritableDatabase or getReadableDatabase call reopens it.
	 */
	public void resetTable(String table){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table, null, null);
		db.close();
	}
	
	/**
	 * Clears the lookup tables but never package_cache or purchase_logs, and clears user only when
	 * the flag is true; for example, resetAllDBTable(false) keeps the signed-in user row.
	 */
	public void resetAllDBTable(boolean isIncludeUserTable){
		if(isIncludeUserTable)
			resetTable(MatDBTables.TAG_TABLE_USER);
		resetTable(MatDBTables.TAG_TABLE_GIFTS);
		resetTable(MatDBTables.TAG_TABLE_INTERESTS);
		resetTable(MatDBTables.TAG_TABLE_COUNTRY);
		resetTable(MatDBTables.TAG_TABLE_CANCELLATION_REASON);
		resetTable(MatDBTables.TAG_TABLE_QUESTIONS);
	}
	
	public int getCountTable(String table){
		// Counts by fetching every row and reading the cursor size; table is concatenated into the
		// SQL, so it must be one of the TAG_TABLE_ names.
		String countQuery = "SELECT  * FROM " + table;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}
	
	public List<DBModel.Country> getCountries() {
		dbMat = MatDB.this.getReadableDatabase();
		List<DBModel.Country> countries = new ArrayList<DBModel.Country>();

		Cursor cursor = dbMat.rawQuery("SELECT * FROM "
				+ MatDBTables.TAG_TABLE_COUNTRY, null);		
		
		// A query with no rows returns an empty list; moveToFirst is needed because the do-while
		// reads the current row before it advances.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				// Column indexes are looked up by enum name on every row; the country id is read
				// as an int, while most other readers here read their ids as strings.
				countries
						.add(new DBModel.Country(
								cursor.getInt(cursor
										.getColumnIndex(MatDBTables.FieldCountry.id.toString())),
								cursor.getString(cursor.getColumnIndex(MatDBTables.FieldCountry.code.toString())),
								cursor.getString(cursor.getColumnIndex(MatDBTables.FieldCountry.name.toString()))));

			} while (cursor.moveToNext());
		}

		cursor.close();
		return countries;
	}
	
	public List<DBModel.Interest> getInterest() {		
		dbMat = MatDB.this.getReadableDatabase();
		List<DBModel.Interest> interest = new ArrayList<DBModel.Interest>();

		Cursor cursor = dbMat.rawQuery("SELECT * FROM "
				+ MatDBTables.TAG_TABLE_INTERESTS, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				interest.add(new DBModel.Interest(cursor.getString(cursor
								.getColumnIndex(MatDBTables.FieldInterest.id.toString())),
						cursor.getString(cursor.getColumnIndex(MatDBTables.FieldInterest.name.toString()))));

			} while (cursor.moveToNext());
		}

		cursor.close();
		return interest;
	}

	public List<DBModel.Question> getQuestions() {		
		dbMat = MatDB.this.getReadableDatabase();
		List<DBModel.Question> questions = new ArrayList<DBModel.Question>();

		Cursor cursor = dbMat.rawQuery("SELECT * FROM "
				+ MatDBTables.TAG_TABLE_QUESTIONS, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				// Question is filled through its public fields rather than through a constructor.
				DBModel.Question q = new DBModel.Question();
				q.id 		= cursor.getString(cursor.getColumnIndex(MatDBTables.FieldQuestions.id.toString()));
				q.content 	= cursor.getString(cursor.getColumnIndex(MatDBTables.FieldQuestions.content.toString()));
				
				questions.add(q);

			} while (cursor.moveToNext());
		}

		cursor.close();
		return questions;
	}
	
	public List<DBModel.Gift> getGifts() {		
		dbMat = MatDB.this.getReadableDatabase();
		List<DBModel.Gift> gifts = new ArrayList<DBModel.Gift>();

		Cursor cursor = dbMat.rawQuery("SELECT * FROM "
				+ MatDBTables.TAG_TABLE_GIFTS, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				gifts.add(new DBModel.Gift(cursor.getString(cursor
								.getColumnIndex(MatDBTables.FieldGifts.id.toString())),
						cursor.getString(cursor.getColumnIndex(MatDBTables.FieldGifts.name.toString())),
						cursor.getString(cursor.getColumnIndex(MatDBTables.FieldGifts.price.toString()))));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return gifts;
	}
	
	public DBModel.Gift getGiftByID(String id) {
		dbMat = MatDB.this.getReadableDatabase();
		DBModel.Gift gift = null;

		// id is bound as a parameter, not concatenated; because id is the primary key, at most one
		// row matches, and the method returns null when none does.
		Cursor cursor = dbMat.rawQuery("SELECT * FROM "
				+ MatDBTables.TAG_TABLE_GIFTS + " WHERE " + MatDBTables.FieldGifts.id + " = ?", new String[] { id });

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				gift = new DBModel.Gift(cursor.getString(cursor
								.getColumnIndex(MatDBTables.FieldGifts.id.toString())),
						cursor.getString(cursor.getColumnIndex(MatDBTables.FieldGifts.name.toString())),
						cursor.getString(cursor.getColumnIndex(MatDBTables.FieldGifts.price.toString())));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return gift;
	}
	
	public List<DBModel.CancellationReason> getCancellationReason() {		
		dbMat = MatDB.this.getReadableDatabase();
		List<DBModel.CancellationReason> reason = new ArrayList<DBModel.CancellationReason>();

		// Sorted by id so reasons come back in id order, for example 1, 2, 3, whatever order they
		// were inserted in.
		Cursor cursor = dbMat.rawQuery("SELECT * FROM "
				+ MatDBTables.TAG_TABLE_CANCELLATION_REASON + " ORDER BY " +  MatDBTables.FieldCancellationReason.id.toString(), null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				reason.add(new DBModel.CancellationReason(cursor.getString(cursor
								.getColumnIndex(MatDBTables.FieldCancellationReason.id.toString())),
						cursor.getString(cursor.getColumnIndex(MatDBTables.FieldCancellationReason.name.toString()))));

			} while (cursor.moveToNext());
		}

		cursor.close();
		return reason;
	}
	
	public List<DBModel.PurchaseLog> getPurchaseLogs(int status) {		
		dbMat = MatDB.this.getReadableDatabase();
		List<DBModel.PurchaseLog> l = new ArrayList<DBModel.PurchaseLog>();

		// status is an int, so concatenating it yields a plain numeric filter such as "status= 0";
		// matching rows come back in ascending id order.
		Cursor cursor = dbMat.rawQuery("SELECT * FROM "
				+ MatDBTables.TAG_TABLE_PURCHASE_LOGS + " WHERE " +  MatDBTables.FieldPurchaseLogs.status + "= " + status + " ORDER BY " +  MatDBTables.FieldPurchaseLogs.id.toString(), null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				l.add(new DBModel.PurchaseLog(cursor.getInt(cursor
								.getColumnIndex(MatDBTables.FieldPurchaseLogs.id.toString())),
						cursor.getString(cursor.getColumnIndex(MatDBTables.FieldPurchaseLogs.purchase.toString())),
						cursor.getString(cursor.getColumnIndex(MatDBTables.FieldPurchaseLogs.signature.toString())),
						cursor.getInt(cursor.getColumnIndex(MatDBTables.FieldPurchaseLogs.status.toString()))));

			} while (cursor.moveToNext());
		}

		cursor.close();
		return l;
	}
	
	public int updatePurchaseLog(long id, int status){
		dbMat = MatDB.this.getReadableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(MatDBTables.FieldPurchaseLogs.status.toString(), status);
		
		// Changes only the status column of the row with this id and returns how many rows
		// changed, which is 0 when no log has that id.
		return dbMat.update(MatDBTables.TAG_TABLE_PURCHASE_LOGS, cv, MatDBTables.FieldPurchaseLogs.id.toString()+"="+id, null);
	}
	
	/**
	 * Reads the first row only. Returns null when the table is empty.
	 */
	public DBModel.User getUser() {
		dbMat = MatDB.this.getReadableDatabase();
		DBModel.User user = null;

		Cursor cursor = dbMat.rawQuery("SELECT * FROM "
				+ MatDBTables.TAG_TABLE_USER + " LIMIT 1", null);

		// Only user_id, nick_name, gender and token are mapped; the table's own id column is not
		// read into User.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {			
			user = new DBModel.User(
					cursor.getString(cursor.getColumnIndex(MatDBTables.FieldUser.user_id.toString())),
					cursor.getString(cursor.getColumnIndex(MatDBTables.FieldUser.nick_name.toString())), 
					cursor.getInt(cursor.getColumnIndex(MatDBTables.FieldUser.gender.toString())),
					cursor.getString(cursor.getColumnIndex(MatDBTables.FieldUser.token.toString())));
			cursor.close();
		}else{
			cursor.close();
		}
		
		return user;
	}

	/**
	 * Only code and name are set; returns the new row id, or -1 on failure.
	 */
	public long insertCountry(String code, String name) {
		dbMat = MatDB.this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MatDBTables.FieldCountry.code.toString(), code);
		values.put(MatDBTables.FieldCountry.name.toString(), name);
		return dbMat.insert(MatDBTables.TAG_TABLE_COUNTRY, null, values);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		super.onConfigure(db);
	}

	public String getPhoneCode(String name) {
		// name is bound as a parameter; returns phone_code from the first matching row, or an
		// empty string when no row matches.
		String queryPhone = "SELECT phone_code FROM country WHERE name=?";
		dbMat = MatDB.this.getReadableDatabase();
		String[] args = { name };
		Cursor cursor = dbMat.rawQuery(queryPhone, args);

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				String phoneCode = cursor.getString(cursor.getColumnIndex("phone_code"));
				cursor.close();
				return phoneCode;
			}
			cursor.close();
		}
		
		return "";
	}

	public String getName(String sort) {
		// sort is bound as a parameter; returns the name from the first matching row, or an empty
		// string when no row matches.
		String queryName = "SELECT name FROM country WHERE sort=?";
		dbMat = MatDB.this.getReadableDatabase();
		String[] args = { sort };
		Cursor cursor = dbMat.rawQuery(queryName, args);
		String name = "";

		if (cursor != null && cursor.getCount() > 0
				&& cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex("name"));
			cursor.close();
		}else{
			cursor.close();
		}
		
		return name;
	}

}
