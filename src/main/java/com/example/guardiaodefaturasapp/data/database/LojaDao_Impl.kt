/*
 * Implements LojaDao for the lojas table. Insert and delete go through prepared-statement
 * adapters, each run as a write inside a transaction, and getAll maps every row to a Loja. There
 * is no update. getAll resolves the column indexes once per query, before its loop, and the same
 * indexes then serve every row.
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
import kotlin.String
import kotlin.Suppress
import kotlin.Unit
import kotlin.collections.List
import kotlin.collections.MutableList
import kotlin.collections.mutableListOf
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class LojaDao_Impl(
  __db: RoomDatabase,
) : LojaDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLoja: EntityInsertAdapter<Loja>

  private val __deleteAdapterOfLoja: EntityDeleteOrUpdateAdapter<Loja>
  init {
    this.__db = __db
    // nullif sends an id of 0 as NULL, so a Loja built without an id does not insert a literal 0
    // key. OR ABORT fails on a constraint conflict instead of replacing the row.
    this.__insertAdapterOfLoja = object : EntityInsertAdapter<Loja>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `lojas` (`id`,`nome`) VALUES (nullif(?, 0),?)"

      protected override fun bind(statement: SQLiteStatement, entity: Loja) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.nome)
      }
    }
    this.__deleteAdapterOfLoja = object : EntityDeleteOrUpdateAdapter<Loja>() {
      protected override fun createQuery(): String = "DELETE FROM `lojas` WHERE `id` = ?"

      // A delete matches on id alone; the name is not compared.
      protected override fun bind(statement: SQLiteStatement, entity: Loja) {
        statement.bindLong(1, entity.id.toLong())
      }
    }
  }

  public override suspend fun insert(loja: Loja): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfLoja.insert(_connection, loja)
  }

  public override suspend fun delete(loja: Loja): Unit = performSuspending(__db, false, true) {
      _connection ->
    __deleteAdapterOfLoja.handle(_connection, loja)
  }

  public override fun getAll(): Flow<List<Loja>> {
    val _sql: String = "SELECT * FROM lojas ORDER BY nome ASC"
    // Because the Flow is tied to the lojas table, every change there re-runs the query and emits
    // a fresh list sorted by name.
    return createFlow(__db, false, arrayOf("lojas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfNome: Int = getColumnIndexOrThrow(_stmt, "nome")
        val _result: MutableList<Loja> = mutableListOf()
        while (_stmt.step()) {
          val _item: Loja
          val _tmpId: Int
          // The id is read as a Long and narrowed to Int.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpNome: String
          _tmpNome = _stmt.getText(_columnIndexOfNome)
          _item = Loja(_tmpId,_tmpNome)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
