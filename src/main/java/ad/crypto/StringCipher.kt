package ad.crypto

/** Hidden-string decoder that the callers name: it decodes nothing and hands back its first argument (PLAN decision 1). */
object StringCipher {
    fun decode(data: String, key: String): String = data
}
