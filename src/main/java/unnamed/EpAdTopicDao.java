/*
 * Stores and reads two lists in the per-pid database: ads in one table and topics in another. Each
 * replace method empties its table and then inserts each given item in order, and it holds the
 * object's lock while doing so. Each query method reads every row sorted by _id and maps columns
 * to model fields by name. Query errors are logged, and the rows read before the error are
 * returned. The insert column names must match the names the queries read back.
 */
package unnamed;

import android.database.Cursor;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.app.home.model.EpAdM;
import com.ralreno.oncon.app.home.model.EpTopicM;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EpAdTopicDao {

  private SQLiteDatabase database;

  private String epAdTable = "ep_ad";

  private String epTopicTable = "ep_topic";

  public EpAdTopicDao(String pid) {
    // The database is looked up once, here, and every later call on this object uses it.
    database = DatabaseManager.getInstance().getDatabase(pid);
  }

  /**
   * Private and called only from replaceAds, so it runs under that method's lock.
   */
  private void insertAd(EpAdM adM) {
    database.execSQL(
        "insert into " + epAdTable + " (id, imageurl, url, type) values (?,?,?,?)",
        new Object[]{
            adM.adId, adM.imageUrl, adM.adUrl, adM.adType
        });
  }

  public synchronized void insertTopic(EpTopicM topicM) {
    database.execSQL(
        "insert into " + epTopicTable
            + " (title, browseCount, coverUrl, topicUrl, typeName) values (?,?,?,?,?)",
        new Object[]{
            topicM.topicTitle, topicM.browseCount, topicM.coverUrl, topicM.topicUrl,
            topicM.typeName
        });
  }

  public ArrayList<EpAdM> queryAds() {

    ArrayList<EpAdM> adList = new ArrayList<EpAdM>();
    Cursor cursor = null;
    try {
      cursor = database.rawQuery("select * from " + epAdTable + " order by _id", null);

      // A null cursor returns null rather than an empty list, so callers must handle both.
      if (cursor == null) {
        return null;
      }

      // For an empty table, moveToFirst is false and an empty list is returned.
      if (cursor != null && cursor.moveToFirst()) {
        do {
          EpAdM adM = new EpAdM();
          adM.adId = cursor.getString(cursor.getColumnIndex("id"));
          adM.imageUrl =
              cursor.getString(cursor.getColumnIndex("imageurl"));
          adM.adUrl = cursor.getString(cursor.getColumnIndex("url"));
          adM.adType = cursor.getInt(cursor.getColumnIndex("type"));

          adList.add(adM);} while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // Rows added before the failure stay in the returned list.
      Log.logThrowable(e);
    } finally {
      // Close failures are swallowed so the list is still returned.
      try {
        if (cursor != null) {
          cursor.close();
        }
      } catch (Exception e) {
      }
    }
    return adList;
  }

  public ArrayList<EpTopicM> queryTopics() {

    ArrayList<EpTopicM> topicList = new ArrayList<EpTopicM>();
    Cursor cursor = null;
    try {
      cursor = database.rawQuery("select * from " + epTopicTable + " order by _id", null);

      if (cursor == null) {
        return null;
      }

      if (cursor != null && cursor.moveToFirst()) {
        do {
          EpTopicM topicM = new EpTopicM();
          topicM.topicTitle =
              cursor.getString(cursor.getColumnIndex("title"));
          topicM.browseCount =
              cursor.getInt(cursor.getColumnIndex("browseCount"));
          topicM.coverUrl =
              cursor.getString(cursor.getColumnIndex("coverUrl"));
          topicM.topicUrl =
              cursor.getString(cursor.getColumnIndex("topicUrl"));
          topicM.typeName =
              cursor.getString(cursor.getColumnIndex("typeName"));

          topicList.add(topicM);} while (cursor.moveToNext());
      }
    } catch (Exception e) {
      // Unlike queryAds, this logs through Log.w with the exception message.
      Log.w(AppSettings.LOG_TAG, e.getMessage(), e);
    } finally {
      try {
        if (cursor != null) {
          cursor.close();
        }
      } catch (Exception e) {
      }
    }
    return topicList;
  }

  public synchronized void replaceAds(List<EpAdM> adList) {
    // A null list leaves the table as it is, but an empty list clears it.
    if (adList == null) {
      return;
    }
    try {
      // Rows are deleted before any insert. If the third of five inserts throws, the table keeps
      // only the first two and the error is only logged.
      database.delete(epAdTable, null, null);
      for (EpAdM ad : adList) {
        insertAd(ad);
      }

    } catch (Throwable e) {
      Log.logThrowable(e);
    }
  }

  public synchronized void replaceTopics(List<EpTopicM> topicList) {
    if (topicList == null) {
      return;
    }
    try {
      database.delete(epTopicTable, null, null);
      for (EpTopicM topicM : topicList) {
        insertTopic(topicM);
      }

    } catch (Throwable e) {
      Log.logThrowable(e);
    }
  }
}
