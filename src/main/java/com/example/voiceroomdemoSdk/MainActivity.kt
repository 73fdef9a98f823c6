/*
 * Demo screen that wires two floating buttons to the VoiceRoomMgr singleton. fab1 joins a fixed
 * test room with a test open ID, and fab2 leaves that same room. Each join calls init with the
 * application before joining; leaving does not call init itself.
 */
package com.example.voiceroomdemoSdk

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.manager.VoiceRoomMgr

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        val fab1: FloatingActionButton = findViewById(R.id.fab1)
        //fab1: SDK组队加入接入
        fab1.setOnClickListener {
            //测试openID
            val openID = "123"
            //测试房间ID
            val roomId = "roomId123"
            joinVoiceRoom(openID, roomId)

        }

        val fab2: FloatingActionButton = findViewById(R.id.fab2)
        //fab2: SDK组队离开接入
        fab2.setOnClickListener {
            //测试房间ID
            val roomId = "roomId123"
            leaveVoiceRoom(roomId)
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The settings item is consumed without doing anything; other items get the default
            // handling.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    // SDK组队加入接入
    fun joinVoiceRoom(gameOpenId: String, roomId: String) {
        // init runs on every join and is given the application, not the activity.
        VoiceRoomMgr.getInstance().init(application)
        VoiceRoomMgr.getInstance().joinVoiceRoom(gameOpenId, roomId)
    }

    // SDK组队离开接入
    fun leaveVoiceRoom(roomId: String) {
        VoiceRoomMgr.getInstance().leaveVoiceRoom(roomId)
    }
}
