/*
 * Defines the schema as table names, CREATE TABLE strings and one enum per table whose constant
 * names are the column names. The constants' toString() values are spliced into the SQL here, and
 * MatDB uses the same values to build queries and read cursor columns. A constant's name is
 * therefore the stored column name.
 */
package com.galveto.sisfu.newui.db;

public class MatDBTables {	

	/* == Table country == */
	public static final String TAG_TABLE_COUNTRY 		= "countries";
	/**
	 * Renaming an enum constant renames the column only in newly created databases, while existing
	 * ones keep the old name; a schema change here therefore needs a version bump in MatDB, whose
	 * onUpgrade drops and recreates every table.
	 */
	public static final String CREATE_TABLE_COUNTRY 	= "CREATE TABLE "+ TAG_TABLE_COUNTRY +" ("
														+ FieldCountry.id.toString() + " TINYINT PRIMARY KEY, " 
														+ FieldCountry.code.toString() + " STRING, " 
														+ FieldCountry.name.toString() + " STRING )";
	
	public static enum FieldCountry {
		id,
		code,
		name
	}
	
	/* == Table user == */
	public static final String TAG_TABLE_USER 		= "user";
	/**
	 * MatDB.getUser reads only the first row of this table, so any extra rows are ignored.
	 */
	public static final String CREATE_TABLE_USER 	= "CREATE TABLE "+ TAG_TABLE_USER +" ("
													+ FieldUser.id.toString() + " TINYINT PRIMARY KEY, " 
													+ FieldUser.user_id.toString() + " STRING, " 
													+ FieldUser.nick_name.toString() + " STRING, "
													+ FieldUser.gender.toString() + " TINYINT, "
													+ FieldUser.token.toString()	+ " STRING )";
	
	public static enum FieldUser {
		id,
		user_id,
		nick_name,
		gender,
		token
	}
	
	/* == Table interests == */
	public static final String TAG_TABLE_INTERESTS 		= "interests";
	public static final String CREATE_TABLE_INTERESTS 	= "CREATE TABLE "+ TAG_TABLE_INTERESTS +" ("
														+ FieldInterest.id.toString() + " TINYINT PRIMARY KEY, "
														+ FieldInterest.name.toString() + " STRING )";

	public static enum FieldInterest {
		id,
		name
	}

	/* == Table gifts == */
	public static final String TAG_TABLE_GIFTS 		= "gifts";
	public static final String CREATE_TABLE_GIFTS 	= "CREATE TABLE "+ TAG_TABLE_GIFTS +" ("
													+ FieldGifts.id.toString() + " TINYINT PRIMARY KEY, "
													+ FieldGifts.name.toString() + " STRING, "
													+ FieldGifts.price.toString() + " STRING )";

	public static enum FieldGifts {
		id,
		name,
		price
	}

	/* == Table cancellation_reason == */
	public static final String TAG_TABLE_CANCELLATION_REASON 		= "cancellation_reason";
	public static final String CREATE_TABLE_CANCELLATION_REASON 	= "CREATE TABLE "+ TAG_TABLE_CANCELLATION_REASON +" ("
																	+ FieldCancellationReason.id.toString() + " TINYINT PRIMARY KEY, "
																	+ FieldCancellationReason.name.toString() + " STRING )";

	public static enum FieldCancellationReason {
		id,
		name
	}
	
	/* == Table package_cache == */
	public static final String TAG_TABLE_PACKAGE_CACHE 		= "package_cache";
	/**
	 * Created and dropped with the other tables but left alone by resetAllDBTable, so cached
	 * entries survive a reset.
	 */
	public static final String CREATE_TABLE_PACKAGE_CACHE 	= "CREATE TABLE "+ TAG_TABLE_PACKAGE_CACHE +" ("
															+ FieldPackageCache.id.toString() + " TINYINT PRIMARY KEY, "
															+ FieldPackageCache.url.toString() + " STRING, "
															+ FieldPackageCache.path.toString() + " STRING )";

	public static enum FieldPackageCache {
		id,
		url,
		path
	}

	/* == Table purchase_logs == */
	public static final String TAG_TABLE_PURCHASE_LOGS 		= "purchase_logs";
	/**
	 * This is the only table here with INTEGER PRIMARY KEY, which in SQLite makes id an alias of
	 * the rowid, so an insert that omits id gets the next rowid automatically; MatDB reads this id
	 * with getInt and updates rows by it.
	 */
	public static final String CREATE_TABLE_PURCHASE_LOGS 	= "CREATE TABLE "+ TAG_TABLE_PURCHASE_LOGS +" ("
															+ FieldPurchaseLogs.id.toString() + " INTEGER PRIMARY KEY, "
															+ FieldPurchaseLogs.purchase.toString() + " STRING, "
															+ FieldPurchaseLogs.signature.toString() + " STRING, "
															+ FieldPurchaseLogs.status.toString() + " TINYINT )";

	/**
	 * MatDB.getPurchaseLogs filters on status as an integer, and updatePurchaseLog rewrites it.
	 */
	public static enum FieldPurchaseLogs {
		id,
		purchase,
		signature,
		status
	}
	
	/* == Table questions == */
	public static final String TAG_TABLE_QUESTIONS 		= "questions";
	public static final String CREATE_TABLE_QUESTIONS 	= "CREATE TABLE "+ TAG_TABLE_QUESTIONS +" ("
														+ FieldQuestions.id.toString() + " TINYINT PRIMARY KEY, "
														+ FieldQuestions.content.toString() + " STRING)";

	public static enum FieldQuestions {
		id,
		content
	}
}
