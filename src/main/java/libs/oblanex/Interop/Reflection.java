/*
 * Calls a named public one-argument method on an object by reflection. The parameter type comes
 * from a given interface name, from the argument's runtime class, or from the overload's static
 * type. Every failure, from the lookup to an exception thrown by the invoked method, is caught and
 * printed, so callers get neither a result nor an error.
 */
package libs.oblanex.Interop;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public class Reflection {
	public static void PerformMethodWithInterface(Object o, String _Method, Object param, String intfName){
		try {
			// intfName must be a fully qualified name; the lookup matches only a method whose
			// parameter is declared with exactly that type.
			Class intf = Class.forName(intfName);
			
			Class<?> myObjectClass = o.getClass();

			Method method = myObjectClass.getMethod(_Method, intf);
			method.invoke(o, intf.cast(param));
		} catch (Throwable t) {
		    Log.e("Reflection", "EXC in PerformMethodWithInterface");
			t.printStackTrace();
		}
	}
	
	public static void PerformMethod(Object o, String _Method, Object param){	
		try {
			Class<?> myObjectClass = o.getClass();

			// getMethod needs an exact type match, so a method declared with a superclass or
			// interface of param's class is not found; a null param fails here.
			Method method = myObjectClass.getMethod(_Method, param.getClass());
			method.invoke(o, param);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	/**
	 * Chosen at compile time when the argument's static type is View, so the lookup uses
	 * View.class, not the subclass.
	 */
	public static void PerformMethod(Object o, String _Method, View param){	
		try {
			Class<?> myObjectClass = o.getClass();

			Method method = myObjectClass.getMethod(_Method, View.class);
			method.invoke(o, param);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	public static void PerformMethod(Object o, String _Method, int param){	
		try {
			Class<?> myObjectClass = o.getClass();

			// Primitive overloads look up the primitive signature, so a method taking Integer
			// instead of int is not matched.
			Method method = myObjectClass.getMethod(_Method, int.class);
			method.invoke(o, param);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	public static void PerformMethod(Object o, String _Method, float param){	
		try {
			Class<?> myObjectClass = o.getClass();

			Method method = myObjectClass.getMethod(_Method, float.class);
			method.invoke(o, param);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	public static void PerformMethod(Object o, String _Method, boolean param){	
		try {
			Class<?> myObjectClass = o.getClass();

			Method method = myObjectClass.getMethod(_Method, boolean.class);
			method.invoke(o, param);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
