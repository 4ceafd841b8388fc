/*
 * Converts between six looked-up type names and codes 1–6. fromCode falls back to typeKey1 for any
 * other code, while toCode returns 0 for null or unknown names, so toCode(fromCode(9)) gives 1,
 * not 9.
 */
package ad.callback

/** 统一维护统计类型/事件码的互转 */
internal object StringCodes {
    private val typeKey4 = StringCipher.StringLookup.lookup("", "")
    private val typeKey2 = StringCipher.StringLookup.lookup("", "")
    private val typeKey3 = StringCipher.StringLookup.lookup("", "")

    init {
        StringCipher.StringLookup.lookup("", "")
    }

    private val typeKey1 = StringCipher.StringLookup.lookup("", "")
    private val typeKey5 = StringCipher.StringLookup.lookup("", "")
    private val typeKey6 = StringCipher.StringLookup.lookup("", "")
    fun fromCode(code: Int): String = when (code) {
        1 -> typeKey1
        2 -> typeKey2
        3 -> typeKey3
        4 -> typeKey4
        5 -> typeKey5
        6 -> typeKey6
        else -> typeKey1
    }

    @JvmStatic
    fun toCode(name: String?): Int = when (name) {
        typeKey1 -> 1
        typeKey2 -> 2
        typeKey3 -> 3
        typeKey4 -> 4
        typeKey5 -> 5
        typeKey6 -> 6
        else -> 0
    }
}
