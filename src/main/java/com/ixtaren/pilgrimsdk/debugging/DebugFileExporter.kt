/*
 * Gathers SDK diagnostics into files in a shared folder and returns content URIs for them. Text
 * outputs go through writeToSharedFile, which asks PilgrimDebuggingFileProvider for a file, writes
 * the text into it and turns it into a share URI. The SQLite database is instead handed to
 * copyToSharedFolder. exportAll runs all four exports with one shared suffix, logs and swallows a
 * failure in any one of them, and returns only the URIs that were produced.
 */
package com.ixtaren.pilgrimsdk.debugging

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.ixtaren.internal.util.DateTimeUtils
import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrim.DebugLogItem
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrimsdk.debugging.chucker.TransactionDao
import com.google.gson.Gson
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DebugFileExporter {

    /**
     * Returns null without writing anything when getSharedFile gives null; an IOException from
     * writeText propagates to the caller.
     */
    @Throws(IOException::class)
    private fun writeToSharedFile(context: Context, fileName: String, text: String): Uri?
            = PilgrimDebuggingFileProvider.Companion.let { fileProvider ->
        fileProvider.getSharedFile(context, fileName)?.let { file ->
                file.writeText(text)
                fileProvider.getShareUri(context, file)
    }}

    @JvmStatic
    @Throws(IOException::class)
    fun exportChuckDatabase(context: Context, fileName: String): Uri?
            = SQLiteDatabase.openDatabase(context.getDatabasePath("chucker.db").absolutePath,
            null,
            SQLiteDatabase.OPEN_READWRITE)?.use { db ->
        db.query("transactions", null, null, null, null, null, null)?.use {
                cursor ->
            val transactions: MutableList<TransactionDao> = mutableListOf()
            // The moveToFirst guard means an empty table yields an empty list, written as "[]".
            if(cursor.moveToFirst()) while (!cursor.isAfterLast) {
                transactions.add(readTransaction(cursor))
                cursor.moveToNext()
            }
            val json = Gson().toJson(transactions)
            writeToSharedFile(context, fileName, json)
        }
    }

    /**
     * The default suffix is the current time as fourteen digits, year through seconds, so the text
     * files from one call share a name suffix.
     */
    fun exportAll(context: Context, logs: List<DebugLogItem>, fileSuffix: String = DateTimeUtils.getNowStringInFormat("yyyyMMddHHmmss")): List<Uri> {
         // Each export sits in its own catch of Throwable, so one failure (for example a missing
         // chucker.db) leaves the others running; the result keeps the order debug info, chuck,
         // logs, database, with failed entries dropped.
         val debugInfoFileUri = try {
                exportDebugInfo(context, "Pilgrim SDK Debug Info- $fileSuffix.txt")
            } catch (e: Throwable) {
                FsLog.e("Could not generate SDK Debug Logs", e)
                null
            }
        val chuckLogFileUri = try {
                exportChuckDatabase(context, "Chuck SDK Logs - $fileSuffix.json")
            } catch (e: Throwable) {
                FsLog.e("Could not generate SDK ChuckLogs", e)
                null
            }
        val sdkLogsFileUri = try {
                exportLogs(context, "Pilgrim SDK Logs - $fileSuffix.txt", logs)
            } catch (e: Throwable) {
                FsLog.e("Could not generate SDK Logs", e)
                null
            }
         // exportDatabase takes no file name, so the suffix is not applied here.
         val databaseFileUri = try {
                 exportDatabase(context)
             } catch (e: Throwable) {
                 FsLog.e("Couldnt get database file", e)
                 null
             }
        return listOfNotNull(debugInfoFileUri, chuckLogFileUri, sdkLogsFileUri, databaseFileUri)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun exportDatabase(context: Context): Uri {
        val provider = PilgrimDebuggingFileProvider.Companion
        return provider.getShareUri(context, provider.copyToSharedFolder(context, context.getDatabasePath("pilgrimsdk.db").absoluteFile,
            "pilgrimsdk.txt"))
    }

    @JvmStatic
    @Throws(IOException::class)
    fun exportDebugInfo(context: Context, fileName: String): Uri?
            = writeToSharedFile(context, fileName, PilgrimSdk.getDebugInfo())

    @JvmStatic
    @Throws(IOException::class)
    fun exportLogs(context: Context, fileName: String, logs: List<DebugLogItem>): Uri? {
        // Locale.US keeps the digits of the timestamp in ASCII whatever the device locale is.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val stringBuilder = StringBuilder()
        // Each entry is the formatted timestamp, a newline, then the item's toString().
        logs.forEach { log ->
                stringBuilder.append(dateFormat.format(Date(log.timestamp)))
                .append('\n')
                .append(log.toString())
        }
        return writeToSharedFile(context, fileName, stringBuilder.toString())
    }

    /**
     * Maps columns by position, 1 through 22, skipping column 0, so the table's column order must
     * match the TransactionDao constructor order; integer columns 14 and 22 become booleans, any
     * nonzero value being true.
     */
    private fun readTransaction(cursor: Cursor) = TransactionDao(cursor.getLong(1),
                cursor.getLong(2), cursor.getLong(3), cursor.getString(4), cursor.getString(5),
                cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
                cursor.getLong(10), cursor.getString(11), cursor.getString(12), cursor.getString(13),
        cursor.getInt(14) != 0, cursor.getInt(15), cursor.getString(16),
                cursor.getString(17), cursor.getLong(18), cursor.getString(19),
                cursor.getString(20), cursor.getString(21), cursor.getInt(22) != 0)
}
