/*
 * Copies a collection's elements into arrays, taking the starting length from size but trusting
 * the iterator for how many elements really arrive. toArray always builds a fresh Any? array.
 * toTypedArray fills the caller's array when it is long enough, and otherwise reflectively creates
 * one with the same component type. Both grow the result by about half when the iterator yields
 * more than size promised, and both trim it when the iterator yields fewer.
 */
package app.util.collection

/**
 * One shared zero-length array is returned for every empty result, so empty collections allocate
 * nothing.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun Collection<*>.toArray(): Array<Any?> {
    when (size) {
        0 -> return EMPTY_ARRAY

        else -> {
            val iterator = iterator()
            // size can disagree with the iterator, so an iterator that is already exhausted yields
            // the empty array rather than a null-filled array of length size.
            if (!iterator.hasNext()) {
                return EMPTY_ARRAY
            }
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // grow by half, capped just below the maximum array size
                    var newSize = (i * 3 + 1) ushr 1
                    // This catches overflow of i * 3 + 1. For example, i = 1500000000 wraps to
                    // 205032705, shifts to 102516352 (not above i), and so switches to the fixed
                    // cap.
                    if (newSize <= i) {
                        if (i >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // Trims unused slots when the iterator ends early, so size 5 with 3 yielded
                    // elements returns a 3-element copy.
                    return result.copyOf(i)
                }
            }
        }
    }
}


@Suppress("UNCHECKED_CAST")
fun <T> Collection<T>.toTypedArray(array: Array<T?>): Array<T?> {
    when (size) {
        0 -> {
            // A null at index 0 tells the caller that no elements were copied into its array.
            if (array.isNotEmpty()) {
                array[0] = null
            }
            return array
        }

        else -> {
            val iterator = iterator()
            if (!iterator.hasNext()) {
                if (array.isNotEmpty()) {
                    array[0] = null
                }
                return array
            }
            // The caller's array is reused only when it can hold size elements. Otherwise a new
            // array of length size keeps the caller's runtime element type.
            var result = if (size <= array.size) {
                array
            } else {
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T?>
            }
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // grow by half, capped just below the maximum array size
                    var newSize = (i * 3 + 1) ushr 1
                    if (newSize <= i) {
                        if (i >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // When the caller's array was filled in place, it is returned at full length
                    // rather than trimmed.
                    if (result === array) {
                        // mark the end of the copied elements in the caller's array
                        array[i] = null
                        return array
                    }
                    return result.copyOf(i)
                }
            }
        }
    }
}
