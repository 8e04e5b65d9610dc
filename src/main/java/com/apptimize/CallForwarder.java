package com.apptimize;

public class CallForwarder {

  /* Forwards a call to the hook manager:
   * arg 1: the object that is being bound to
   * arg 2: the number of the hooked method (see HookedMethods)
   * arg 3-10: the arguments (the rest might be null)
   * returns the method return value
   */
  
public static Object invoke(Object bound,long methodNumber,Object a,Object b,Object c,Object d,Object e,Object f,Object h,Object i) { return MethodHookManager.invokeHooked( bound, HookedMethods.byNumber(methodNumber), a,b,c,d,e,f,h,i ); }
  
  
}
