/*
 * Stand-in for the vendor's AOP SDK (com.ximalaya.aspect, not served): the around advice woven into
 * the view bindings' LayoutInflater.inflate calls. It lets the inflate run and returns its view.
 */
package com.ximalaya.aspect;

import org.aspectj.lang.ProceedingJoinPoint;

public class AspectAdviceRunner {
    private static final AspectAdviceRunner INSTANCE = new AspectAdviceRunner();

    public static AspectAdviceRunner getInstance() {
        return INSTANCE;
    }

    public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }
}
