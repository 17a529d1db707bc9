/*
 * Exercises the Database API against HSQLDB through the context in applicationContext.xml. It
 * covers the update overloads and their counts, mapping query results to simple types, maps,
 * arrays and beans, reading stored-procedure out parameters, single-connection mode, and the
 * translation of JDBC failures into Spring exceptions. The context starts once for the class.
 * Before each test the thread's resources are released and demo_user is emptied, so no test sees
 * another's rows.
 */
package demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bs.restframework.context.SystemContext;
import com.bs.restframework.db.Database;

import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 示例的Spring配置中经 SystemContext.getDatabase 访问 HSQLDB
 */
public class DatabaseTest {

	private static ClassPathXmlApplicationContext ctx;

	/**
	 * A fresh Database is fetched before each test, because some tests change its data source or
	 * connection.
	 */
	private Database db;

	/**
	 * Bean matched by property name: query columns id and name fill it, and its getters supply the
	 * values when an update names id and name.
	 */
	public static class Row {
		private int id;
		private String name;

		public Row() {
		}

		Row(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Before
	public void clean() {
		// Releases whatever the previous test left bound to this thread before a Database is taken
		// for this one.
		SystemContext.releaseResource();
		db = SystemContext.getDatabase(DatabaseTest.class.getName());
		// Emptying the table keeps counts and ids predictable, since tests insert ids starting at
		// 1.
		db.update("DELETE FROM demo_user");
	}

	@Test
	public void demoSavesAndListsRows() {
		UserAction action = (UserAction) SystemContext.getBean("useraction");
		// TreeMap sorts the keys so the printed form is stable; one save of Li gives saved=1 and
		// count=1.
		assertEquals("{count=1, saved=1}", new java.util.TreeMap<>(action.save("Li")).toString());
		List<Map> rows = action.list();
		assertEquals(1, rows.size());
		// HSQLDB returns upper-case column labels, so the key is NAME.
		assertEquals("Li", rows.get(0).get("NAME"));
	}

	@Test
	public void everyUpdateFormReturnsItsCount() {
		String insert = "INSERT INTO demo_user(id, name) VALUES(?, ?)";
		// Each update form adds rows in turn: literal SQL, one vararg, an Object[] row, a bean
		// with named properties, a 2-D array batch, a list of arrays and a list of beans; each
		// batch returns 2, the sum of its rows.
		assertEquals(1, db.update("INSERT INTO demo_user(id, name) VALUES(1, 'a')"));
		assertEquals(1, db.update("INSERT INTO demo_user(id, name) VALUES(2, ?)", "b"));
		assertEquals(1, db.update(insert, new Object[] { 3, "c" }));
		assertEquals(1, db.update(insert, new Row(4, "d"), "id", "name"));
		assertEquals(2, db.update(insert, new Object[][] { { 5, "e" }, { 6, "f" } }));
		assertEquals(2, db.update(insert, Arrays.asList(new Object[] { 7, "g" }, new Object[] { 8, "h" })));
		assertEquals(2, db.update(insert, Arrays.asList(new Row(9, "i"), new Row(10, "j")), "id", "name"));
		// The forms above inserted 1+1+1+1+2+2+2 = 10 rows, so this touches 10.
		assertEquals(10, db.update("UPDATE demo_user SET name = UPPER(name)"));
		assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J"),
				db.queryList(String.class, "SELECT name FROM demo_user ORDER BY id"));
	}

	@Test
	public void queriesMapRowsBySimpleTypeMapArrayAndBean() {
		db.update("INSERT INTO demo_user(id, name) VALUES(?, ?)", new Object[][] { { 1, "a" }, { 2, "b" } });
		String one = "SELECT id, name FROM demo_user WHERE id = ?";
		String all = "SELECT id, name FROM demo_user ORDER BY id";
		// COUNT(*) arrives from the driver as Long.
		assertEquals(Long.valueOf(2), db.queryObject(Long.class, "SELECT COUNT(*) FROM demo_user"));
		// 驱动给出 Long，按请求的 Integer 返回
		assertEquals(Integer.valueOf(2), db.queryObject(Integer.class, "SELECT COUNT(*) FROM demo_user"));
		// With a simple type, queryList gives one converted value per row, here the single count
		// 2.
		assertEquals(Arrays.asList(2), db.queryList(Integer.class, "SELECT COUNT(*) FROM demo_user"));
		// Map gives rows keyed by column, Object.class gives the columns as an Object[] in select
		// order, and a bean class is filled by name.
		assertEquals("b", db.queryObject(Map.class, one, 2).get("NAME"));
		assertArrayEquals(new Object[] { 1, "a" }, (Object[]) db.queryObject(Object.class, one, 1));
		assertEquals("a", db.queryObject(Row.class, one, 1).getName());
		// No row has id 3, so null comes back instead of an exception.
		assertNull(db.queryObject(Row.class, one, 3));

		assertEquals(Arrays.asList(1, 2), db.queryList(Integer.class, "SELECT id FROM demo_user ORDER BY id"));
		assertEquals("b", db.queryList(Map.class, all).get(1).get("NAME"));
		assertArrayEquals(new Object[] { 2, "b" }, (Object[]) db.queryList(Object.class, all).get(1));
		assertEquals(2, db.queryList(Row.class, all).get(1).getId());
	}

