/*
 * Records each successful connection and each completed file transfer in a local database, and
 * reads back the files received within the history window. onEvent feeds the writes:
 * CONNECT_SUCCESS stores the connected device, and a TRANSFER_FILE_COMPLETE with status 0 stores
 * the file. Inserts and history pruning are posted to one handler thread, so they run one at a
 * time in posting order, while the two query methods run on the caller's thread. initDb must
 * succeed first; until then dbReady is false and posted work returns without touching the
 * database.
 */
package com.belmeno.mgpa.bilink.base

import android.os.Handler
import android.os.HandlerThread
import com.belmeno.mgpa.bilink.BiLinkDevice
import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo
import com.belmeno.mgpa.bilink.data.db.ConnectionDao
import com.belmeno.mgpa.bilink.data.db.DatabaseHelper
import com.belmeno.mgpa.bilink.data.db.TransferFileDao
import com.belmeno.mgpa.bilink.state.BiLinkEvent
import com.belmeno.mgpa.bilink.util.BiLinkLog
import com.belmeno.mgpa.toolkit.util.AppUtil
import com.belmeno.mgpa.toolkit.util.FileUtil
import org.json.JSONArray
import java.io.File

internal object BiLinkDatabase : EventListener {

    private var dbHandler: Handler
    private lateinit var dbHelper: DatabaseHelper
    private lateinit var connectionDao: ConnectionDao
    private lateinit var transferFileDao: TransferFileDao
    /**
     * Initialized before the init block below, because property initializers and init blocks run
     * in source order; the handler needs this thread's looper.
     */
    private var dbThread: HandlerThread = BiLinkExecutors.getInstance().createHandlerThread("bilink-database")
    /**
     * Set only by initDb after all three helpers are built, and cleared by closeDb; every write
     * and getSuccessFilesById check it first.
     */
    private var dbReady = false
    /**
     * Gets each id that insertConnection returns other than -1; only tasks on the database thread
     * add to it.
     */
    private val insertedConnectionIds = arrayListOf<Long>()

    init {
        dbHandler = Handler(dbThread.looper)
    }

    fun initDb(){
        try {
            dbHelper = DatabaseHelper(AppUtil.getAppContext())
            connectionDao = ConnectionDao(dbHelper)
            transferFileDao = TransferFileDao(dbHelper)
            dbReady = true
        }
        catch (e: Exception){
            e.printStackTrace()
            dbReady = false
        }
    }

    fun closeDb(){
        dbReady = false
        dbHelper.close()
    }

    private fun insertConnectionRecord(device: BiLinkDevice) {
        if (!dbReady) {
            return
        }
        val id = connectionDao.insertConnection(device)
        BiLinkLog.debugf("[BiLink]|[DataBase]|[insertConnectionRecorder]: Insert newest Connection id: $id")
        if (id != -1L)
            insertedConnectionIds.add(id)
    }

    private fun insertTransferFileRecord(fileInfo: BiLinkTransferFileInfo) {
        if (!dbReady) {
            return
        }
        // Files are attached to the highest connection id. Since connection inserts go through the
        // same handler, a connection posted before the file is already stored: with connections 3
        // and 4 present, the file is saved under 4.
        val maxId = connectionDao.queryMaxConnectionId()
        val insertNum = transferFileDao.insertTransferFile(maxId, fileInfo)
        if (insertNum <= 0)
            BiLinkLog.debugf("[BiLink]|[DataBase]|[insertTransferFileRecorder]: insert count: $insertNum")
    }

    private fun clearHistory() {
        if (!dbReady) {
            return
        }
        // The ids are read before the delete, because once the connection rows are gone their ids
        // can no longer be found to remove the matching file rows.
        val ids = connectionDao.queryConnectionIdsBefore(BiLinkConfig.getHistoryOverTime())
        if (ids.isEmpty()){
            return
        }

        connectionDao.deleteConnectionsBefore(BiLinkConfig.getHistoryOverTime())
        val deleteNum = transferFileDao.deleteTransferFiles(ids)
        BiLinkLog.debugf("[BiLink]|[DataBase]|[clearHistory]: delete count: $deleteNum")
    }

