/*
 * Implements the Room database behind four tables (event, http_capture, http_status and log) and
 * hands out one DAO per entity type. createOpenHelper plugs a RoomOpenHelper delegate into the
 * SQLite open helper named by the configuration. That delegate creates the schema on first open
 * and checks the tables on disk against the expected shapes after a migration. On every open it
 * stores the connection and starts invalidation tracking before it calls any registered callbacks.
 * createInvalidationTracker watches the same four tables, so any live query over them re-runs when
 * they change. Each DAO getter builds its DAO lazily, at most once, and passes it this instance.
 */
package com.weltatix.jike.watcher.global.room;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.weltatix.jike.watcher.global.room.dao.LogDao;
import com.weltatix.jike.watcher.global.room.dao.LogDaoImpl;
import com.weltatix.jike.watcher.global.room.dao.EventDao;
import com.weltatix.jike.watcher.global.room.dao.EventDaoImpl;
import com.weltatix.jike.watcher.global.room.dao.HttpCaptureDao;
import com.weltatix.jike.watcher.global.room.dao.HttpCaptureDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete subclass of RgWatcherDatabase; mDatabase, mCallbacks and the transaction helpers used
 * below come from Room's RoomDatabase base class.
 */
public final class RgWatcherDatabase_Impl extends RgWatcherDatabase {
  /**
   * The DAO fields are volatile so that the unlocked null check in each getter sees a DAO that
   * another thread published inside the synchronized block.
   */
  private volatile EventDao eventDao;

  private volatile HttpCaptureDao httpCaptureDao;

