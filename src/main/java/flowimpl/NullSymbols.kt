/*
 * Holds one object, NULL, whose identity stands for null and which prints as NULL.
 */
package flowimpl

object NullSymbols {
    // Stands for null where a holder can't store it.
    val NULL: Any = object {
        override fun toString(): String = "NULL"
    }
}
