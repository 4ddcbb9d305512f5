/*
 * Checks that analyse turns MySQL driver and MyBatis exceptions into the expected short messages,
 * and that unhandled error codes keep the driver text. Each test builds or provokes one exception
 * and compares the string returned, so it passes only when a matching analysis service is
 * registered on the test classpath.
 */
package com.lc.ibps.base.mysql.exception.spi;

import static com.lc.ibps.base.mysql.exception.spi.SpiExceptionExample.analyse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mysql.jdbc.MysqlDataTruncation;
import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;
import com.mysql.jdbc.exceptions.jdbc4.MySQLSyntaxErrorException;

import java.lang.reflect.InvocationTargetException;

import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.Test;

public class SpiExceptionServiceTest {

    /**
     * Driver message shapes reused by several tests as input to the services.
     */
    private static final String DUPLICATE = "Duplicate entry '1' for key 'PRIMARY'";
    private static final String NO_TABLE = "Table 'test.nosuch' doesn't exist";

    @Test
    public void duplicateKey() {
        assertEquals("Duplicate value: '1'",
                analyse(new MySQLIntegrityConstraintViolationException(DUPLICATE, "23000", 1062)));
    }

    /**
     * Since analyse matches exact class names, this passes only if some service also reports the
     * older package's class name; otherwise the raw DUPLICATE text would come back.
     */
    @Test
    public void duplicateKeyOfOlderDriverClass() {
        assertEquals("Duplicate value: '1'", analyse(
                new com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException(DUPLICATE, "23000", 1062)));
    }

    @Test
    public void missingTable() {
        assertEquals("Table 'test.nosuch' does not exist",
                analyse(new MySQLSyntaxErrorException(NO_TABLE, "42S02", 1146)));
    }

    @Test
    public void valueTooLong() {
        assertEquals("Value of column 'name' is too long", analyse(
                new MysqlDataTruncation("Data too long for column 'name' at row 1", 0, true, false, 0, 0, 1406)));
    }

    @Test
    public void unmappedStatement() {
        // The configuration has no mappers and an unpooled source with no settings, so the
        // statement lookup fails and MyBatis reports it as PersistenceException.
        Environment environment = new Environment("test", new JdbcTransactionFactory(), new UnpooledDataSource());
        try (SqlSession session = new SqlSessionFactoryBuilder().build(new Configuration(environment)).openSession()) {
            session.selectList("com.example.UserDao.findAll");
            // Reached only if selectList returns; its AssertionError is not a
            // PersistenceException, so the catch below lets it through.
            fail();
        } catch (PersistenceException e) {
            assertEquals("No mapped statement: com.example.UserDao.findAll", analyse(e));
        }
    }

    /**
     * Error 1064 is not translated, so the expected text equals the driver message.
     */
    @Test
    public void otherErrorCodeKeepsDriverMessage() {
        String syntax = "You have an error in your SQL syntax; check the manual near 'SELEC 1' at line 1";
        assertEquals(syntax, analyse(new MySQLSyntaxErrorException(syntax, "42000", 1064)));
    }

    @Test
    public void missingTableInsidePersistenceException() {
        // The driver exception sits two causes deep, and the expected text shows the analysis
        // reaches it through both wrappers.
        MySQLSyntaxErrorException target = new MySQLSyntaxErrorException(NO_TABLE, "42S02", 1146);
        assertEquals("Table 'test.nosuch' does not exist",
                analyse(new PersistenceException(new InvocationTargetException(target))));
    }

    @Test
    public void otherPersistenceErrorKeepsItsText() {
        assertEquals("Parameter 'id' not found",
                analyse(new PersistenceException(new IllegalArgumentException("Parameter 'id' not found"))));
        // This calls the Throwable overload directly and expects the outer message, so a wrapped
        // 1064 syntax error does not replace it.
        PersistenceException syntax = new PersistenceException("Error querying database",
                new InvocationTargetException(new MySQLSyntaxErrorException("near 'SELEC 1'", "42000", 1064)));
        assertEquals("Error querying database",
                new SpiExceptionServicePersistenceException().doAnalysis((Throwable) syntax));
    }

}
