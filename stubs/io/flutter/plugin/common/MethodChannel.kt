/* Stand-in for Flutter's method channels and their messenger: no Dart runs here. The messenger
 * hands a call made in Dart's place to the handler set on that channel's name, and keeps each
 * call that Kotlin makes on Dart in toDart. */
package io.flutter.plugin.common

data class MethodCall(val method: String, val arguments: Any?)

class BinaryMessenger {

    /** Dart's side of one call: the answer that Kotlin gives it. */
    class Answer : MethodChannel.Result {
        var value: Any? = null
        override fun success(result: Any?) { value = result }
        override fun notImplemented() { value = "notImplemented" }
    }

    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()
    val toDart = mutableListOf<MethodCall>()

    fun fromDart(channel: String, method: String) =
        Answer().also { handlers.getValue(channel)!!.onMethodCall(MethodCall(method, null), it) }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.toDart += MethodCall(method, arguments)
    }
}
