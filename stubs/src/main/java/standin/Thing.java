// Stand-in host: every API object that is an interface (entity, block, world, item meta ...) is a dynamic proxy
// over a Thing. A call runs the Thing's own public method of the same signature when it has one, an interface's
// default method next, and otherwise reads or writes a property: setX(v) stores X, setX(k, v) stores X under k,
// getX()/isX()/hasX() read them back (zero, false, null or empty when never set).
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Thing implements InvocationHandler {
    private static final Map<String, Optional<Method>> OWN = new ConcurrentHashMap<>();

    protected Object self;
    protected final Map<String, Object> props = new HashMap<>();

    /** Makes the proxy that this Thing answers for. */
    @SuppressWarnings("unchecked")
    public <T> T proxy(Class<?>... interfaces) {
        self = Proxy.newProxyInstance(Thing.class.getClassLoader(), interfaces, this);
        return (T) self;
    }

    /** The Thing behind a proxy made by {@link #proxy}. */
    @SuppressWarnings("unchecked")
    public static <T extends Thing> T of(Object proxy) {
        return (T) Proxy.getInvocationHandler(proxy);
    }

    public void put(String key, Object value) { props.put(key, value); }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return switch (name) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                default -> toString();
            };
        }
        Method own = OWN.computeIfAbsent(getClass().getName() + "#" + name + List.of(method.getParameterTypes()), k -> find(method)).orElse(null);
        try {
            if (own != null) {
                return own.invoke(this, args);
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return property(name, method.getReturnType(), args == null ? new Object[0] : args);
    }

    private Optional<Method> find(Method method) {
        try {
            Method m = getClass().getMethod(method.getName(), method.getParameterTypes());
            Class<?> owner = m.getDeclaringClass();
            return owner == Thing.class || owner == Object.class ? Optional.empty() : Optional.of(m);
        } catch (NoSuchMethodException e) {
            return Optional.empty();
        }
    }

    @SuppressWarnings("unchecked")
    private Object property(String name, Class<?> type, Object[] args) {
        if (name.startsWith("set") && args.length == 1) {
            props.put(name.substring(3), args[0]);
            return type == boolean.class ? Boolean.TRUE : null;
        }
        if (name.startsWith("set") && args.length == 2) {
            ((Map<Object, Object>) props.computeIfAbsent(name.substring(3), k -> new HashMap<>())).put(args[0], args[1]);
            return null;
        }
        String key = name.startsWith("get") || name.startsWith("has") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
        Object value = null;
        if (key != null && args.length == 0) {
            value = props.get(key);
        } else if (key != null && args.length == 1 && props.get(key) instanceof Map<?, ?> keyed) {
            value = keyed.get(args[0]);
        }
        if (type == boolean.class && value != null && !(value instanceof Boolean)) {
            return true;
        }
        return value != null ? value : zero(type);
    }

    /** The value of a property that was never set. */
    static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == double.class) return 0.0;
        if (type == float.class) return 0f;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        if (type.isArray()) return Array.newInstance(type.getComponentType(), 0);
        if (type == List.class || type == Collection.class) return new ArrayList<>();
        if (type == Set.class) return new HashSet<>();
        if (type == Map.class) return new HashMap<>();
        return null;
    }
}
