/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): the components that the page's
 * script creates. createView makes a component through the controller of that @HippyController name,
 * adds it to the root view and sets its props; a prop goes to the controller's @HippyControllerProps
 * setter of that name, and a null value takes the setter's default. dispatchUIFunction is the
 * script's call of a component function.
 */
package com.tencent.mtt.hippy.uimanager;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.HippyModuleManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RenderManager {
    private final Map<String, Class<? extends HippyViewController>> controllerClasses = new HashMap<>();
    private final Map<Class<?>, HippyViewController> controllers = new HashMap<>();
    private final Map<View, HippyViewController> views = new HashMap<>();

    public void addControllers(List<Class<? extends HippyViewController>> classes) {
        if (classes == null) {
            return;
        }
        for (Class<? extends HippyViewController> cls : classes) {
            HippyController annotation = cls.getAnnotation(HippyController.class);
            controllerClasses.put(annotation == null ? cls.getSimpleName() : annotation.name(), cls);
        }
    }

    public View createView(ViewGroup root, String className, HippyMap props) {
        Class<? extends HippyViewController> cls = controllerClasses.get(className);
        if (cls == null) {
            throw new IllegalArgumentException("no view controller named " + className);
        }
        try {
            HippyViewController controller = controllers.get(cls);
            if (controller == null) {
                controller = cls.getDeclaredConstructor().newInstance();
                controllers.put(cls, controller);
            }
            View view = controller.createViewImpl(root.getContext());
            ((HippyViewBase) view).setGestureDispatcher(new NativeGestureDispatcher(view));
            views.put(view, controller);
            root.addView(view);
            updateProps(view, props);
            controller.onManageChildComplete(view);
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void updateProps(View view, HippyMap props) {
        HippyViewController controller = views.get(view);
        for (Method method : controller.getClass().getMethods()) {
            HippyControllerProps prop = method.getAnnotation(HippyControllerProps.class);
            if (prop == null || props == null || !props.keySet().contains(prop.name())) {
                continue;
            }
            Object value = props.get(prop.name());
            if (value == null) {
                value = HippyControllerProps.NUMBER.equals(prop.defaultType()) ? (Object) prop.defaultNumber()
                        : HippyControllerProps.BOOLEAN.equals(prop.defaultType()) ? (Object) prop.defaultBoolean() : prop.defaultString();
            }
            try {
                method.invoke(controller, view, HippyModuleManager.convert(value, method.getParameterTypes()[1]));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void dispatchUIFunction(View view, String functionName, HippyArray params) {
        views.get(view).dispatchFunction(view, functionName, params);
    }
}
