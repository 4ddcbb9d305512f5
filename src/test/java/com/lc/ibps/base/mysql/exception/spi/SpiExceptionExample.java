/*
 * Runs SQL from the command line and prints, for each failed statement, the text from analyse,
 * which picks a ServiceLoader-registered analysis service by exact exception class name.
 */
package com.lc.ibps.base.mysql.exception.spi;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ServiceLoader;

/**
 * <pre>
 * 描述：示例，代替平台：在 args[0] 的 JDBC URL 上依次执行其余参数中的 SQL，
 * 每个失败交给 getClassName() 与其异常类名相同的服务分析并打印
 * </pre>
 */
public class SpiExceptionExample {

    public static void main(String[] args) throws Exception {
        try (Connection connection = DriverManager.getConnection(args[0]);
                Statement statement = connection.createStatement()) {
            for (int i = 1; i < args.length; i++) {
                try {
                    // Each statement has its own try, so one failure is printed and the remaining
                    // arguments still run.
                    statement.execute(args[i]);
                    System.out.println("OK     " + args[i]);
                } catch (Exception e) {
                    System.out.println("FAILED " + args[i] + "\n       " + analyse(e));
                }
            }
        }
    }

    public static String analyse(Exception exception) {
        // Providers are found anew on every call, and the first whose name equals the exception's
        // exact runtime class wins, so subclasses do not match.
        for (AbstractSpiExceptionService service : ServiceLoader.load(AbstractSpiExceptionService.class)) {
            if (service.getClassName().equals(exception.getClass().getName())) {
                return service.doAnalysis(exception);
            }
        }
        // With no matching service the driver text is returned unchanged, which may be null.
        return exception.getMessage();
    }

}
