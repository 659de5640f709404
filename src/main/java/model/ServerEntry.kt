package model

/** One server of the saved list; Gson fills it from the backend's reply. */
class ServerEntry {
    var name: String? = null
    var address: String? = null
    var ip: String? = null
    var host: String? = null
    var port: Int = 0
    var password: String? = null
}
