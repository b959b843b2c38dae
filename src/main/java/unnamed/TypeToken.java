/*
 * Captures a generic type at run time, with its raw class, using Gson's internal type utilities. A
 * subclass written as new TypeToken<List<String>>(){} reads List<String> from its generic
 * superclass and gets List as its raw type. The package constructor and the of methods wrap a
 * given Type instead. Both paths canonicalize the type, and equality compares types structurally,
 * with the hash cached from the type.
 */
package unnamed;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@SuppressWarnings("unchecked")
public class TypeToken<T>
{
    final Class<? super T> rawType;
    final Type type;
    final int hash;

    protected TypeToken()
    {
        this.type = getSuperclassTypeArgument(this.getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        this.hash = type.hashCode();
    }

    TypeToken(Type type)
    {
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    static Type getSuperclassTypeArgument(Class<?> subclass)
    {
        Type superclass = subclass.getGenericSuperclass();
        // A subclass that extends TypeToken with no type argument has a plain Class superclass, so
        // there is no argument to capture.
        if (superclass instanceof Class) throw new RuntimeException("Missing type parameter.");
        return $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType()
    {
        return this.rawType;
    }

    public final Type getType()
    {
        return this.type;
    }

    @Override
    public final int hashCode()
    {
        return this.hash;
    }

    @Override
    public final boolean equals(Object o)
    {
        return o instanceof TypeToken
               && $Gson$Types.equals(this.type, ((TypeToken<?>) o).type);
    }

    @Override
    public final String toString()
    {
        return $Gson$Types.typeToString(this.type);
    }

    public static TypeToken<?> of(Type type)
    {
        return new TypeToken<Object>(type);
    }

    public static <T> TypeToken<T> of(Class<T> type)
    {
        return new TypeToken<T>(type);
    }
}
