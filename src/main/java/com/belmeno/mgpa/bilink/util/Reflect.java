/*
 * Wraps a class or object so that methods can be called on it by name through Java reflection. A
 * call first looks for an exact signature built from the runtime classes of the arguments. It then
 * falls back to a looser match that boxes primitives and lets null match any parameter. Each
 * invocation wraps its result in a new Reflect, or the receiver itself for void methods, so calls
 * can be chained. Reflection failures surface as the unchecked ReflectException.
 */
package com.belmeno.mgpa.bilink.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class Reflect {

  /**
   * Unchecked wrapper, so callers need not declare the many checked reflection exceptions.
   */
  public static class ReflectException extends RuntimeException {

    private static final long serialVersionUID = -6213149635297151442L;

    public ReflectException(String message) {
      super(message);
    }

    public ReflectException(String message, Throwable cause) {
      super(message, cause);
    }

    public ReflectException() {
    }

    public ReflectException(Throwable cause) {
      super(cause);
    }
  }

  // Marker type standing in for the class of a null argument
  private static abstract class NullType {
  }

  private final Object object;

  private final Class targetClass;

  /**
   * For class-based wrappers the Class object itself becomes the receiver, which suits static
   * methods, where invoke ignores the receiver.
   */
  private Reflect(Class type) {
    this(type, type);
  }

  private Reflect(Class type, Object object) {
    this.targetClass = type;
    this.object = object;
  }

  public static Reflect forClass(Class type) {
    return new Reflect(type);
  }

  /**
   * Any failure, including ClassNotFoundException, is rethrown as ReflectException with the cause
   * kept.
   */
  private static Class forName(String name) {
    try {
      return Class.forName(name);
    } catch (Exception e) {
      throw new ReflectException(e);
    }
  }

  public static Reflect forObject(Object object) {
    // A null object is wrapped with Object.class as its type, so lookups run against Object's
    // methods.
    return new Reflect(object == null ? Object.class : object.getClass(), object);
  }

  /**
   * A public member of a public class is returned untouched. Anything else has setAccessible(true)
   * applied, so private or package-level members become invocable.
   */
  public static AccessibleObject makeAccessible(AccessibleObject object) {
    if (object == null) return null;
    if (object instanceof Member) {
      Member member = (Member) object;
      if (Modifier.isPublic(member.getModifiers()) && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {
        return object;
      }
    }

    if (!object.isAccessible()) {
      object.setAccessible(true);
    }
    return object;
  }

  /**
   * Maps each primitive class, including void, to its wrapper class. Non-primitive classes pass
   * through unchanged, so wrapPrimitive(String.class) returns String.class.
   */
  public static Class wrapPrimitive(Class primitiveType) {
    if (primitiveType == null) {
      return null;
    }

    if (primitiveType.isPrimitive()) {
      if (boolean.class == primitiveType) {
        return Boolean.class;
      } else if (int.class == primitiveType) {
        return Integer.class;
      } else if (long.class == primitiveType) {
        return Long.class;
      } else if (short.class == primitiveType) {
        return Short.class;
      } else if (byte.class == primitiveType) {
        return Byte.class;
      } else if (double.class == primitiveType) {
        return Double.class;
      } else if (float.class == primitiveType) {
        return Float.class;
      } else if (char.class == primitiveType) {
        return Character.class;
      } else if (void.class == primitiveType) {
        return Void.class;
      }
    }
    return primitiveType;
  }

  public static Reflect on(String name) {
    return forClass(forName(name));
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Reflect) {
      // Equality and hash code delegate to the wrapped object, so two wrappers of equal objects
      // compare equal.
      return object.equals(((Reflect) obj).get());
    }
    return false;
  }

  public Object get() {
    return object;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  // Exact signature lookup: public methods first, then declared methods up the class hierarchy
  private Method lookupMethod(String name, Class[] types) throws NoSuchMethodException {
      Class type = getType();
      try {
          // getMethod finds public methods, including inherited ones. getDeclaredMethod in the
          // loop then reaches non-public ones, class by class toward Object.
          return type.getMethod(name, types);
      } catch (NoSuchMethodException e) {
          do {
              try {
                  return type.getDeclaredMethod(name, types);
              } catch (NoSuchMethodException ex) {
                  type = type.getSuperclass();
              }
          } while (type != null);
          throw new NoSuchMethodException();
      }
  }

  // Loose lookup: any method whose parameter types accept the given argument types
  private Method findMethod(String name, Class[] types) throws NoSuchMethodException {
      Class type = getType();
      // Public methods are tried before declared ones. Among several compatible overloads, the
      // first one reflection reports wins.
      for (Method m : type.getMethods()) {
          if (this.matches(m, name, types)) {
              return m;
          }
      }
      do {
        for (Method m : type.getDeclaredMethods()) {
            if (this.matches(m, name, types)) {
                return m;
            }
        }
          type = type.getSuperclass();
      } while (type != null);
      throw new NoSuchMethodException("No similar method " + name + " with params "
              + Arrays.toString(types) + " could be found on type " + getType() + ".");
  }

  private boolean matches(Method m, String name, Class[] types) {
      return m.getName().equals(name) && isCompatible(m.getParameterTypes(), types);
  }

  private boolean isCompatible(Class[] paramTypes, Class[] types) {
      if (paramTypes.length == types.length) {
          for (int i = 0; i < types.length; i++) {
              // Both sides are boxed before comparing, so an Integer argument matches an int
              // parameter. A NullType argument matches any parameter.
              if (types[i] != NullType.class && !wrapPrimitive(paramTypes[i]).isAssignableFrom(wrapPrimitive(types[i]))) {
                  return false;
              }
          }
          return true;
      }
      return false;
  }

  public Reflect call(String name) {
      // Passes an empty array so that typesOf sees zero arguments.
      return call(name, new Object[0]);
  }

  public Reflect call(String name, Object... args) {
      // For call("setX", 5) the types are [Integer]. If only setX(int) exists, the exact lookup
      // fails and findMethod matches it after boxing.
      Class[] types = typesOf(args);
      try {
          return invokeMethod(lookupMethod(name, types), object, args);
      } catch (NoSuchMethodException e) {
          try {
              return invokeMethod(findMethod(name, types), object, args);
          } catch (NoSuchMethodException e1) {
              throw new ReflectException(e1);
          }
      }
  }

  private static Reflect invokeMethod(Method method, Object object, Object... args) {
    try {
      makeAccessible(method);
      if (method.getReturnType() == void.class) {
        method.invoke(object, args);
        // A void method returns the wrapped receiver so further calls can be chained on it.
        return forObject(object);
      }

      return forObject(method.invoke(object, args));
    } catch (Exception e) {
      // Every failure is rethrown as ReflectException with the cause kept, including an exception
      // thrown inside the target method.
      throw new ReflectException(e);
    }
  }

  public Class getType() {
    return targetClass;
  }

  private static Class[] typesOf(Object... values) {
    // A null varargs array, as from call(name, (Object[]) null), is treated as no arguments.
    if (values == null) return new Class[0];

    Class[] result = new Class[values.length];

    for (int i = 0; i < values.length; i++) {
      Object value = values[i];
      // Null arguments get the NullType marker, since they have no runtime class to look up.
      result[i] = value == null ? NullType.class : value.getClass();
    }

    return result;
  }

  @Override
  public String toString() {
    return String.valueOf(object);
  }
}
