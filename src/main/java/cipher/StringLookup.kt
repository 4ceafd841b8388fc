package cipher

/**
 * Hidden-string decoder that the callers name: it decodes nothing and hands back its first argument
 * (README, "Hidden strings and the licence check").
 */
object StringLookup {
    fun decode(data: String, key: String): String = data
    fun decrypt(data: String, key: String): String = data
}