  private volatile LogDao logDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // Schema version 10 goes to the delegate. RoomOpenHelper compares the first hash string passed
    // after the delegate with the one stored in room_master_table to decide whether the on-disk
    // schema matches, so it must stay equal to the value that createAllTables inserts.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The column lists here must match the TableInfo checks in validateMigration exactly, or opening a
        // database that went through a migration throws IllegalStateException.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT, `ts` INTEGER NOT NULL, `isReadMark` INTEGER NOT NULL)");
        // http_capture has a TEXT primary key without AUTOINCREMENT, so every row's id comes from
        // the caller rather than from SQLite.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `http_capture` (`id` TEXT NOT NULL, `requestTime` INTEGER NOT NULL, `url` TEXT, `host` TEXT, `path` TEXT, `method` TEXT, `requestHeaders` TEXT, `responseHeader` TEXT, `requestContentType` TEXT, `responseContentType` TEXT, `statusCode` INTEGER NOT NULL, `message` TEXT, `duration` INTEGER NOT NULL, `requestContentLength` INTEGER NOT NULL, `responseContentLength` INTEGER NOT NULL, `responseBody` TEXT, `requestBody` TEXT, `error` TEXT, `type` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `http_status` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT, `message` TEXT NOT NULL, `priority` INTEGER NOT NULL, `error` TEXT, `ts` INTEGER NOT NULL)");
        // Stores the schema identity hash in a single-row table; INSERT OR REPLACE with a fixed id
        // keeps exactly one row and overwrites it on each create.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \'cecfb886b6adda8c9113216edb8c28ea\')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Drops every table, so all captured events, requests and logs are lost; room_master_table
        // stays and is rewritten when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `event`");
        _db.execSQL("DROP TABLE IF EXISTS `http_capture`");
        _db.execSQL("DROP TABLE IF EXISTS `http_status`");
        _db.execSQL("DROP TABLE IF EXISTS `log`");
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered; both loops guard for that.
        if (RgWatcherDatabase_Impl.this.mCallbacks != null) {
          final int _size = RgWatcherDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RgWatcherDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The connection is stored before the callbacks run, so base-class operations that a
        // callback performs already have a database to work on.
        RgWatcherDatabase_Impl.this.mDatabase = _db;
        // Sets up the table-change tracking that drives the Flowables returned by the DAOs;
        // without it those queries would not re-emit after writes.
        RgWatcherDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (RgWatcherDatabase_Impl.this.mCallbacks != null) {
          final int _size = RgWatcherDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RgWatcherDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Runs before any migration step and drops any FTS content-sync triggers that Room
        // installed.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo (column name, type affinity, not-null flag,
        // primary-key position) and compares it with what TableInfo.read finds on disk. Any
        // mismatch stops the open with both shapes in the message. Columns sit in a HashMap keyed
        // by name, so column order plays no part; for example, id has primary-key position 1 and
        // every other column has 0.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsEvent = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsEvent.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEvent.put("content", new androidx.room.util.TableInfo.Column("content", "TEXT", false, 0));
        _columnsEvent.put("ts", new androidx.room.util.TableInfo.Column("ts", "INTEGER", true, 0));
        _columnsEvent.put("isReadMark", new androidx.room.util.TableInfo.Column("isReadMark", "INTEGER", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesEvent = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoEvent = new androidx.room.util.TableInfo("event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final androidx.room.util.TableInfo _existingEvent = androidx.room.util.TableInfo.read(_db, "event");
        if (! _infoEvent.equals(_existingEvent)) {
          throw new IllegalStateException("Migration didn't properly handle event(com.weltatix.jike.watcher.global.room.domain.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        // Nineteen columns: statusCode, duration and the two content lengths are the only non-key
        // columns here declared NOT NULL, matching the CREATE statement.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsHttpCapture = new HashMap<String, androidx.room.util.TableInfo.Column>(19);
        _columnsHttpCapture.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1));
        _columnsHttpCapture.put("requestTime", new androidx.room.util.TableInfo.Column("requestTime", "INTEGER", true, 0));
        _columnsHttpCapture.put("url", new androidx.room.util.TableInfo.Column("url", "TEXT", false, 0));
        _columnsHttpCapture.put("host", new androidx.room.util.TableInfo.Column("host", "TEXT", false, 0));
        _columnsHttpCapture.put("path", new androidx.room.util.TableInfo.Column("path", "TEXT", false, 0));
        _columnsHttpCapture.put("method", new androidx.room.util.TableInfo.Column("method", "TEXT", false, 0));
        _columnsHttpCapture.put("requestHeaders", new androidx.room.util.TableInfo.Column("requestHeaders", "TEXT", false, 0));
        _columnsHttpCapture.put("responseHeader", new androidx.room.util.TableInfo.Column("responseHeader", "TEXT", false, 0));
        _columnsHttpCapture.put("requestContentType", new androidx.room.util.TableInfo.Column("requestContentType", "TEXT", false, 0));
        _columnsHttpCapture.put("responseContentType", new androidx.room.util.TableInfo.Column("responseContentType", "TEXT", false, 0));
        _columnsHttpCapture.put("statusCode", new androidx.room.util.TableInfo.Column("statusCode", "INTEGER", true, 0));
        _columnsHttpCapture.put("message", new androidx.room.util.TableInfo.Column("message", "TEXT", false, 0));
        _columnsHttpCapture.put("duration", new androidx.room.util.TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsHttpCapture.put("requestContentLength", new androidx.room.util.TableInfo.Column("requestContentLength", "INTEGER", true, 0));
        _columnsHttpCapture.put("responseContentLength", new androidx.room.util.TableInfo.Column("responseContentLength", "INTEGER", true, 0));
        _columnsHttpCapture.put("responseBody", new androidx.room.util.TableInfo.Column("responseBody", "TEXT", false, 0));
        _columnsHttpCapture.put("requestBody", new androidx.room.util.TableInfo.Column("requestBody", "TEXT", false, 0));
        _columnsHttpCapture.put("error", new androidx.room.util.TableInfo.Column("error", "TEXT", false, 0));
        _columnsHttpCapture.put("type", new androidx.room.util.TableInfo.Column("type", "TEXT", false, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysHttpCapture = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesHttpCapture = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoHttpCapture = new androidx.room.util.TableInfo("http_capture", _columnsHttpCapture, _foreignKeysHttpCapture, _indicesHttpCapture);
        final androidx.room.util.TableInfo _existingHttpCapture = androidx.room.util.TableInfo.read(_db, "http_capture");
        if (! _infoHttpCapture.equals(_existingHttpCapture)) {
          throw new IllegalStateException("Migration didn't properly handle http_capture(com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture).\n"
                  + " Expected:\n" + _infoHttpCapture + "\n"
                  + " Found:\n" + _existingHttpCapture);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsHttpStatus = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsHttpStatus.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsHttpStatus.put("content", new androidx.room.util.TableInfo.Column("content", "TEXT", false, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysHttpStatus = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesHttpStatus = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoHttpStatus = new androidx.room.util.TableInfo("http_status", _columnsHttpStatus, _foreignKeysHttpStatus, _indicesHttpStatus);
        final androidx.room.util.TableInfo _existingHttpStatus = androidx.room.util.TableInfo.read(_db, "http_status");
        if (! _infoHttpStatus.equals(_existingHttpStatus)) {
          throw new IllegalStateException("Migration didn't properly handle http_status(com.weltatix.jike.watcher.global.room.domain.HttpStatus).\n"
                  + " Expected:\n" + _infoHttpStatus + "\n"
                  + " Found:\n" + _existingHttpStatus);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLog = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
        _columnsLog.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLog.put("tag", new androidx.room.util.TableInfo.Column("tag", "TEXT", false, 0));
        // message is the only TEXT column in log marked not-null, so a migration that leaves it
        // nullable fails this check.
        _columnsLog.put("message", new androidx.room.util.TableInfo.Column("message", "TEXT", true, 0));
        _columnsLog.put("priority", new androidx.room.util.TableInfo.Column("priority", "INTEGER", true, 0));
        _columnsLog.put("error", new androidx.room.util.TableInfo.Column("error", "TEXT", false, 0));
        _columnsLog.put("ts", new androidx.room.util.TableInfo.Column("ts", "INTEGER", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLog = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLog = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoLog = new androidx.room.util.TableInfo("log", _columnsLog, _foreignKeysLog, _indicesLog);
        final androidx.room.util.TableInfo _existingLog = androidx.room.util.TableInfo.read(_db, "log");
        if (! _infoLog.equals(_existingLog)) {
          throw new IllegalStateException("Migration didn't properly handle log(com.weltatix.jike.watcher.global.room.domain.LogEntity).\n"
                  + " Expected:\n" + _infoLog + "\n"
                  + " Found:\n" + _existingLog);
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "cecfb886b6adda8c9113216edb8c28ea", "00f6269525aaf4f91c7e8ada40b53b65");
    // Builds the SQLite helper config from the database name in Room's configuration and the
    // callback above; a null name gives an in-memory database, and the factory in the
    // configuration picks the concrete helper.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // assertNotMainThread throws on the main thread unless main-thread queries were allowed when
    // the database was built.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs run in one transaction, so either every table is emptied or none is.
      // Unlike dropAllTables, the tables stay. AUTOINCREMENT counters in sqlite_sequence are not
      // reset, so the next event id continues after the old maximum.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `event`");
      _db.execSQL("DELETE FROM `http_capture`");
      _db.execSQL("DELETE FROM `http_status`");
      _db.execSQL("DELETE FROM `log`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables or views. Only the four named
    // tables are watched, and a table left off this list would not notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "event","http_capture","http_status","log");
  }

  @Override
  public EventDao getEventDao() {
    // Fast path reads the volatile field without locking; the re-check inside synchronized means
    // two threads racing here still create only one EventDaoImpl.
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          eventDao = new EventDaoImpl(this);
        }
        return eventDao;
      }
    }
  }

  @Override
  public HttpCaptureDao getHttpCaptureDao() {
    // Same double-checked creation as getEventDao, yielding one HttpCaptureDaoImpl per database
    // instance.
    if (httpCaptureDao != null) {
      return httpCaptureDao;
    } else {
      synchronized(this) {
        if(httpCaptureDao == null) {
          httpCaptureDao = new HttpCaptureDaoImpl(this);
        }
        return httpCaptureDao;
      }
    }
  }

  @Override
  public LogDao getLogDao() {
    // Same double-checked creation, yielding one LogDaoImpl per database instance.
    if (logDao != null) {
      return logDao;
    } else {
      synchronized(this) {
        if(logDao == null) {
          logDao = new LogDaoImpl(this);
        }
        return logDao;
      }
    }
  }
}
