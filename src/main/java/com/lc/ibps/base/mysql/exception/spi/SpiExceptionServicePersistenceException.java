/*
 * Builds a message string for users from a MyBatis PersistenceException by searching its cause
 * chain. It recognizes two nested cases. First, an IllegalArgumentException saying a mapped
 * statement id is missing becomes a localized "missing" text plus the id. Second, an
 * InvocationTargetException wrapping a MySQL no-such-table syntax error becomes a localized
 * sentence with the quoted table name. When neither produces text, the last known error message is
 * used. Both overloads are identical.
 */
package com.lc.ibps.base.mysql.exception.spi;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.mysql.jdbc.MysqlErrorNumbers;
import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import java.lang.reflect.InvocationTargetException;

import org.apache.ibatis.exceptions.PersistenceException;

/**
 * <pre>
 * 描述：异常处理
 * </pre>
 */
public class SpiExceptionServicePersistenceException extends AbstractSpiExceptionService {

    public String getClassName() {
        return PersistenceException.class.getName();
    }

    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        PersistenceException cause = (PersistenceException) exception;

        // Walks down from the direct cause, not the exception itself, stopping at the first
        // InvocationTargetException, or ending at null.
        Throwable mysqlseeCause = cause.getCause();
        while (mysqlseeCause != null && !(mysqlseeCause instanceof InvocationTargetException)) {
            mysqlseeCause = mysqlseeCause.getCause();
        }
        // Walks the chain a second time, separately, for the first IllegalArgumentException.
        Throwable iaeCause = cause.getCause();
        while (iaeCause != null && !(iaeCause instanceof IllegalArgumentException)) {
            iaeCause = iaeCause.getCause();
        }

        // Default fallback text. Only the branches below that read a more specific message replace
        // it.
        String error = cause.getMessage();
        // mybatis的自定义错误
        if (iaeCause != null && iaeCause instanceof IllegalArgumentException) {
            // This branch is tested first, so if both causes exist the IllegalArgumentException
            // wins and the table check is skipped.
            error = iaeCause.getMessage();

            String mapped = "Mapped Statements collection does not contain value for";
            // If the phrase is absent, message stays empty and the check below falls back to this
            // IllegalArgumentException's message.
            if (error != null && error.contains(mapped)) {
                // Mapped Statements collection does not contain value for <statement id>
                int idx = error.lastIndexOf(mapped);
                // Skips the phrase and the one separator after it. For "Mapped Statements
                // collection does not contain value for a.b.Dao.get" the statement is
                // "a.b.Dao.get".
                String statement = error.substring(idx + mapped.length() + 1);

                message.append(I18nUtil.getMessage("exception.lack")).append(statement);
            }

        } else if (mysqlseeCause != null && mysqlseeCause instanceof InvocationTargetException) {
            // Unwraps the exception that the reflective call threw.
            InvocationTargetException itEx = (InvocationTargetException) mysqlseeCause;
            Throwable te = itEx.getTargetException();
            // Any other target type, or another error code, leaves message empty, so the
            // PersistenceException's own message is returned.
            if (te instanceof MySQLSyntaxErrorException) {
                MySQLSyntaxErrorException mysqlsee = (MySQLSyntaxErrorException) te;
                int code = mysqlsee.getErrorCode();
                // 表不存在
                if (MysqlErrorNumbers.ER_NO_SUCH_TABLE == code) {
                    // 返回表名
                    // Table 'schema.table_name' doesn't exist
                    // BadSqlGrammarException
                    error = mysqlsee.getMessage();
                    // Same pattern as in the syntax-error handler: "Table 'schema.table_name'
                    // doesn't exist" gives "'schema.table_name'", quotes included.
                    String tableName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_\\.]*'", error, 0);
                    message.append(I18nUtil.getMessage("database.table")).append(tableName).append(I18nUtil.getMessage("exception.exist"));
                }
            }
        } else {
            // With neither nested cause found, the outer exception's message is used directly. A
            // null message appends "null", so the fallback below does not run.
            message.append(exception.getMessage());
        }
        // Fills in error whenever a branch matched its cause but produced no text.
        if (message.length() == 0) {
            message.append(error);
        }

        return message.toString();
    }

    public String doAnalysis(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        // Same analysis as the Exception overload, chosen when the caller's static type is
        // Throwable.
        PersistenceException cause = (PersistenceException) throwable;

        Throwable mysqlseeCause = cause.getCause();
        while (mysqlseeCause != null && !(mysqlseeCause instanceof InvocationTargetException)) {
            mysqlseeCause = mysqlseeCause.getCause();
        }
        Throwable iaeCause = cause.getCause();
        while (iaeCause != null && !(iaeCause instanceof IllegalArgumentException)) {
            iaeCause = iaeCause.getCause();
        }

        String error = cause.getMessage();
        // mybatis的自定义错误
        if (iaeCause != null && iaeCause instanceof IllegalArgumentException) {
            error = iaeCause.getMessage();

            String mapped = "Mapped Statements collection does not contain value for";
            if (error != null && error.contains(mapped)) {
                // Mapped Statements collection does not contain value for <statement id>
                int idx = error.lastIndexOf(mapped);
                String statement = error.substring(idx + mapped.length() + 1);

                message.append(I18nUtil.getMessage("exception.lack")).append(statement);
            }

        } else if (mysqlseeCause != null && mysqlseeCause instanceof InvocationTargetException) {
            InvocationTargetException itEx = (InvocationTargetException) mysqlseeCause;
            Throwable te = itEx.getTargetException();
            if (te instanceof MySQLSyntaxErrorException) {
                MySQLSyntaxErrorException mysqlsee = (MySQLSyntaxErrorException) te;
                int code = mysqlsee.getErrorCode();
                // 表不存在
                if (MysqlErrorNumbers.ER_NO_SUCH_TABLE == code) {
                    // 返回表名
                    // Table 'schema.table_name' doesn't exist
                    // BadSqlGrammarException
                    error = mysqlsee.getMessage();
                    String tableName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_\\.]*'", error, 0);
                    message.append(I18nUtil.getMessage("database.table")).append(tableName).append(I18nUtil.getMessage("exception.exist"));
                }
            }
        } else {
            message.append(throwable.getMessage());
        }
        if (message.length() == 0) {
            message.append(error);
        }

        return message.toString();
    }

}
