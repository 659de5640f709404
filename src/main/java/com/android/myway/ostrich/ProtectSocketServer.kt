package com.android.myway.ostrich

import android.net.LocalServerSocket
import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.util.Log
import java.io.IOException
import java.nio.ByteBuffer

class ProtectSocketServer(private val socketPath:String, private val service:NetService):()->Unit {
    override fun invoke() {
        try {
            val socket = LocalSocket()
            socket.bind(LocalSocketAddress(socketPath,LocalSocketAddress.Namespace.FILESYSTEM))

            val buffer = ByteBuffer.allocate(4)
            while (true){
                val localServerSocket = LocalServerSocket(socket.fileDescriptor)
                Log.d("protect进程","start")
                val clientSocket = localServerSocket.accept()
                buffer.clear()
                if(clientSocket.inputStream.read(buffer.array()) == 4) {
                    val fd:Int = buffer.int
                    Log.d("protect进程-fd",fd.toString())
                    if(!service.protect(fd)){
                        Log.d("protect进程","protect failed")
                    }
                    buffer.clear()
                    buffer.putInt(0)
                } else {
                    buffer.clear()
                    buffer.putInt(1)
                }
                clientSocket.outputStream.write(buffer.array())
            }
        } catch (error: IOException){
            Log.d("protect进程",error.toString())
            println(error.toString())
        }

    }
}
