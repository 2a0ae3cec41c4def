// Plain stand-in for the core library's evaluator group, which is not here.
package agi.foundation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates evaluators and shares them: asking twice for the evaluator of the same method on the
 * same object gives the same evaluator. Not safe for use from several threads at once.
 */
public class EvaluatorGroup {
    private final Map<List<Object>, Object> m_evaluators = new HashMap<>();

    /**
     * Gets the evaluator that a callback creates, creating it only on the first request for the
     * callback's target and method.
     *
     * @param callback Creates the evaluator and names the method that does so.
     * @param <T> The type of the evaluator.
     * @return The evaluator, shared by all requests for the same target and method.
     */
    @SuppressWarnings("unchecked")
    public <T> T createEvaluator(@Nonnull Callback0<T> callback) {
        List<Object> key = Arrays.asList(callback.m_target, callback.m_methodName,
                Arrays.asList(callback.m_parameterTypes));
        if (m_evaluators.containsKey(key)) {
            return (T) m_evaluators.get(key);
        }
        // Not computeIfAbsent: the callback may itself create evaluators in this group.
        T evaluator = callback.invoke(this);
        m_evaluators.put(key, evaluator);
        return evaluator;
    }

    /**
     * Creates an evaluator in a group. The target, method name and parameter types name the
     * method that the callback calls; the group shares evaluators by them.
     *
     * @param <T> The type of the evaluator.
     */
    public abstract static class Callback0<T> {
        private final Object m_target;
        private final String m_methodName;
        private final Class<?>[] m_parameterTypes;

        /**
         * Initializes the callback.
         *
         * @param target The object whose method creates the evaluator, or {@code null} for a
         *               static method.
         * @param methodName The name of that method.
         * @param parameterTypes The types of that method's parameters.
         */
        public Callback0(@Nullable Object target, @Nonnull String methodName, @Nonnull Class<?>[] parameterTypes) {
            m_target = target;
            m_methodName = methodName;
            m_parameterTypes = parameterTypes.clone();
        }

        /**
         * Creates the evaluator.
         *
         * @param group The group in which to create it.
         * @return The new evaluator.
         */
        public abstract T invoke(EvaluatorGroup group);
    }
}
