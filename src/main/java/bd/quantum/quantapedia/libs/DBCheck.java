package bd.quantum.quantapedia.libs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBCheck {

    /**
     * The table name goes straight into the SQL, so it must be a valid identifier; any error, such
     * as a missing table, gives false.
     */
    public static boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column layout
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            return mCursor.getColumnIndex(columnToCheck) != -1;

        } catch (Exception e) {
            Log.d("DBCheck", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
            return false;
        } finally {
            if (mCursor != null) mCursor.close();
        }
    }

}
