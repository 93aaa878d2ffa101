package unnamed

/** A mutable slot shared between a lambda and its creator (kotlin's Ref.ObjectRef). */
typealias ValueHolder = kotlin.jvm.internal.Ref.ObjectRef<Any?>

/** The slot's content, under the name the project's code reads and writes. */
var ValueHolder.value: Any?
    get() = element
    set(newValue) {
        // Writes the shared slot; the lambda and its creator both see the change.
        element = newValue
    }
