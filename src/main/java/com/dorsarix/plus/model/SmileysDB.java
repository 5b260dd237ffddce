/*
 * Keeps sticker categories and favorite stickers in a local SQLite database, reached through one
 * shared instance from getInstance. Category rows are mapped to and from SmileysCategory column by
 * column. Favorites are stored as name and path pairs and read back as StickerImage. Most instance
 * methods are synchronized on that instance, so those calls run one at a time, while
 * updateCategoryInfo and removeFavoritesOfCategory are not synchronized. Both tables are created
 * on first open and are dropped and rebuilt on a schema version upgrade.
 */
package com.dorsarix.plus.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SmileysDB {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static SmileysDB instance;
    private DatabaseHelper dbHelper;

    private SmileysDB(Context context){
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns the shared instance and builds it on the first call; later calls ignore the context
     * argument.
     */
    public static SmileysDB getInstance(Context context){
        if(instance == null){
            // The application context is used so that this long-lived object does not keep an
            // Activity alive.
            instance = new SmileysDB(context.getApplicationContext());
        }
        return instance;
    }

    /************************** Categories *****************************/

    public synchronized boolean addCategory(SmileysCategory category){
        // Inserts only when exists finds no row with the same id or name. The return value of
        // db.insert is ignored, so true means the insert was issued.
        boolean isAdded = false;
        if(!exists(category)){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id_category", category.getId());
            values.put("name", category.getName());
            values.put("ico_path",category.getIcoPath());
            values.put("preview_path", category.getPreviewLink());
			values.put("download_path", category.getDownloadLink());
			values.put("alt_download_path", category.getAltDownloadLink());
			values.put("upload_by", category.getUploadBy());
			// Booleans are stored as 1 or 0, and the readers treat any value above 0 as true.
			values.put("is_favorite", category.isFavorite()?1:0);
            values.put("n_images", category.getNumberImages());
			values.put("is_default", category.isDefault()?1:0);
			values.put("is_stored", category.isStored()?1:0);
            db.insert("CATEGORIES", null, values);
            isAdded = true;
        }
        return isAdded;
    }

    /**
     * Rewrites every column except the id, matching on id_category. It returns true only when
     * exists finds a match and the update changes at least one row. A category that matches only
     * by name, under a different id, passes exists but updates no rows, so the result is false.
     */
    public synchronized boolean updateCategory(SmileysCategory category) {
        boolean isUpdated = false;
        if (exists(category)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("name", category.getName());
            values.put("ico_path", category.getIcoPath());
            values.put("preview_path", category.getPreviewLink());
            values.put("download_path", category.getDownloadLink());
            values.put("alt_download_path", category.getAltDownloadLink());
			values.put("upload_by", category.getUploadBy());
			values.put("is_favorite", category.isFavorite()?1:0);
			values.put("is_default", category.isDefault()?1:0);
			values.put("is_stored", category.isStored()?1:0);
            values.put("n_images", category.getNumberImages());
            int rows = db.update("CATEGORIES", values, "id_category=?", new String[]{String.valueOf(category.getId())});
            if(rows > 0){
                isUpdated = true;
            }
        }
	    return isUpdated;
    }

    /**
     * Rewrites only the link, uploader and image-count columns and leaves the name and the
     * favorite, default and stored flags untouched. There is no exists check; the result is
     * whether any row with that id changed.
     */
    public boolean updateCategoryInfo(SmileysCategory category) {
        boolean isUpdated = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ico_path", category.getIcoPath());
        values.put("preview_path", category.getPreviewLink());
        values.put("download_path", category.getDownloadLink());
        values.put("alt_download_path", category.getAltDownloadLink());
        values.put("upload_by", category.getUploadBy());
        values.put("n_images", category.getNumberImages());
        int rows = db.update("CATEGORIES", values, "id_category=?", new String[]{String.valueOf(category.getId())});
        if(rows > 0){
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * Reads the row for the id, which is unique as the primary key, and returns null when no row
     * matches.
     */
    @Nullable
    public synchronized SmileysCategory getCategory(int idCategory){
        String selectQuery = "SELECT * FROM CATEGORIES WHERE id_category = " + idCategory;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);
        SmileysCategory category = null;
        if(c.moveToFirst()){
            int id = c.getInt(c.getColumnIndex("id_category"));
            String name  = c.getString(c.getColumnIndex("name"));
	        String uploadBy  = c.getString(c.getColumnIndex("upload_by"));
            String icoPath  = c.getString(c.getColumnIndex("ico_path"));
	        String previewPath  = c.getString(c.getColumnIndex("preview_path"));
            String downloadPath  = c.getString(c.getColumnIndex("download_path"));
            String altDownloadPath  = c.getString(c.getColumnIndex("alt_download_path"));
            boolean favorite  = c.getInt(c.getColumnIndex("is_favorite"))>0;
	        boolean isDefault  = c.getInt(c.getColumnIndex("is_default"))>0;
	        boolean isStored  = c.getInt(c.getColumnIndex("is_stored"))>0;
            int numberImages = c.getInt(c.getColumnIndex("n_images"));
            category = new SmileysCategory(id,name,uploadBy,favorite,isDefault,isStored,numberImages,icoPath,downloadPath,
		            altDownloadPath,previewPath);
        }
        c.close();
        return category;
    }

    /**
     * Returns all categories, or only rows with is_stored equal to 1 when onlyStoredCategories is
     * set. Rows come back in query order with no sorting applied, and the list is empty rather
     * than null when nothing matches.
     */
    public synchronized List<SmileysCategory> getCategories(boolean onlyStoredCategories){
        List<SmileysCategory> categories = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
	    Cursor cursor;
        if(onlyStoredCategories) {
            cursor = db.rawQuery("SELECT * FROM CATEGORIES WHERE is_stored=?;",
                    new String[]{"1"});
        }
	    else {
            cursor = db.rawQuery("SELECT * FROM CATEGORIES", null);
        }
        if(cursor != null) {
            if(cursor.moveToFirst()){
                do{
                    int id = cursor.getInt(cursor.getColumnIndex("id_category"));
	                String name  = cursor.getString(cursor.getColumnIndex("name"));
	                String uploadBy  = cursor.getString(cursor.getColumnIndex("upload_by"));
	                String icoPath  = cursor.getString(cursor.getColumnIndex("ico_path"));
	                String previewPath  = cursor.getString(cursor.getColumnIndex("preview_path"));
                    String downloadPath  = cursor.getString(cursor.getColumnIndex("download_path"));
	                String altDownloadPath  = cursor.getString(cursor.getColumnIndex("alt_download_path"));
	                boolean favorite  = cursor.getInt(cursor.getColumnIndex("is_favorite"))>0;
	                boolean isDefault  = cursor.getInt(cursor.getColumnIndex("is_default"))>0;
	                boolean isStored  = cursor.getInt(cursor.getColumnIndex("is_stored"))>0;
                    int numberImages = cursor.getInt(cursor.getColumnIndex("n_images"));
                    categories.add(new SmileysCategory(id,name,uploadBy,favorite,isDefault, isStored,numberImages,icoPath,downloadPath,
		                    altDownloadPath,previewPath));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return categories;
    }

	/**
	 * Deletes by id only; favorites whose paths point into this category stay until
	 * removeFavoritesOfCategory is called.
	 */
	public synchronized void removeCategory(SmileysCategory category){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("CATEGORIES","id_category = ?", new String[]{String.valueOf(category.getId())});
	}

    /**
     * The result always starts with a synthetic favorites entry, followed by every row with
     * is_favorite set to 1. The synthetic entry is marked favorite and stored, has zero images and
     * has a null name and null links, so the list is never empty.
     */
    @Nullable
    public synchronized List<SmileysCategory> getFavoriteCategories(){
        ArrayList<SmileysCategory> categories = new ArrayList<>();
        // Because compareTo ranks SMILEYS_FAVORITES lowest, this entry stays first when the list
        // is sorted.
        categories.add(new SmileysCategory(SmileysCategory.SMILEYS_FAVORITES,null,null,true,false,true,0,null,
		        null,null,null));
        String selectQuery = "SELECT * FROM CATEGORIES WHERE is_favorite = 1";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery,null);
        if(c!=null) {
            if(c.moveToFirst()){
                do{
                    int id = c.getInt(c.getColumnIndex("id_category"));
                    String name  = c.getString(c.getColumnIndex("name"));
	                String uploadBy  = c.getString(c.getColumnIndex("upload_by"));
	                String icoPath  = c.getString(c.getColumnIndex("ico_path"));
	                String previewPath  = c.getString(c.getColumnIndex("preview_path"));
                    String downloadPath  = c.getString(c.getColumnIndex("download_path"));
	                String altDownloadPath  = c.getString(c.getColumnIndex("alt_download_path"));
	                boolean favorite  = c.getInt(c.getColumnIndex("is_favorite"))>0;
	                boolean isDefault  = c.getInt(c.getColumnIndex("is_default"))>0;
	                boolean isStored  = c.getInt(c.getColumnIndex("is_stored"))>0;
                    int numberImages = c.getInt(c.getColumnIndex("n_images"));
                    categories.add(new SmileysCategory(id,name,uploadBy,favorite,isDefault,isStored,numberImages,icoPath,downloadPath,
                            altDownloadPath,previewPath));
                }while (c.moveToNext());
            }
            c.close();
        }
        return categories;
    }

    /**
     * True when any row shares the id or the name. Example: with id 4 named "cats" stored,
     * checking id 9 named "cats" returns true, so addCategory skips it and updateCategory
     * proceeds.
     */
    public synchronized boolean exists(SmileysCategory category){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id_category FROM CATEGORIES WHERE id_category =? OR name=?;",
                new String[]{String.valueOf(category.getId()), category.getName()});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /************************** Favorites **************************/

    public synchronized boolean addFavoriteSticker(StickerImage sticker){
        // Adds the sticker only when no favorite has the same path. id_favorite is omitted, so
        // SQLite assigns it as the integer primary key.
        boolean isAdded = false;
        if(!isFavorite(sticker)){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name",sticker.getName());
	        values.put("path", sticker.getPath());
            db.insert("FAVORITES", null, values);
            isAdded = true;
        }
        return isAdded;
    }

    public synchronized boolean deleteFavoriteSticker(StickerImage stickerImage) {
	    // Deletes every favorite with this path. The result reflects whether isFavorite found one
	    // beforehand, not the delete count.
	    boolean isDeleted = false;
        if(isFavorite(stickerImage)){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
	        db.delete("FAVORITES","path = ?",new String[]{stickerImage.getPath()});
            isDeleted = true;
        }
	    return isDeleted;
    }

    /**
     * Returns every favorite as a StickerImage carrying its generated id, in query order; the list
     * is empty when there are none.
     */
    public synchronized List<StickerImage> getAllFavoriteImages(){
        ArrayList<StickerImage> smileys = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id_favorite, name, path FROM FAVORITES", null);
        if(cursor!=null){
            if(cursor.moveToFirst()){
                do{
                    long id = cursor.getLong(cursor.getColumnIndex("id_favorite"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    smileys.add(new StickerImage(id,name,path));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return smileys;
    }

    /**
     * Membership is by path alone; the sticker's name and id are ignored.
     */
    public synchronized boolean isFavorite(StickerImage sticker){
        boolean containsFavorite = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("FAVORITES",null,"path= ?",new String[]{sticker.getPath()},null,null,null);
        if(cursor!=null){
            containsFavorite = cursor.getCount() > 0;
            cursor.close();
        }
        return containsFavorite;
    }

	/**
	 * Keys on the category name, not its id, and runs without the instance lock.
	 */
	public int removeFavoritesOfCategory(SmileysCategory category) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes favorites whose path contains the category folder anywhere. For name "cats" on
		// Android the pattern is %images/cats/%, so "catsdogs" is kept. Returns the number of rows
		// removed.
		return db.delete("FAVORITES","path LIKE ?",new String[]{"%"+"images"+ File.separator+category.getName() + File.separator +"%"});
	}

	/**
	 * Opens the database named smileys at schema version 1 and defines both tables.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, "smileys", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id_category is the primary key but takes the caller's value, because addCategory
            // writes it explicitly. If the name or any of the four links is null, the NOT NULL
            // constraint makes db.insert return -1 instead of throwing, and no row is stored.
            db.execSQL("CREATE TABLE CATEGORIES (" +
                    "id_category INTEGER," +
                    "name TEXT NOT NULL," +
		            "upload_by TEXT," +
		            "is_favorite INTEGER DEFAULT 0," +
                    "n_images INTEGER," +
                    "ico_path TEXT NOT NULL," +
		            "preview_path TEXT NOT NULL," +
                    "download_path TEXT NOT NULL," +
		            "alt_download_path TEXT NOT NULL," +
		            "is_default INTEGER DEFAULT 0," +
		            "is_stored INTEGER DEFAULT 0," +
                    " PRIMARY KEY(id_category));");
            // id_favorite is an INTEGER primary key, so SQLite fills it when addFavoriteSticker
            // leaves it out.
            db.execSQL("CREATE TABLE FAVORITES (" +
                    "id_favorite INTEGER," +
                    "name TEXT NOT NULL," +
	                "path TEXT NOT NULL," +
                    "PRIMARY KEY(id_favorite));");
        }

        /**
         * Drops both tables and rebuilds them empty, so every category and favorite is lost on a
         * version upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db,  int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS CATEGORIES");
            db.execSQL("DROP TABLE IF EXISTS FAVORITES");
            onCreate(db);
        }
    }


}
