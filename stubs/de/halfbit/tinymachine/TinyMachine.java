// Stand-in for TinyMachine (de.halfbit:tinymachine, not served): a state machine that calls the handler's @StateHandler methods for the current state (or STATE_ANY); events and transitions asked for inside a handler run after it returns.
package de.halfbit.tinymachine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class TinyMachine {

    private final Object handler;
    private final LinkedList<Object> tasks = new LinkedList<>();
    private int currentState;
    private boolean processing;

    public TinyMachine(Object handler, int initialState) {
        this.handler = handler;
        this.currentState = initialState;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void fireEvent(Object event) {
        tasks.add(new Object[]{event});
        process();
    }

    public void transitionTo(int state) {
        tasks.add(state);
        process();
    }

    private void process() {
        if (processing) {
            return;
        }
        processing = true;
        try {
            while (!tasks.isEmpty()) {
                Object task = tasks.removeFirst();
                if (task instanceof Integer) {
                    int state = (Integer) task;
                    if (state != currentState) {
                        dispatch(StateHandler.Type.OnExit, null);
                        currentState = state;
                        dispatch(StateHandler.Type.OnEntry, null);
                    }
                } else {
                    dispatch(StateHandler.Type.OnEvent, ((Object[]) task)[0]);
                }
            }
        } finally {
            processing = false;
        }
    }

    private void dispatch(StateHandler.Type type, Object event) {
        for (Method method : handler.getClass().getMethods()) {
            StateHandler ann = method.getAnnotation(StateHandler.class);
            if (ann == null || ann.type() != type
                    || (ann.state() != currentState && ann.state() != StateHandler.STATE_ANY)) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            Object[] args;
            if (type == StateHandler.Type.OnEvent) {
                if (params.length == 0 || !params[0].isInstance(event)) {
                    continue;
                }
                args = params.length == 1 ? new Object[]{event} : new Object[]{event, this};
            } else {
                args = params.length == 0 ? new Object[0] : new Object[]{this};
            }
            try {
                method.invoke(handler, args);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
