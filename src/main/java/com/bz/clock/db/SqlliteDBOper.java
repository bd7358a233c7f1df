/*
 * Maps plain entity classes onto SQLite tables by reflection. Every read or write first passes the
 * class through table(), which creates its table on first use and remembers the name in the shared
 * set made. columns() decides which fields map, values() turns an entity into ContentValues, and
 * query() builds new entities from cursor rows. create() must run first; each instance wraps the
 * writable database of the one helper kept per application context.
 */
package com.bz.clock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's SQLite store. Each entity class is a table named after the class, made on first use
 * from its non-static fields (once per database); the field id is the autoincrement key, which save never writes.
 * Queries that fail return null.
 */
public class SqlliteDBOper {

	/**
	 * Shared by all instances; it is replaced, and made is emptied, only when create sees a
	 * different application context.
	 */
	private static SQLiteOpenHelper helper;
	private static Context owner;
	/** Tables already made in the current database. */
	private static final Set<String> made = new HashSet<String>();
	private SQLiteDatabase db;

	private SqlliteDBOper(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * One database per application.
	 */
	public static synchronized SqlliteDBOper create(Context context) {
		Context app = context.getApplicationContext();
		// A new application context, such as a fresh test application, gets a new helper, and made
		// is cleared so tables are created again in its database.
		if (helper == null || owner != app) {
			owner = app;
			made.clear();
			// Tables are made lazily by table(), so onCreate and onUpgrade have nothing to do.
			helper = new SQLiteOpenHelper(app, "clock.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return new SqlliteDBOper(helper.getWritableDatabase());
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		// where is pasted into the SQL as it stands, so it must be a complete SQLite condition
		// such as "type=9".
		return query(clazz, "SELECT * FROM " + table(clazz) + " WHERE " + where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
		return query(clazz, "SELECT * FROM " + table(clazz) + " WHERE " + where + " ORDER BY " + orderBy, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, "SELECT * FROM " + table(clazz), null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "SELECT * FROM " + table(clazz) + " WHERE id=?",
				new String[] { String.valueOf(id) });
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Inserts a new row and gives the entity the new row's id.
	 */
	public void save(Object entity) {
		// setInt needs id to be an int field; a missing id field or one of another type ends in
		// IllegalStateException.
		long rowid = db.insert(table(entity.getClass()), null, values(entity));
		try {
			idField(entity).setInt(entity, (int) rowid);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(Object entity) {
		// Rows are matched by the entity's current id, so an entity that was never saved or loaded
		// (id 0) matches no row, because autoincrement keys start at 1.
		db.update(table(entity.getClass()), values(entity), "id=?", new String[] { idOf(entity) });
	}

	public void delete(Object entity) {
		db.delete(table(entity.getClass()), "id=?", new String[] { idOf(entity) });
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz), where, null);
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// getDeclaredFields gives only the class's own fields, not inherited ones; each kept field
		// is made accessible so private fields can be read and set.
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private String table(Class<?> clazz) {
		String name = clazz.getSimpleName();
		synchronized (made) {
			if (!made.contains(name)) {
				// Every non-id field becomes a column, TEXT for String and INTEGER for any other
				// type; for example, Friendship gets uid INTEGER, name TEXT and synch INTEGER.
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field field : columns(clazz)) {
					if (!"id".equals(field.getName())) {
						sql.append(", ").append(field.getName())
								.append(field.getType() == String.class ? " TEXT" : " INTEGER");
					}
				}
				// IF NOT EXISTS leaves an existing table as it is, so a field added to the class
				// later has no column; query then skips it because its index is below 0.
				db.execSQL(sql.append(")").toString());
				made.add(name);
			}
		}
		return name;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				if ("id".equals(field.getName())) {
					continue;
				}
				Object value = field.get(entity);
				// Non-String values are cast to Number and stored as long, so each mapped field
				// must be a String or a numeric type.
				if (value == null) {
					values.putNull(field.getName());
				} else if (value instanceof String) {
					values.put(field.getName(), (String) value);
				} else {
					values.put(field.getName(), ((Number) value).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static Field idField(Object entity) throws NoSuchFieldException {
		Field id = entity.getClass().getDeclaredField("id");
		id.setAccessible(true);
		return id;
	}

	private static String idOf(Object entity) {
		try {
			return String.valueOf(idField(entity).get(entity));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			List<T> list = new ArrayList<T>();
			List<Field> fields = columns(clazz);
			// Each row yields a fresh instance from the no-argument constructor. Columns that are
			// absent or NULL leave the field at its default value.
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					if (field.getType() == String.class) {
						field.set(entity, cursor.getString(index));
					} else if (field.getType() == long.class) {
						field.setLong(entity, cursor.getLong(index));
					} else {
						field.setInt(entity, cursor.getInt(index));
					}
				}
				list.add(entity);
			}
			return list;
		} catch (Exception e) {
			android.util.Log.w("SqlliteDBOper", e.toString());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
