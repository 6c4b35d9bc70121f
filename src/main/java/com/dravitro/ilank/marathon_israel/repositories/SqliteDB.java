/*
 * Stores the cart's products in SQLite as one shared helper opened on the application context.
 * Products can be read all at once or deleted by code.
 */
package com.dravitro.ilank.marathon_israel.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravitro.ilank.marathon_israel.MyApplication;
import com.dravitro.ilank.marathon_israel.models.Product;

/**
 * The cart's products, one row each in the products table.
 */
public class SqliteDB extends SQLiteOpenHelper {
    private static SqliteDB instance;

    private SqliteDB() {
        // onCreate runs only when the database file does not exist yet. onUpgrade is empty, so
        // raising the version number leaves the table as it is.
        super(MyApplication.factory().getAppContext(), "marathon.db", null, 1);
    }

    public static SqliteDB getInstance() {
        if (instance == null)
            instance = new SqliteDB();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // code is the primary key, so two products can never share a code.
        db.execSQL("CREATE TABLE products (code TEXT PRIMARY KEY, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Product[] getAllProducts() {
        // The try block closes the cursor. The array is sized from the row count and filled in
        // cursor order, which is unspecified without ORDER BY.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT code, title FROM products", null)) {
            Product[] products = new Product[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                products[i] = new Product(cursor.getString(0), cursor.getString(1));
            }
            return products;
        }
    }

    public void deleteProduct(String code) {
        // The code is bound as a parameter. Deleting a code that is not stored changes nothing.
        getWritableDatabase().delete("products", "code = ?", new String[]{code});
    }
}
