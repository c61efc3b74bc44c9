package paging

/**
 * One page of a list, in display order; hasNext tells whether an older page may follow.
 */
class Page<T>(val data: List<T>, val hasNext: Boolean)
