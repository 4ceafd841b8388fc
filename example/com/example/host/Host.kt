package com.example.host

/** Prints each call the host makes and what the SDK answers: a value, or what it threw. */
object Host {
    fun call(name: String, block: () -> Any?) {
        val answer = try {
            "returned ${block().let { if (it == Unit) "" else it }}"
        } catch (e: Throwable) {
            "threw $e"
        }
        println("$name: $answer")
    }
}
