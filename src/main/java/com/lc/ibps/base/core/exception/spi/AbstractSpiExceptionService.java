package com.lc.ibps.base.core.exception.spi;

/**
 * <pre>
 * 描述：异常分析服务，由 java.util.ServiceLoader 加载；
 * 每个实现在 getClassName() 中给出它分析的异常类名
 * </pre>
 */
public abstract class AbstractSpiExceptionService {

    /**
     * Matched by exact equality against the failing exception's class name.
     */
    public abstract String getClassName();

    public abstract String doAnalysis(Exception exception);

    public abstract String doAnalysis(Throwable throwable);

}