	@Test
	public void prepareCallReadsOutParameters() {
		// Two rows are named a, so the procedure's single VARCHAR out parameter returns the text
		// "2".
		db.update("INSERT INTO demo_user(id, name) VALUES(?, ?)", new Object[][] { { 1, "a" }, { 2, "a" } });
		assertEquals("2", db.prepareCall("{call count_user(?, ?)}", new Object[] { "a" }, new int[] { Types.VARCHAR }));

		// DDL goes through update as well; the new procedure fills two out parameters.
		db.update("CREATE PROCEDURE name_of(IN p_id INT, OUT p_name VARCHAR(50), OUT p_upper VARCHAR(50)) READS SQL DATA "
				+ "BEGIN ATOMIC SELECT name, UPPER(name) INTO p_name, p_upper FROM demo_user WHERE id = p_id; END");
		// With two out types, prepareCall returns a String[] in the order of the types, here the
		// name and its upper-case form for id 1.
		assertArrayEquals(new String[] { "a", "A" }, (String[]) db.prepareCall("{call name_of(?, ?, ?)}", new Object[] { 1 },
				new int[] { Types.VARCHAR, Types.VARCHAR }));
	}

	@Test
	public void singleConnectionModeRunsOnThatConnection() throws Exception {
		// The connection comes from the context's dataSource and is closed by try-with-resources.
		try (Connection cnt = ((DataSource) SystemContext.getBean("dataSource")).getConnection()) {
			// With auto-commit off, the insert stays uncommitted until the rollback, and the
			// counts around it observe that.
			cnt.setAutoCommit(false);
			db.setSingleConnection(cnt);
			assertEquals(1, db.update("INSERT INTO demo_user(id, name) VALUES(1, 'a')"));
			// The count on the same connection sees the uncommitted row.
			assertEquals(Long.valueOf(1), db.queryObject(Long.class, "SELECT COUNT(*) FROM demo_user"));
			cnt.rollback();
			// After the rollback the row is gone, which shows the insert ran on cnt.
			assertEquals(Long.valueOf(0), db.queryObject(Long.class, "SELECT COUNT(*) FROM demo_user"));
			// The single connection is unset before try-with-resources closes cnt.
			db.setSingleConnection(null);
		}
	}

	@Test(expected = DuplicateKeyException.class)
	public void duplicateKeyIsTranslatedForHsql() {
		// Both rows use id 1, so the second insert of the batch hits the key, and the HSQLDB error
		// becomes Spring's DuplicateKeyException.
		db.update("INSERT INTO demo_user(id, name) VALUES(?, ?)", new Object[][] { { 1, "a" }, { 1, "b" } });
	}

	@Test(expected = BadSqlGrammarException.class)
	public void badSqlInTheBeanFormIsTranslated() {
		// The missing table fails inside the bean-form update and still arrives as
		// BadSqlGrammarException.
		db.update("INSERT INTO no_table(id, name) VALUES(?, ?)", new Row(1, "a"), "id", "name");
	}

	@Test(expected = BadSqlGrammarException.class)
	public void badCallIsTranslated() {
		// An unknown procedure called with no in parameters and one out type is translated the
		// same way.
		db.prepareCall("{call no_proc(?)}", new Object[0], new int[] { Types.VARCHAR });
	}

	@Test(expected = CannotGetJdbcConnectionException.class)
	public void connectionFailureReachesTheCaller() {
		// ifexists=true stops HSQLDB from creating a database at a path that does not exist, so
		// getting a connection fails.
		db.setDataSource(new DriverManagerDataSource("jdbc:hsqldb:file:/nonexistent/dir/db;ifexists=true"));
		db.queryList(Map.class, "SELECT 1 FROM demo_user");
	}
}
