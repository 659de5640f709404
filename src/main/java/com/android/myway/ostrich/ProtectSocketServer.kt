package com.android.myway.ostrich

import android.net.LocalServerSocket
import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.util.Log
import java.io.IOException
import java.nio.ByteBuffer

class ProtectSocketServer(private val socketPath:String, private val service:NetService):()->Unit {
    override fun invoke() {
        val socket = LocalSocket()
        try {
            socket.bind(LocalSocketAddress(socketPath,LocalSocketAddress.Namespace.FILESYSTEM))

            val buffer = ByteBuffer.allocate(4)
            while (true){
                val localServerSocket = LocalServerSocket(socket.fileDescriptor)
                Log.d("protect进程","start")
                val clientSocket = localServerSocket.accept()
                try {
                    buffer.clear()
                    if(clientSocket.inputStream.read(buffer.array()) == 4) {
                        val fd:Int = buffer.int
                        Log.d("protect进程-fd",fd.toString())
                        val protected = service.protect(fd)
                        if(!protected){
                            Log.d("protect进程","protect failed")
                        }
                        buffer.clear()
                        buffer.putInt(if (protected) 0 else 1)
                    } else {
                        buffer.clear()
                        buffer.putInt(1)
                    }
                    clientSocket.outputStream.write(buffer.array())
                } catch (error: IOException){
                    Log.d("protect进程",error.toString())
                } finally {
                    clientSocket.close()
                }
            }
        } catch (error: IOException){
            Log.d("protect进程",error.toString())
            println(error.toString())
        } finally {
            socket.close()
        }

    }
}
