// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: the working bus behind IEventBus (a target registers once).
package net.minecraftforge.eventbus;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Entry(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call, long order) {}

    private final List<Entry> listeners = new ArrayList<>();
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());
    private long order;

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = isClass ? null : c.getSuperclass()) {
            // Using getDeclaredMethods with setAccessible lets private methods subscribe too,
            // whereas Forge's bus considers only public methods.
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
                // Forge's bus throws IllegalArgumentException for a @SubscribeEvent method that
                // does not take exactly one Event parameter, but this stub skips such a method
                // silently, as it does one whose static-ness does not match the target.
                if (s == null || Modifier.isStatic(m.getModifiers()) != isClass || m.getParameterCount() != 1) continue;
                if (!Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                m.setAccessible(true);
                Object self = isClass ? null : target;
                add(target, m.getParameterTypes()[0], s.priority(), s.receiveCanceled(), e -> invoke(m, self, e));
            }
        }
    }

    private static void invoke(Method m, Object self, Event e) {
        try {
            m.invoke(self, e);
        } catch (java.lang.reflect.InvocationTargetException ex) {
            Throwable t = ex.getCause();
            if (t instanceof RuntimeException r) throw r;
            if (t instanceof Error err) throw err;
            throw new RuntimeException(t);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Listener<T> listener) {
        add(listener, typeOf(listener), EventPriority.NORMAL, false, e -> listener.accept((T) e));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(consumer, eventType, priority, receiveCancelled, e -> consumer.accept((T) e));
    }

    @Override
    public synchronized void unregister(Object target) {
        registered.remove(target);
        listeners.removeIf(l -> l.owner == target);
    }

    private synchronized void add(Object owner, Class<?> type, EventPriority p, boolean receiveCanceled, Consumer<Event> call) {
        listeners.add(new Entry(owner, type, p, receiveCanceled, call, order++));
        listeners.sort((a, b) -> a.priority != b.priority ? a.priority.compareTo(b.priority) : Long.compare(a.order, b.order));
    }

    /** Reads the event type of a serializable lambda or method reference. */
    private static Class<?> typeOf(Object lambda) {
        try {
            Method w = lambda.getClass().getDeclaredMethod("writeReplace");
            w.setAccessible(true);
            SerializedLambda sl = (SerializedLambda) w.invoke(lambda);
            String desc = sl.getInstantiatedMethodType();
            String name = desc.substring(desc.indexOf("(L") + 2, desc.indexOf(';')).replace('/', '.');
            return Class.forName(name, false, lambda.getClass().getClassLoader());
        } catch (ReflectiveOperationException | RuntimeException ex) {
            throw new IllegalArgumentException("cannot read the event type of listener " + lambda, ex);
        }
    }

    @Override
    public boolean post(Event event) {
        List<Entry> copy;
        synchronized (this) { copy = new ArrayList<>(listeners); }
        for (Entry l : copy) {
            if (!l.type.isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            l.call.accept(event);
        }
        return event.isCanceled();
    }
}
