package stringcipher

/**
 * Hidden-string decoder that the callers name: it decodes nothing and hands back its first argument
 * (README, "Hidden strings and the licence check").
 */
object StringLookup {
    @JvmStatic
    fun lookup(data: String, key: String): String = data
}