    fun recordConnection(device: BiLinkDevice) {
        dbHandler.post {
            insertConnectionRecord(device)
        }
    }

    fun recordTransferFile(fileInfo: BiLinkTransferFileInfo) {
        dbHandler.post {
            insertTransferFileRecord(fileInfo)
        }
    }

    fun getSuccessFilesById(id: Long): List<BiLinkTransferFileInfo> {
        BiLinkLog.debugf("[BiLink]|[DataBase]", "[getSuccessFilesByIdSync]: %d", id)
        if (!dbReady) {
            return arrayListOf()
        }
        // Negative ids give an empty list, which also covers a -1 id.
        if (id < 0) {
            return arrayListOf()
        }
        return transferFileDao.queryTransferFiles(id)
    }

    /**
     * Keeps the first entry per destDir/filename across connections since the cutoff. For example,
     * "a/x.bin" recorded by two connections yields one entry. Entries missing under
     * AppContextProvider.getRootDir() are then dropped. Any error returns an empty array.
     */
    fun getHistorySuccessFiles(): JSONArray {
        try {
            val ids = connectionDao.queryConnectionIdsSince(BiLinkConfig.getHistoryOverTime())
            BiLinkLog.debug("[BiLink]|[DataBase]", "[getHistorySuccessFiles]: ids: " + ids.toList())
            val allFileList = arrayListOf<BiLinkTransferFileInfo>()
            ids.forEach {
                allFileList.addAll(getSuccessFilesById(it.toLong()))
            }
            BiLinkLog.debug("[BiLink]|[DataBase]", "[getHistorySuccessFiles]: All file count: " + allFileList.size)
            // filter duplicate files
            val destDirAndfileName = hashSetOf<String>()
            val afterDistinctFileList = arrayListOf<BiLinkTransferFileInfo>()
            allFileList.forEach {
                // HashSet.add returns false for a key already present, so a later file with the
                // same destDir and filename is skipped in one step.
                if(destDirAndfileName.add(it.destDir + File.separator + it.filename)){
                    afterDistinctFileList.add(it)
                }
            }
            BiLinkLog.debug("[BiLink]|[DataBase]", "[getHistorySuccessFiles]: After distinct file count: " + afterDistinctFileList.size)
            // filter non-exist files
            val afterFilterList = arrayListOf<BiLinkTransferFileInfo>()
            afterDistinctFileList.forEach {
                // The key stays relative; the root is prefixed only for this check, e.g. root /r
                // with destDir a and x.bin gives /r/a/x.bin.
                if(FileUtil.checkFileExsits(AppContextProvider.getRootDir() + File.separator + it.destDir + File.separator + it.filename)){
                    afterFilterList.add(it)
                }
            }
            BiLinkLog.debug("[BiLink]|[DataBase]", "[getHistorySuccessFiles]: After filter non exist file count: " + afterFilterList.size)
            return BiLinkTransferJsonUtil.fileInfoListToJson(afterFilterList)
        } catch (e: Throwable) {
            return JSONArray()
        }
    }

    fun clearHistoryAsync() {
        dbHandler.post {
            clearHistory()
        }
    }

    override fun onEvent(state: BiLinkEventInfo) {
        when (state.getEvent()) {
            BiLinkEvent.CONNECT_SUCCESS -> {
                DeviceManager.connectedDevice?.let {
                    recordConnection(it)
                }
            }
            BiLinkEvent.TRANSFER_FILE_COMPLETE -> {
                // Casts so status and fileInfo are readable; an event of another type throws
                // ClassCastException here.
                state as FileCompleteState
                // Only status 0 is written; other completions are ignored.
                if (state.status == 0) {
                    recordTransferFile(state.fileInfo)
                }
            }
            else -> {}
        }
    }
}
