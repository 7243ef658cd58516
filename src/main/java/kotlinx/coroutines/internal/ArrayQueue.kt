package kotlinx.coroutines.internal

/**
 * First-in first-out queue that is not thread-safe. The project's own class: kotlinx-coroutines is not a
 * dependency.
 */
open class ArrayQueue<T : Any> {
    private val items = ArrayDeque<T>()

    fun addLast(element: T) = items.addLast(element)

    /**
     * Gives null on an empty queue instead of throwing.
     */
    fun removeFirstOrNull(): T? = items.removeFirstOrNull()
}
