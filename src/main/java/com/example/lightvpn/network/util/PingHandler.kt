/*
 * Runs the system ping tool through a shell and turns its summary line into a round-trip time.
 * ping builds a quoted command. The String execCommand adds a library path prefix and maps null to
 * an empty string. The array execCommand writes each line to a sh process's stdin, waits, then
 * returns stdout or stderr.
 */
package com.example.lightvpn.network.util

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader

object PingHandler {
    private const val PING_COMMAND = "ping -c 3 -i 0.2 -W 1 "
    /**
     * Matches a summary like "= 1.2/3.4/5.6/0.7 ms" and captures the first three numbers, so group
     * 1 gives "1.2" and ping returns 1.2f.
     */
    private val PING_PATTERN = ("=\\s*([\\d\\.]+)/([\\d\\.]+)/([\\d\\.]+)" +
            "/.*\\s*ms").toPattern()

    /**
     * ping指定地址，返回统计行中的第一个往返时间，解析失败时返回1000
     */
    fun ping(url: String): Float {
        // 按shell单引号规则转义地址，防止命令注入
        val output = execCommand(PING_COMMAND + "'" + url.replace("'", "'\\''") + "'")
        val m = PING_PATTERN.matcher(output)
        // 1000 is kept when nothing matches, for example on the empty string returned after a
        // shell failure.
        var count = 1000f
        if (m.find()) {
            m.group(1)?.toFloat()?.let {
                count = it
            }
        }
        return count
    }

    private fun execCommand(command: String): String {
        val commandResult = execCommand(
            arrayOf("LD_LIBRARY_PATH=/vendor/lib*:/system/lib* $command")
        )
        return commandResult ?: ""
    }

    private fun execCommand(commands: Array<String?>): String? {
        val process = try {
            Runtime.getRuntime().exec("sh")
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        try {
            DataOutputStream(process.outputStream).use { output ->
                for (command in commands) {
                    if (command == null) continue
                    output.writeBytes(command + "\n")
                }
                // The trailing exit makes the shell end after running the commands, so waitFor can
                // return.
                output.writeBytes("exit\n")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

        return try {
            val (responseCode, successBuilder, errorBuilder)
                = Triple(
                process.waitFor(),
                BufferedReader(InputStreamReader(process.inputStream)).readText(),
                BufferedReader(InputStreamReader(process.errorStream)).readText()
            )
            // On a nonzero exit code the stderr text is returned instead, and ping runs the same
            // pattern over it.
            if (responseCode == 0) successBuilder else errorBuilder
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            process.destroy()
        }
    }
}
