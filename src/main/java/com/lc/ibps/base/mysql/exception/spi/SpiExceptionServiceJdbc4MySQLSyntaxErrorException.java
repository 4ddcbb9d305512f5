/*
 * Turns a MySQL syntax-error exception from the jdbc4 driver package into a message string for
 * users. When the error code says a table does not exist, it builds a localized sentence around
 * the quoted table name taken from the driver message. Every other code returns the driver message
 * as is. The Exception and Throwable overloads are identical and should change together.
 */
package com.lc.ibps.base.mysql.exception.spi;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.mysql.jdbc.MysqlErrorNumbers;
import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 描述：异常处理
 * </pre>
 */
public class SpiExceptionServiceJdbc4MySQLSyntaxErrorException extends AbstractSpiExceptionService {

    private static final Logger logger = LoggerFactory.getLogger(SpiExceptionServiceJdbc4MySQLSyntaxErrorException.class);

    public String getClassName() {
        return MySQLSyntaxErrorException.class.getName();
    }

    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        // Needs a MySQLSyntaxErrorException or subclass; any other type fails the cast with
        // ClassCastException.
        MySQLSyntaxErrorException cause = (MySQLSyntaxErrorException) exception;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        logger.debug("errorCode = {}, state = {}.", errorCode, state);
        String error = cause.getMessage();
        // 表不存在
        if (MysqlErrorNumbers.ER_NO_SUCH_TABLE == errorCode) {
            // 返回表名
            // Table 'schema.table_name' doesn't exist
            String tableName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_\\.]*'", error, 0);
            // The regex needs a letter or underscore after the opening quote, then letters,
            // digits, underscores or dots up to a closing quote. So "Table 'schema.table_name'
            // doesn't exist" yields "'schema.table_name'" with its quotes, placed between the
            // "database.table" and "exception.exist" texts. A name with other characters, such as
            // a hyphen, matches nothing and appends "null".
            message.append(I18nUtil.getMessage("database.table")).append(tableName).append(I18nUtil.getMessage("exception.exist"));
        } else {
            // Other syntax errors reach the user with the raw driver text.
            message.append(error);
        }

        return message.toString();
    }

    public String doAnalysis(Throwable throwable) {
        // Same as the Exception overload, chosen when the argument's static type is Throwable.
        StringBuilder message = new StringBuilder();
        MySQLSyntaxErrorException cause = (MySQLSyntaxErrorException) throwable;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        logger.debug("errorCode = {}, state = {}.", errorCode, state);
        String error = cause.getMessage();
        // 表不存在
        if (MysqlErrorNumbers.ER_NO_SUCH_TABLE == errorCode) {
            // 返回表名
            // Table 'schema.table_name' doesn't exist
            String tableName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_\\.]*'", error, 0);
            message.append(I18nUtil.getMessage("database.table")).append(tableName).append(I18nUtil.getMessage("exception.exist"));
        } else {
            message.append(error);
        }

        return message.toString();
    }

}
