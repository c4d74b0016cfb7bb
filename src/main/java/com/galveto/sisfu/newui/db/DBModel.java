/*
 * Mutable holders with public fields and no checks. Each nested class is a plain constructor plus
 * fields, except that Country overrides toString and Interest keeps a private checked flag.
 */
package com.galveto.sisfu.newui.db;

import java.io.Serializable;

/**
 * Rows of the local tables (MatDB) and the small reference items that user info replies carry.
 */
public class DBModel {

	/**
	 * The only nested class that is Serializable, so it alone can travel as a Bundle or Intent
	 * extra.
	 */
	public static class Country implements Serializable {
		public int id;
		public String code;
		public String name;

		public Country(int id, String code, String name) {
			this.id = id;
			this.code = code;
			this.name = name;
		}

		/**
		 * Adapters that show toString, such as ArrayAdapter in SearchableListDialog, display the
		 * country's name.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	public static class Interest {
		public String id;
		public String name;
		/**
		 * Selection state for the UI; the constructor leaves it false.
		 */
		private boolean checked;

		public Interest(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}

	/**
	 * Has no constructor: fields are assigned after the default constructor and start as null.
	 */
	public static class Question {
		public String id;
		public String content;
	}

	public static class Gift {
		public String id;
		public String name;
		public String price;

		public Gift(String id, String name, String price) {
			this.id = id;
			this.name = name;
			this.price = price;
		}
	}

	public static class CancellationReason {
		public String id;
		public String name;

		public CancellationReason(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public static class PurchaseLog {
		public int id;
		public String purchase;
		public String signature;
		public int status;

		public PurchaseLog(int id, String purchase, String signature, int status) {
			this.id = id;
			this.purchase = purchase;
			this.signature = signature;
			this.status = status;
		}
	}

	public static class User {
		public String id;
		public String nickName;
		public int gender;
		public String token;

		public User(String id, String nickName, int gender, String token) {
			this.id = id;
			this.nickName = nickName;
			this.gender = gender;
			this.token = token;
		}
	}

	public static class Zodiac {
		public String id;
		public String name;

		public Zodiac(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	public static class Relation {
		public String id;
		public String name;

		public Relation(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
