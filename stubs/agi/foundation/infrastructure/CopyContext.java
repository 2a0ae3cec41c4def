// Stand-in for the core library's copy context, which is not here: a working replacement.
package agi.foundation.infrastructure;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Controls a copy of an object graph: objects that have been copied are mapped to their
 * copies, so that references to them can be pointed at the copies.
 */
public class CopyContext {
    private final Map<Object, Object> m_mappings = new IdentityHashMap<>();

    /**
     * Records that an object has been copied.
     *
     * @param existingObject The original.
     * @param newObject Its copy.
     */
    public void addObjectMapping(Object existingObject, Object newObject) {
        m_mappings.put(existingObject, newObject);
    }

    /**
     * Gets the object that a reference should point at in the copy.
     *
     * @param objectToReference The object referenced in the original.
     * @param <T> The type of the reference.
     * @return Its copy when one is mapped, else the same object.
     */
    @SuppressWarnings("unchecked")
    public <T> T updateReference(T objectToReference) {
        return m_mappings.containsKey(objectToReference) ? (T) m_mappings.get(objectToReference) : objectToReference;
    }
}
