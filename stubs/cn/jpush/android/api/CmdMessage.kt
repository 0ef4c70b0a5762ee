// Stand-in for JPush's CmdMessage (not served): the result of a command the push service ran
// (e.g. cmd 2005 carries the registration id in msg).
package cn.jpush.android.api

class CmdMessage(@JvmField val cmd: Int, @JvmField val msg: String)
