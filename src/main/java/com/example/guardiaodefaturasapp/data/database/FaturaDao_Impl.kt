/*
 * Implements FaturaDao with Room: writes go through three prepared-statement adapters, and reads
 * run SQL directly and turn each row into a Fatura with readFatura. Insert and update share
 * bindFatura, which fills the six columns in table order, and update then binds the id a seventh
 * time for its WHERE clause. Every write runs as a write inside a transaction through
 * performSuspending. getById runs as a read-only query, and getAll returns a Flow tied to the
 * faturas table.
 */
package com.example.guardiaodefaturasapp.`data`.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.Int
import kotlin.Long
import kotlin.String
import kotlin.Suppress
import kotlin.Unit
import kotlin.collections.List
import kotlin.collections.MutableList
import kotlin.collections.mutableListOf
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FaturaDao_Impl(
  __db: RoomDatabase,
) : FaturaDao {
  /**
   * The database that every query and write runs on; it is set once in init.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfFatura: EntityInsertAdapter<Fatura>

  private val __deleteAdapterOfFatura: EntityDeleteOrUpdateAdapter<Fatura>

  private val __updateAdapterOfFatura: EntityDeleteOrUpdateAdapter<Fatura>
  init {
    this.__db = __db
    // nullif binds an id of 0 as NULL, so a Fatura that has no id yet never inserts a literal 0
    // key. OR ABORT makes a constraint conflict fail the statement with an error instead of
    // replacing the row.
    this.__insertAdapterOfFatura = object : EntityInsertAdapter<Fatura>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `faturas` (`id`,`nomeLoja`,`data`,`caminhoFoto`,`numeroFatura`,`dataFimGarantia`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Fatura) {
        bindFatura(statement, entity)
      }
    }
    this.__deleteAdapterOfFatura = object : EntityDeleteOrUpdateAdapter<Fatura>() {
      protected override fun createQuery(): String = "DELETE FROM `faturas` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Fatura) {
        // Only the id matters for a delete. The other fields of the Fatura passed in are ignored,
        // and an id with no matching row deletes nothing.
        statement.bindLong(1, entity.id.toLong())
      }
    }
    this.__updateAdapterOfFatura = object : EntityDeleteOrUpdateAdapter<Fatura>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `faturas` SET `id` = ?,`nomeLoja` = ?,`data` = ?,`caminhoFoto` = ?,`numeroFatura` = ?,`dataFimGarantia` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Fatura) {
        // Example: for a Fatura with id 5, parameters 1–6 carry its fields, with 5 first, and
        // parameter 7 makes the clause WHERE id = 5, so the row keeps its key.
        bindFatura(statement, entity)
        statement.bindLong(7, entity.id.toLong())
      }
    }
  }

  /**
   * Positions 1–6 follow the column order of both the INSERT and UPDATE texts. A null invoice
   * number or warranty end is written as SQL NULL.
   */
  private fun bindFatura(statement: SQLiteStatement, entity: Fatura) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.nomeLoja)
    statement.bindLong(3, entity.data)
    statement.bindText(4, entity.caminhoFoto)
    val _tmpNumeroFatura: String? = entity.numeroFatura
    if (_tmpNumeroFatura == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpNumeroFatura)
    }
    val _tmpDataFimGarantia: Long? = entity.dataFimGarantia
    if (_tmpDataFimGarantia == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, _tmpDataFimGarantia)
    }
  }

  public override suspend fun insert(fatura: Fatura): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfFatura.insert(_connection, fatura)
  }

  public override suspend fun delete(fatura: Fatura): Unit = performSuspending(__db, false, true) {
      _connection ->
    __deleteAdapterOfFatura.handle(_connection, fatura)
  }

  public override suspend fun update(fatura: Fatura): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfFatura.handle(_connection, fatura)
  }

  public override fun getAll(): Flow<List<Fatura>> {
    val _sql: String = "SELECT * FROM faturas ORDER BY nomeLoja ASC, data DESC"
    // Any insert, update or delete on faturas re-runs the query and emits a new list. Two invoices
    // from the same store are listed with the newest data first.
    return createFlow(__db, false, arrayOf("faturas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Fatura> = mutableListOf()
        while (_stmt.step()) {
          _result.add(readFatura(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Int): Fatura? {
    val _sql: String = "SELECT * FROM faturas WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _result: Fatura?
        if (_stmt.step()) {
          _result = readFatura(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private fun readFatura(_stmt: SQLiteStatement): Fatura {
    // Indexes are looked up by name on every call, so the column order of SELECT * does not
    // matter, and a missing column throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfNomeLoja: Int = getColumnIndexOrThrow(_stmt, "nomeLoja")
    val _columnIndexOfData: Int = getColumnIndexOrThrow(_stmt, "data")
    val _columnIndexOfCaminhoFoto: Int = getColumnIndexOrThrow(_stmt, "caminhoFoto")
    val _columnIndexOfNumeroFatura: Int = getColumnIndexOrThrow(_stmt, "numeroFatura")
    val _columnIndexOfDataFimGarantia: Int = getColumnIndexOrThrow(_stmt, "dataFimGarantia")
    // Only numeroFatura and dataFimGarantia are checked for NULL; the other columns are read as
    // non-null values.
    val _tmpNumeroFatura: String? = if (_stmt.isNull(_columnIndexOfNumeroFatura)) null
        else _stmt.getText(_columnIndexOfNumeroFatura)
    val _tmpDataFimGarantia: Long? = if (_stmt.isNull(_columnIndexOfDataFimGarantia)) null
        else _stmt.getLong(_columnIndexOfDataFimGarantia)
    return Fatura(_stmt.getLong(_columnIndexOfId).toInt(), _stmt.getText(_columnIndexOfNomeLoja),
        _stmt.getLong(_columnIndexOfData), _stmt.getText(_columnIndexOfCaminhoFoto),
        _tmpNumeroFatura, _tmpDataFimGarantia)
  }

  public companion object {
    /**
     * The list is empty because every column maps to a plain Int, String or Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
