/*
 * Turns a MySQL integrity-constraint exception from the jdbc4 driver package into a message string
 * for users. For a duplicate-key error it joins a localized prefix with the first quoted value in
 * the driver message. Any other error code returns the driver message unchanged. Both overloads
 * repeat the same steps, so a change to one should be copied to the other.
 */
package com.lc.ibps.base.mysql.exception.spi;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.mysql.jdbc.MysqlErrorNumbers;
import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 描述：异常处理
 * </pre>
 */
public class SpiExceptionServiceJdbc4MySQLIntegrityConstraintViolationException extends AbstractSpiExceptionService {

    private static final Logger logger = LoggerFactory.getLogger(SpiExceptionServiceJdbc4MySQLIntegrityConstraintViolationException.class);

    /**
     * Returns the fully qualified name of the driver exception type that both analysis methods
     * cast their argument to.
     */
    public String getClassName() {
        return MySQLIntegrityConstraintViolationException.class.getName();
    }

    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        // The argument must be this driver type or a subclass, or the cast throws
        // ClassCastException.
        MySQLIntegrityConstraintViolationException cause = (MySQLIntegrityConstraintViolationException) exception;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        logger.debug("errorCode = {}, state = {}.", errorCode, state);

        // 防止重复的错误信息
        // Duplicate entry '1-1' for key 'UK_XXX'
        if (MysqlErrorNumbers.ER_DUP_ENTRY == errorCode) {
            String error = cause.getMessage();
            // Takes group 0 of the first single-quoted run, quotes included, so "Duplicate entry
            // '1-1' for key 'UK_XXX'" gives "'1-1'" and the key name is dropped. With no quoted
            // run Hutool returns null, which StringBuilder appends as "null".
            String entry = ReUtil.get("'[^']*'", error, 0);
            message.append(I18nUtil.getMessage("exception.repeat")).append(entry);
        } else {
            message.append(exception.getMessage());
        }
        return message.toString();
    }

    public String doAnalysis(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        // Same steps as the Exception overload; Java picks this one when the caller's static type
        // is Throwable.
        MySQLIntegrityConstraintViolationException cause = (MySQLIntegrityConstraintViolationException) throwable;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        logger.debug("errorCode = {}, state = {}.", errorCode, state);

        // 防止重复的错误信息
        // Duplicate entry '1-1' for key 'UK_XXX'
        if (MysqlErrorNumbers.ER_DUP_ENTRY == errorCode) {
            String error = cause.getMessage();
            String entry = ReUtil.get("'[^']*'", error, 0);
            message.append(I18nUtil.getMessage("exception.repeat")).append(entry);
        } else {
            message.append(throwable.getMessage());
        }
        return message.toString();
    }

}
