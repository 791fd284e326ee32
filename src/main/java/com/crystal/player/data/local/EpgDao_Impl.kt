/*
 * Implements EpgDao on a RoomDatabase by preparing SQLiteStatements on the connection Room passes
 * to each block. Each block binds arguments by 1-based position, steps through the rows and closes
 * the statement in a finally block. Plain writes run through performSuspending in write mode,
 * while replacePrograms wraps the interface's default body in performInTransactionSuspending so
 * its delete and insert share one transaction. Reads either become Flows through createFlow, which
 * reruns the query whenever epg_programs changes, or return one read-only snapshot. The insert
 * adapter built in init holds the INSERT OR REPLACE statement that insertPrograms uses.
 */
package com.crystal.player.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("KotlinRedundantDiagnosticSuppress", "LocalVariableName")
class EpgDao_Impl(
  __db: RoomDatabase,
) : EpgDao {
  /**
   * Every query and transaction runs against this database, which init assigns from the
   * constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertPrograms call.
   */
  private val __insertAdapterOfEpgEntity: EntityInsertAdapter<EpgEntity>

  /**
   * Runs in write mode inside a transaction, so a failure partway through the list rolls back
   * every row of that call.
   */
  public override suspend fun insertPrograms(programs: List<EpgEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    this@EpgDao_Impl.__insertAdapterOfEpgEntity.insert(_connection, programs)
  }

  /**
   * super@EpgDao_Impl runs the interface's default body, whose clearChannel and insertPrograms
   * calls dispatch back to this class and run within the transaction opened here, so both steps
   * commit or roll back together.
   */
  public override suspend fun replacePrograms(accountKey: String, channelId: String, programs: List<EpgEntity>): Unit = performInTransactionSuspending(__db) {
    super@EpgDao_Impl.replacePrograms(accountKey, channelId, programs)
  }

  public override fun getPrograms(
    accountKey: String,
    channelId: String,
    currentTimestamp: Long,
  ): Flow<List<EpgEntity>> {
    // With currentTimestamp 1000, a row stopping at 1000 is returned here but is left out by
    // getCurrentPrograms.
    val _sql: String = "SELECT * FROM epg_programs WHERE accountKey = ? AND channelId = ? AND stopTimestamp >= ?"
    // The table array tells Room which table's changes trigger a rerun, and each rerun executes
    // this block again with the same bound values.
    return createFlow(__db, false, arrayOf<String>("epg_programs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are bound left to right, so any change to the order of the SQL conditions
        // must be matched here.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, channelId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, currentTimestamp)
        // Column positions are looked up by name once per run, and the lookup throws if the table
        // lacks a column, before any row is read.
        val _columnIndexOfAccountKey: Int = getColumnIndexOrThrow(_stmt, "accountKey")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfStopTimestamp: Int = getColumnIndexOrThrow(_stmt, "stopTimestamp")
        val _result: MutableList<EpgEntity> = mutableListOf()
        // step returns false when no rows remain, so an empty result yields an empty list rather
        // than null.
        while (_stmt.step()) {
          val _item: EpgEntity
          val _tmpAccountKey: String
          _tmpAccountKey = _stmt.getText(_columnIndexOfAccountKey)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          // description is the only nullable column, so SQL NULL is checked explicitly before
          // reading text.
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          val _tmpStopTimestamp: Long
          _tmpStopTimestamp = _stmt.getLong(_columnIndexOfStopTimestamp)
          // The arguments are positional and must follow the order of EpgEntity's constructor
          // parameters.
          _item = EpgEntity(_tmpAccountKey,_tmpId,_tmpChannelId,_tmpTitle,_tmpDescription,_tmpStartTimestamp,_tmpStopTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getCurrentPrograms(accountKey: String, currentTimestamp: Long): Flow<List<EpgEntity>> {
    // trimMargin strips everything up to each pipe, and the leftover blank lines and spaces do not
    // affect SQLite.
    val _sql: String = """
        |
        |        SELECT * FROM epg_programs 
        |        WHERE accountKey = ?
        |          AND stopTimestamp > ? AND startTimestamp <= ?
        |        ORDER BY startTimestamp ASC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf<String>("epg_programs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // currentTimestamp fills two placeholders. With a value of 1000, a row from 900 to 1000
        // fails stopTimestamp > 1000, while a row from 1000 to 1100 passes both tests.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, currentTimestamp)
        _argIndex = 3
        _stmt.bindLong(_argIndex, currentTimestamp)
        val _columnIndexOfAccountKey: Int = getColumnIndexOrThrow(_stmt, "accountKey")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfStopTimestamp: Int = getColumnIndexOrThrow(_stmt, "stopTimestamp")
        val _result: MutableList<EpgEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: EpgEntity
          val _tmpAccountKey: String
          _tmpAccountKey = _stmt.getText(_columnIndexOfAccountKey)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          val _tmpStopTimestamp: Long
          _tmpStopTimestamp = _stmt.getLong(_columnIndexOfStopTimestamp)
          _item = EpgEntity(_tmpAccountKey,_tmpId,_tmpChannelId,_tmpTitle,_tmpDescription,_tmpStartTimestamp,_tmpStopTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCurrentProgramsList(accountKey: String, currentTimestamp: Long): List<EpgEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM epg_programs 
        |        WHERE accountKey = ?
        |          AND stopTimestamp > ? AND startTimestamp <= ?
        |        ORDER BY startTimestamp ASC
        |    
        """.trimMargin()
    // Opens a read-only connection with no transaction and returns the list once, so later table
    // changes are not seen.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, currentTimestamp)
        _argIndex = 3
        _stmt.bindLong(_argIndex, currentTimestamp)
        val _columnIndexOfAccountKey: Int = getColumnIndexOrThrow(_stmt, "accountKey")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfStartTimestamp: Int = getColumnIndexOrThrow(_stmt, "startTimestamp")
        val _columnIndexOfStopTimestamp: Int = getColumnIndexOrThrow(_stmt, "stopTimestamp")
        val _result: MutableList<EpgEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: EpgEntity
          val _tmpAccountKey: String
          _tmpAccountKey = _stmt.getText(_columnIndexOfAccountKey)
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpChannelId: String
          _tmpChannelId = _stmt.getText(_columnIndexOfChannelId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpStartTimestamp: Long
          _tmpStartTimestamp = _stmt.getLong(_columnIndexOfStartTimestamp)
          val _tmpStopTimestamp: Long
          _tmpStopTimestamp = _stmt.getLong(_columnIndexOfStopTimestamp)
          _item = EpgEntity(_tmpAccountKey,_tmpId,_tmpChannelId,_tmpTitle,_tmpDescription,_tmpStartTimestamp,_tmpStopTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Called on its own it commits immediately, and when replacePrograms calls it, it runs inside
   * that method's transaction.
   */
  public override suspend fun clearChannel(accountKey: String, channelId: String): Unit {
    val _sql: String = "DELETE FROM epg_programs WHERE accountKey = ? AND channelId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountKey)
        _argIndex = 2
        _stmt.bindText(_argIndex, channelId)
        // A single step executes the DELETE, and matching zero rows is not an error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteOldPrograms(accountKey: String, currentTimestamp: Long): Unit {
    // The strict < keeps rows that stop exactly at currentTimestamp, which getPrograms still
    // returns because it uses >=.
    val _sql: String = "DELETE FROM epg_programs WHERE accountKey = ? AND stopTimestamp < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountKey)
        _argIndex = 2
        _stmt.bindLong(_argIndex, currentTimestamp)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAll(accountKey: String): Unit {
    // Removes every row for the account, whatever its channel or time.
    val _sql: String = "DELETE FROM epg_programs WHERE accountKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  init {
    this.__db = __db
    // The column list in createQuery and the indexes 1 to 7 in bind must stay aligned, or values
    // land in the wrong columns.
    this.__insertAdapterOfEpgEntity = object : EntityInsertAdapter<EpgEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `epg_programs` (`accountKey`,`id`,`channelId`,`title`,`description`,`startTimestamp`,`stopTimestamp`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EpgEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.channelId)
        statement.bindText(4, entity.title)
        val _tmpDescription: String? = entity.description
        // A null description is bound as SQL NULL, which the read paths turn back into null.
        if (_tmpDescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDescription)
        }
        statement.bindLong(6, entity.startTimestamp)
        statement.bindLong(7, entity.stopTimestamp)
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column binds directly as text or a long, with no type
     * converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
