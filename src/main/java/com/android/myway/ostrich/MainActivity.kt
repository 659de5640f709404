/*
 * Main screen of the app: it loads saved server entries into a spinner, fills a side menu, and
 * drives a connect button whose label and connected flag follow a native running check. onCreate
 * builds all of this in order. It seeds the rule files geo.mmdb and site.dat from assets when
 * geo.mmdb is missing, and downloads fresh copies once geo.mmdb is a week old. The spinner
 * listener keeps selectedServer pointing at the chosen entry, and onActivityResult passes that
 * entry's fields to NetService when a result comes back OK. connectState is lateinit, so it must
 * be assigned in onCreate before anything reads it.
 */
package com.android.myway.ostrich

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.JsonParser

import app.server.ActionClickListener
import app.server.ExitOnClickListener
import app.server.OpenServerListener
import app.server.ServerClient

import java.io.File
import java.io.FileInputStream
import java.util.Date
import java.util.zip.CRC32

import util.FileUtils

import model.ServerEntry

class MainActivity : AppCompatActivity() {
    /**
     * ListItemClickListener acts on positions 0, 1 and 2 of this array, so reordering the entries
     * changes what each tap does.
     */
    private val menuItems = arrayOf<String>("添加服务器","设置","版本")
    /**
     * Rebuilt from serverNames only when a saved list exists; otherwise the spinner gets this
     * empty array.
     */
    private var serverAddresses = arrayOf<String>()
    /**
     * Holds "name--address" for each entry, at the same index as the matching entry in servers.
     */
    private val serverNames = ArrayList<String>()
    private val downloader = ServerClient()
    private val settings = FileUtils()
    private val servers = ArrayList<ServerEntry>()
    /**
     * Starts as a blank entry that is not one of the loaded servers, which is how the spinner
     * listener tells its first callback apart from a real switch.
     */
    private var selectedServer = ServerEntry()
    /**
     * Exposed as a plain Java field, readable and writable from outside without accessors.
     */
    @JvmField var connectLabel = "连接"
    private var disconnectLabel = "断开"
    /**
     * Exposed as a plain Java field; it is kept in step with the text shown on connectState.
     */
    @JvmField var connected = false
    lateinit var  connectState:Button
    /**
     * Implemented in the native library loaded by the init block, so it can only be called once
     * that library has loaded.
     */
    private external  fun isRunning(): Boolean

    // Used to load the 'ostrichandroid' library.
    init {
        System.loadLibrary("ostrichandroid")
    }

