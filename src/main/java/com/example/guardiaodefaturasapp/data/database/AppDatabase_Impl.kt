/*
 * Implements AppDatabase for Room. It creates and drops the lojas and faturas tables, checks on
 * open that the stored tables have the expected columns, and builds each DAO on first request.
 * createAllTables runs for a new file and onValidateSchema confirms the shape. A mismatch makes
 * Room refuse to open the database. The invalidation tracker watches both tables, which is what
 * lets the DAOs' Flow queries emit again after writes.
 */
package com.example.guardiaodefaturasapp.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Lazy, so the DAO is built on first use and lojaDao returns that same object afterwards.
   */
  private val _lojaDao: Lazy<LojaDao> = lazy {
    LojaDao_Impl(this)
  }

  private val _faturaDao: Lazy<FaturaDao> = lazy {
    FaturaDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 2 must equal the version in the @Database annotation. The first hash string is the same
    // value that createAllTables writes into room_master_table.
    val _openDelegate = object : RoomOpenDelegate(2, "9be1f104989f6f1268ddeb453134f037", "8e01416fb5880af2fef447d703643989") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // These column types and NOT NULL flags must agree with the TableInfo built in
        // onValidateSchema, or a freshly created file would fail its own check.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lojas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nome` TEXT NOT NULL)")
        // numeroFatura and dataFimGarantia are the only faturas columns without NOT NULL, which
        // matches the nullable Fatura properties.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `faturas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nomeLoja` TEXT NOT NULL, `data` INTEGER NOT NULL, `caminhoFoto` TEXT NOT NULL, `numeroFatura` TEXT, `dataFimGarantia` INTEGER)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9be1f104989f6f1268ddeb453134f037')")
      }

      // Removes both entity tables and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `lojas`")
        connection.execSQL("DROP TABLE IF EXISTS `faturas`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on this connection. Without it, writes would not reach observers
        // of the Flow queries.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Compares the expected shape of each table with what TableInfo.read finds in the file.
      // lojas is checked first and a mismatch returns at once, so faturas is checked only when
      // lojas matches.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsLojas: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, type, notNull, position in the primary key (1 for id, 0
        // for the rest) and default value (none).
        _columnsLojas.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLojas.put("nome", TableInfo.Column("nome", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLojas: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLojas: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLojas: TableInfo = TableInfo("lojas", _columnsLojas, _foreignKeysLojas,
            _indicesLojas)
        val _existingLojas: TableInfo = TableInfo.read(connection, "lojas")
        if (!_infoLojas.equals(_existingLojas)) {
          // The failure message prints the expected table info, then the found one, so the
          // differing column can be read from the error.
          return RoomOpenDelegate.ValidationResult(false, """
              |lojas(com.example.guardiaodefaturasapp.data.database.Loja).
              | Expected:
              |""".trimMargin() + _infoLojas + """
              |
              | Found:
              |""".trimMargin() + _existingLojas)
        }
        val _columnsFaturas: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFaturas.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFaturas.put("nomeLoja", TableInfo.Column("nomeLoja", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFaturas.put("data", TableInfo.Column("data", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFaturas.put("caminhoFoto", TableInfo.Column("caminhoFoto", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFaturas.put("numeroFatura", TableInfo.Column("numeroFatura", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFaturas.put("dataFimGarantia", TableInfo.Column("dataFimGarantia", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFaturas: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFaturas: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFaturas: TableInfo = TableInfo("faturas", _columnsFaturas, _foreignKeysFaturas,
            _indicesFaturas)
        val _existingFaturas: TableInfo = TableInfo.read(connection, "faturas")
        if (!_infoFaturas.equals(_existingFaturas)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |faturas(com.example.guardiaodefaturasapp.data.database.Fatura).
              | Expected:
              |""".trimMargin() + _infoFaturas + """
              |
              | Found:
              |""".trimMargin() + _existingFaturas)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Registers lojas and faturas as observed tables. There are no shadow or view tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "lojas", "faturas")
  }

  public override fun clearAllTables() {
    // Deletes the rows of both tables but keeps the tables themselves.
    super.performClear(false, "lojas", "faturas")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(LojaDao::class, LojaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FaturaDao::class, FaturaDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * This set and createAutoMigrations both return empty collections. No automatic migrations are
   * defined, so a version change falls to the destructive fallback set in getDatabase.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built DAO, which is the same object on every call for this database
   * instance.
   */
  public override fun lojaDao(): LojaDao = _lojaDao.value

  public override fun faturaDao(): FaturaDao = _faturaDao.value
}
