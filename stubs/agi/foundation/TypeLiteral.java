// Stand-in for the core library's type token, which is not here.
package agi.foundation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a type argument at run time. Create it as an anonymous subclass, such as
 * {@code new TypeLiteral<IService>(){}}.
 *
 * @param <T> The captured type.
 */
public abstract class TypeLiteral<T> {
    private final Class<?> m_rawType;

    /**
     * Reads the type argument from the anonymous subclass's declaration.
     */
    protected TypeLiteral() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        m_rawType = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    }

    /**
     * Gets the class of the captured type.
     */
    public Class<?> getRawType() {
        return m_rawType;
    }
}
