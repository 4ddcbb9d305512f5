/*
 * Turns a MySQL data-truncation exception into a message string for users. When a value is too
 * long for its column, it names the column between two localized texts. Other codes return the
 * driver message. Both overloads share this logic.
 */
package com.lc.ibps.base.mysql.exception.spi;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;
import com.mysql.jdbc.MysqlDataTruncation;
import com.mysql.jdbc.MysqlErrorNumbers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 描述：异常处理
 * </pre>
 */
public class SpiExceptionServiceMysqlDataTruncation extends AbstractSpiExceptionService {

    private static final Logger logger = LoggerFactory.getLogger(SpiExceptionServiceMysqlDataTruncation.class);

    public String getClassName() {
        return MysqlDataTruncation.class.getName();
    }

    public String doAnalysis(Exception exception) {
        StringBuilder message = new StringBuilder();
        // Requires a MysqlDataTruncation; other types fail the cast.
        MysqlDataTruncation cause = (MysqlDataTruncation) exception;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        logger.debug("errorCode = {}, state = {}.", errorCode, state);

        // Only the too-long case is rewritten; other truncation codes keep the driver text.
        if (MysqlErrorNumbers.ER_DATA_TOO_LONG == errorCode) {
            // 长度过长
            String error = cause.getMessage();
            // Data too long for column 'TEST_KEY' at row 3
            String fieldName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
            // Unlike the table-name pattern, this one allows no dots, so "Data too long for column
            // 'TEST_KEY' at row 3" gives "'TEST_KEY'". The result sits between the
            // "database.field" and "exception.long" texts. A column name with characters outside
            // the pattern appends "null".
            message.append(I18nUtil.getMessage("database.field")).append(fieldName).append(I18nUtil.getMessage("exception.long"));
        } else {
            message.append(exception.getMessage());
        }

        return message.toString();
    }

    public String doAnalysis(Throwable throwable) {
        StringBuilder message = new StringBuilder();
        // Same as the Exception overload, used when the static type is Throwable.
        MysqlDataTruncation cause = (MysqlDataTruncation) throwable;
        int errorCode = cause.getErrorCode();
        String state = cause.getSQLState();
        logger.debug("errorCode = {}, state = {}.", errorCode, state);

        if (MysqlErrorNumbers.ER_DATA_TOO_LONG == errorCode) {
            // 长度过长
            String error = cause.getMessage();
            // Data too long for column 'TEST_KEY' at row 3
            String fieldName = ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'", error, 0);
            message.append(I18nUtil.getMessage("database.field")).append(fieldName).append(I18nUtil.getMessage("exception.long"));
        } else {
            message.append(throwable.getMessage());
        }

        return message.toString();
    }

}
