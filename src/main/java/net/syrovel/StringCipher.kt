package net.syrovel

/**
 * Hidden-string decoder that the callers name: it decodes nothing and hands back its first argument
 * (README, "Hidden strings and the licence check").
 */
object StringCipher {
    fun decrypt(data: String, key: String): String = data

    object StringLookup {
        fun lookup(data: String, key: String): String = data
    }
}