    companion object {
        /**
         * Spinner position selected at start, which is the first saved server.
         */
        const val defaultIndex = 0
    }
    /**
     * 处理activity返回结果
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code with RESULT_OK starts NetService for the currently selected server, and
        // the port is sent as a string extra.
        if(resultCode== RESULT_OK){
            val intent = Intent(this, NetService::class.java)
            intent.putExtra("ip",selectedServer.ip)
            intent.putExtra("host",selectedServer.host)
            intent.putExtra("port",selectedServer.port.toString())
            intent.putExtra("passwd",selectedServer.password)
            startService(intent)
            // After the service is started, the flag and the button label both switch to the
            // connected state.
            connected = true
            connectState.text = disconnectLabel
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    /**
     * 创建activity实例的时候调用
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val drawerLayout = findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayoutMain)
        // 设置按钮点击事件
        val mLeftBtn = findViewById<ImageView>(R.id.top_view_left_iv)
        mLeftBtn.setOnClickListener(ActionClickListener(drawerLayout, 1))
        //初始化服务器列表
        val serverListContainer = findViewById<LinearLayout>(R.id.address_spinner)
        val server_list = settings.loadString(this,"server_list")
        // A null string and an empty string both take the else branch, because the safe call
        // yields null and null is not equal to true.
        if(server_list?.isNotEmpty()==true){
            // The saved value is a JSON array of ServerEntry objects; each element becomes one
            // spinner label and one servers entry at the same index.
            val serverArray = JsonParser.parseString(server_list).asJsonArray
            val gson = Gson()
            for (element in serverArray ) {
                val entry = gson.fromJson(element, ServerEntry::class.java)
                serverNames.add(entry.name+"--"+entry.address)
                servers.add(entry)

            }

            serverAddresses = serverNames.toTypedArray()
            Log.d("保存的服务器列表",server_list)
        }else{
            Toast.makeText(applicationContext, "服务器未添加！", Toast.LENGTH_LONG).show()
            // This dialog is shown instead of a list, and the spinner below still receives an
            // empty adapter.
            val builder = AlertDialog.Builder(this)
            builder.setMessage("您暂未添加服务器")
                .setPositiveButton("取消",  ExitOnClickListener.instance)
                .setNegativeButton("添加", OpenServerListener(this))
            builder.create()
            builder.show()
        }

        //设置左侧栏的列表适配器
        val arrayAdapter =ArrayAdapter(this,R.layout.listview_drawitem,menuItems)
        val listView = findViewById<ListView>(R.id.listview_1)
        listView.adapter = arrayAdapter
        listView.onItemClickListener = ListItemClickListener(listView,this)

        val serverListDroplist = ArrayAdapter(this,R.layout.item_select,serverAddresses)
        //设置弹出时候的布局和样式，也可以自定义
        serverListDroplist.setDropDownViewResource(R.layout.item_not_select)
        val spinner = findViewById<Spinner>(R.id.server_spinner)
        spinner.prompt = "服务器列表"
        spinner.adapter = serverListDroplist
        spinner.setSelection(defaultIndex)
        spinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{

            override fun onItemSelected(
                p0: AdapterView<*>?,
                p1: View?,
                p2: Int,
                p3: Long
            ) {
                // servers and serverNames are filled in the same order, so the spinner position
                // maps straight to servers. Switching servers while the tunnel is up stops it and
                // resets the button, so the user must reconnect to use the new entry.
                // The first call comes from the initial layout, not the user, and leaves the tunnel up.
                val switched = selectedServer in servers
                selectedServer = servers[p2]
                if(switched && isRunning()){
                    sendBroadcast(Intent("signal_stop_vpn"))
                    connectState.text = connectLabel
                    connected = false
                }

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }
        Log.i("test","onCreate  activity创建\n")
        Log.i("ostrich 状态",isRunning().toString())
        if(fileList()!=null){
            var files = fileList()
            for (file in files){
                print("----------"+file+"--------------\n")
            }
        }
        //geoip文件不存在就将底层复制到现在从设备
        if(File(this.filesDir.absolutePath+"/geo.mmdb").exists()){
            print("rules数据存在")
        }else{
            copyAssetToFiles("geo.mmdb")
            copyAssetToFiles("site.dat")
            printAssetCrc("geo.mmdb")
            printAssetCrc("site.dat")
            var files = fileList()
            print(files.size.toString()+"\n")
            for (file in files){
                print("----------"+file+"--------------\n")

                var dfmt =  "%.6f";
                // Dividing the byte count by 1048576 gives MiB; for example, 1572864 bytes prints
                // 1.500000.
                var s_size =String.format(dfmt, File(this.filesDir.absolutePath+"/"+file).length()/1048576.toDouble())
                print("file大小"+s_size+"M\n")

                var crc = CRC32()
                var buffer = FileInputStream(File(this.filesDir.absolutePath+"/"+file)).use { it.readBytes() }
                crc.update(buffer)
                var value = crc.value
                print(file+"crc value--"+value+"\n")
                print("------------------------\n")
                print("\n")
            }
        }

        //判断数据库是否更新
        print("数据库准备更新\n")

        // Age in whole hours from the file's modification time. For example, a file written 200
        // hours ago gives 200, which is not below 168 (one week), so both files are downloaded
        // again into filesDir. A copy just made from assets has a fresh time and skips the
        // download.
        val up_time = (File(this.filesDir.absolutePath+"/geo.mmdb").lastModified()/1000)
        val now_time = (System.currentTimeMillis()/1000)
        val hours = ((now_time-up_time)/3600)
        if(hours<24*7){
            println("不需要更新")
        }else{
            val addr  = this.filesDir.absolutePath
            downloader.download("https://cdn.jsdelivr.net/gh/Loyalsoldier/v2ray-rules-dat@release/geosite.dat",addr,"site.dat")
            val addr1  = this.filesDir.absolutePath
            downloader.download("https://cdn.jsdelivr.net/gh/alecthw/mmdb_china_ip_list@release/Country.mmdb",addr1,"geo.mmdb")
        }

        //保存connectState实例
        connectState = findViewById<Button>(R.id.connect)
        // The label and the flag start from the native running state, so reopening the activity
        // while the tunnel is running shows the disconnect label.
        connected = when(isRunning()) {
            true -> {
                connectState.text = disconnectLabel
                true
            }
            false -> {
                connectState.text = connectLabel
                false
            }
        }

        val connectListener = ActionClickListener(this, 2)

        findViewById<Button>(R.id.connect).setOnClickListener(connectListener)

    }

    /**
     * 将assets 的文件复制到FIlES
     */
     fun copyAssetToFiles(fileName:String){
        val inStream = assets.open(fileName)//获取assets目录下的文件
         var file = File(filesDir,fileName)//在filex下创建文件
         val outStream = file.outputStream()//相当于java中的文件输出流
        print(file.absolutePath)
         print("\n")
        print(file.canRead())
        print("\n")
        print(file.canWrite())
        print("\n")
        println("lastModified=${Date(file.lastModified())}")
        print(Unit)
        print("\n")
        outStream.use {
            it.write(inStream.use { input -> input.readBytes() })//读取输入流的所有字节
        }
    }
    /**
     * Prints the CRC32 of an asset's bytes, so it can be compared with the CRC printed for the
     * copied file.
     */
    fun printAssetCrc(fileName:String){
        val inStream = assets.open(fileName)
        var crc = CRC32()
        var buffer = inStream.use { it.readBytes() }
        crc.update(buffer)
        var value = crc.value
        print("assets-"+fileName+"---crc value--"+value+"\n")
    }
    /**
     * A nested class rather than an inner one, so it reaches the activity only through the
     * reference passed in.
     */
    class ListItemClickListener(private val listView: ListView,val activity: MainActivity):AdapterView.OnItemClickListener{
        override fun onItemClick(
            parent: AdapterView<*>,
            view: View,
            position: Int,
            id: Long
        ) {
            var item:String = listView.getItemAtPosition(position) as String
            // Position 0 opens AddServerActivity, 1 shows a toast with the tapped item's text, and
            // 2 shows a toast with a fixed version string; any other position does nothing.
            when(position){
                0 -> {
                    val i = Intent()
                    i.setClass(activity.applicationContext, AddServerActivity::class.java)

                    activity.startActivity(i)
                    println("点击添加服务器")
                }
                1 -> Toast.makeText(activity.applicationContext, "点击了"+item, Toast.LENGTH_LONG).show()
                2 -> Toast.makeText(activity.applicationContext, "当前版本release-2.1.0", Toast.LENGTH_LONG).show()
            }
        }


    }

}
