/*
 * Runs SQL updates, batch updates, queries and stored-procedure calls through Apache Commons
 * DbUtils' QueryRunner, and turns every SQLException into the unchecked exception built by
 * BsSQLExceptionTranslator. Each SQL method without a Connection parameter follows one pattern. If
 * a connection was injected with setSingleConnection, it is used and left open. Otherwise a
 * connection comes from the DataSource through Spring's DataSourceUtils and is handed to a private
 * worker of the same shape, then released in finally unless it belongs to a Spring-managed
 * transaction. Queries choose scalar, column, map, array or bean handlers from the requested
 * class, and numeric results are converted to that class.
 */
package com.bs.restframework.db.support;

import com.bs.restframework.db.Database;
import com.bs.restframework.db.util.BsSQLExceptionTranslator;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.dbutils.handlers.ArrayHandler;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.apache.commons.dbutils.handlers.BeanHandler;
import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.MapHandler;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.jdbc.datasource.DataSourceUtils;

public class DatabaseImpl implements Database {
	private static Logger logger = LoggerFactory
			.getLogger(DatabaseImpl.class);
	/**
	 * When non-null, every SQL method runs on this connection instead of the data source and never
	 * releases or closes it, so its owner must close it. Null, the default, selects the DataSource
	 * path.
	 */
	private Connection singleCnt = null;
	/**
	 * Source of connections whenever singleCnt is null, so it must be set before any SQL call made
	 * in that state.
	 */
	private DataSource ds;
	/**
	 * Built without a DataSource, so each call passes its Connection explicitly and the runner
	 * does not close it.
	 */
	private QueryRunner _g_runner = new QueryRunner();

	/**
	 * Column handler for lists of simple values: it reads the first column of each row and turns a
	 * BigInteger into a Long, e.g. BigInteger 42 becomes 42L. Values beyond the long range keep
	 * only their low 64 bits.
	 */
	private static final ColumnListHandler _g_columnListHandler = new ColumnListHandler() {
		protected Object handleRow(ResultSet rs) throws SQLException {
			Object obj = super.handleRow(rs);
			if (obj instanceof BigInteger) {
				return ((BigInteger) obj).longValue();
			}
			return obj;
		}
	};

	/**
	 * Same BigInteger-to-Long step for single values. The ScalarHandler reads the first column of
	 * the first row and yields null when there is no row.
	 */
	private static final ScalarHandler _g_scalarHandler = new ScalarHandler() {
		public Object handle(ResultSet rs) throws SQLException {
			Object obj = super.handle(rs);
			if (obj instanceof BigInteger)
				return ((BigInteger) obj).longValue();
			return obj;
		}
	};

	/**
	 * Classes read as a single column value rather than mapped as a bean; together with Java
	 * primitive types they decide which handler a query uses.
	 */
	private final static List<Class<?>> PrimitiveClasses = new ArrayList<Class<?>>() {
		{
			add(Long.class);
			add(Integer.class);
			add(String.class);
			add(Date.class);
			add(java.sql.Date.class);
			add(Timestamp.class);
			add(BigDecimal.class);
		}
	};

	private final static boolean _IsPrimitive(Class<?> cls)  {
		// Matches int.class and the other primitives, or an exact entry in the list; a subclass of
		// a listed class does not match, because contains compares Class objects with equals.
		return cls.isPrimitive() || PrimitiveClasses.contains(cls);
	}

	/**
	 * 数值按请求的类型返回，如 COUNT(*) 驱动给出 Long 而请求的是 Integer；其它值不变
	 */
	private final static Object _ToClass(Class<?> cls, Object obj) {
		// A null or non-number passes through unchanged, so bean, map and array results are never
		// touched. A Number is converted even when cls is String, e.g. Long 7 for String.class
		// becomes "7".
		return (obj instanceof Number) ? DefaultConversionService.getSharedInstance().convert(obj, cls) : obj;
	}

	public void setDataSource(DataSource ds) {
		this.ds = ds;
	}

	public DataSource getDataSource() {
		return this.ds;
	}

	private int update(Connection cnt, String sql, Object param) {
		try {
			// A non-null param is bound as the single placeholder value. Null means the statement
			// takes no parameters, so a lone SQL NULL cannot be bound through this overload.
			if (param != null) {
				return _g_runner.update(cnt, sql, param);
			} else {
				return _g_runner.update(cnt, sql);
			}
		} catch (SQLException e) {
			// The stack trace goes to standard error, then the SQL text and the checked
			// SQLException are turned into the unchecked exception that callers see.
			e.printStackTrace();
			throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
		} 
	}

	/**
	 * 更新数据库 含事务
	 * 
	 * 执行更新操作 
	 * 
	 * @param sql
	 * @param param
	 * @return
	 */
	public int update(final String sql, final Object param)  {
		// An injected single connection takes priority over the data source. It is neither
		// released nor closed here, so successive calls share it.
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return update(this.singleCnt, sql, param);
		}
		Connection cnt = null;
		try {
			// DataSourceUtils returns the connection bound to the current Spring transaction if
			// there is one, otherwise a new one from ds. The finally block gives back only the
			// latter, because releasing a transactional connection would detach it from the rest
			// of that transaction.
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return update(cnt, sql, param);
		} finally {
			// If getConnection threw, cnt is still null and there is nothing to release.
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona;releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}

	/**
	 * Same path as update(sql, null): the statement runs with no bound parameters.
	 */
	public int update(final String sql)  {
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return update(this.singleCnt, sql,null);
		}
		Connection cnt = null;
		try {
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return update(cnt, sql, null);
		}  finally {
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona;releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}

	private int updateArray(Connection cnt, String sql, Object... params)
			 {
		try {
			// The params are bound positionally to the placeholders in order; an empty array runs
			// the statement with no parameters.
			return _g_runner.update(cnt, sql, params);
		} catch (SQLException e) {
			e.printStackTrace();
			throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
		}
	}

	public int update(final String sql, final Object... params)
			 {
		// Overload resolution matters here. A single Object argument goes to update(String,
		// Object). An Object followed by Strings goes to the bean overload. An Object[] argument
		// is spread here as the parameter list.
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return updateArray(this.singleCnt, sql, params);
		}
		Connection cnt = null;
		try {
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return updateArray(cnt, sql, params);
		}  finally {
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona;releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}

	/**
	 * The one bean goes through a batch of one, so the count is the first batch entry.
	 */
	private int update(Connection cnt, String sql, Object bean,
			String... propertyNames)  {
		int result=0;
		PreparedStatement ps=null;
		try {
			ps = cnt.prepareStatement(sql);
			// fillStatementWithBean reads each named property through the bean's getters and binds
			// them in the given order, so propertyNames must list one property per placeholder, in
			// SQL order.
			_g_runner.fillStatementWithBean(ps, bean, propertyNames);
			ps.addBatch();
			int[] batchResult=ps.executeBatch();
			 // A driver may report Statement.SUCCESS_NO_INFO (-2) instead of a row count for a
			 // batch entry, and that value is returned as is.
			 result = batchResult[0];
		} catch (SQLException e) {
			e.printStackTrace();
			throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
		}finally{
			// The statement is closed here because this method prepared it; the connection stays
			// open for the caller's release logic.
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
				throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
			}
		}
		return result;
	}

	/**
	 * 1:N 的关系
	 * 
	 * @param sql
	 * @param bean
	 * @param propertyNames
	 * @return
	 */
	public int update(final String sql, final Object bean,
			final String... propertyNames)  {
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return update(this.singleCnt, sql, bean,
					propertyNames);
		}
		Connection cnt = null;
		try {
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return update(cnt, sql, bean, propertyNames);
		}  finally {
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona;releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}

	private int update2Array(Connection cnt, String sql, Object[][] params)
			 {
		try {
			int[] batchResult = _g_runner.batch(cnt, sql, params);
			// Each inner array is one batch entry bound positionally. The result is the sum of the
			// per-entry counts: three rows that each touch one record give 1+1+1 = 3, while
			// SUCCESS_NO_INFO entries (-2) lower the sum.
			int result = 0;
			for (int i = 0; i < batchResult.length; i++) {
				result += batchResult[i];
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
		}
	}

	/**
	 * 更新数据库多条数据
	 * 
	 * 保证事务
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public int update(final String sql, final Object[][] params)
			 {
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return update2Array(this.singleCnt, sql, params);
		}
		Connection cnt = null;
		try {
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return update2Array(cnt, sql, params);
		}  finally {
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona; releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}

	private int updateList(Connection cnt, String sql, List<Object[]> params)
			 {
		try {
			// QueryRunner.batch takes an array, so the list is copied row by row into one, and the
			// inner arrays are shared, not copied. An empty list yields a zero-length outer array.
			Object[][] paramsArray = new Object[params.size()][];
			for (int i = 0; i < params.size(); i++) {
				paramsArray[i] = params.get(i);
			}
			int[] batchResult = _g_runner.batch(cnt, sql, paramsArray);
			int result = 0;
			for (int i = 0; i < batchResult.length; i++) {
				result += batchResult[i];
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
		}
	}

	public int update(final String sql, final List<Object[]> params)
			 {
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return updateList(this.singleCnt, sql, params);
		}
		Connection cnt = null;
		try {
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return updateList(cnt, sql, params);
		} finally {
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona;releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}

	private <T> int updateListBean(Connection cnt, String sql, List<T> bean,
			String... propertyNames)  {
		int result =0;
		PreparedStatement ps=null;
		try {
			ps=cnt.prepareStatement(sql);
			// All beans share one prepared statement. Each pass binds one bean's properties and
			// queues them as a batch entry, so n beans are sent as n entries in a single
			// executeBatch.
			for(int i = 0; i < bean.size(); i++){
				_g_runner.fillStatementWithBean(ps, bean.get(i), propertyNames);
				ps.addBatch();
			}
			int[] batchResult=ps.executeBatch();
			// Per-entry counts are summed as in update2Array, so an empty batch result leaves the
			// total at 0.
			for (int i = 0; i < batchResult.length; i++) {
				result += batchResult[i];
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
		}finally{
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
				throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
			}
		}
		return result;
	}

	/**
	 * N:N 的关系 (多表多个模型对象)
	 * 
	 * @param sql
	 * @param bean
	 * @param propertyNames
	 * @return
	 */
	public <T> int update(String sql, List<T> bean, String... propertyNames)
			  {
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return updateListBean(this.singleCnt, sql, bean,
					propertyNames);
		}
		Connection cnt = null;
		try {
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return updateListBean(cnt, sql, bean, propertyNames);
		}  finally {
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona;releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}

	private static <T> ResultSetHandler getRsHandler(Class<T> beanClass) {
		// Map.class gives the first row as a column-name map, Object.class gives it as an
		// Object[], and any other class is filled as a bean through its setters. The test is by
		// identity, so a HashMap or other Map subtype takes the bean path.
		if (beanClass == Map.class)
			return new MapHandler();
		else if (beanClass == Object.class)
			return new ArrayHandler();
		return new BeanHandler<T>(beanClass);
	}

	private <T> T queryObject(Connection cnt, Class<T> beanClass, String sql,
			Object... params)  {
		try {
			// Simple types take the scalar handler and other classes the row handlers; _ToClass
			// then adjusts the number type. COUNT(*) returned by the driver as Long 12 comes back
			// as Integer 12 when Integer.class is requested. With no matching row, the scalar, map
			// and bean handlers give null.
			return (T) _ToClass(beanClass, _g_runner.query(
					cnt,
					sql,
					_IsPrimitive(beanClass) ? _g_scalarHandler
							: getRsHandler(beanClass), params));
		} catch (SQLException e) {
			e.printStackTrace();
			throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
		}
	}

	public <T> T queryObject(Class<T> beanClass, String sql, Object... params)
			 {
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return queryObject(this.singleCnt, beanClass, sql, params);
		}
		Connection cnt = null;
		try {
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return queryObject(cnt, beanClass, sql, params);
		}  finally {
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona;releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}

	private static  <T> ResultSetHandler getRsListHandler(
			Class<T> beanClass) {
		// List counterpart of getRsHandler: one map, Object[] or bean per row, in result-set
		// order, using the same identity test on the class.
		if (beanClass == Map.class)
			return new MapListHandler();
		else if (beanClass == Object.class)
			return new ArrayListHandler();
		return new BeanListHandler<T>(beanClass);
	}

	/**
	 * Public but not part of the Database interface. It runs on a caller-supplied connection and
	 * never releases it, leaving that to the caller.
	 */
	public <T> List<T> queryList(Connection cnt, Class<T> beanClass,
			String sql, Object... params)  {
		try {
			logger.debug("执行queryList:sql[{}]",sql);
			List<Object> list = (List<Object>) _g_runner.query(cnt, sql,
					_IsPrimitive(beanClass) ? _g_columnListHandler
							: getRsListHandler(beanClass), params);
			// Converts each element in place, and only Number elements change. A column of Long
			// values queried as Integer.class becomes a list of Integers, while bean, map and
			// array lists pass through.
			for (int i = 0; i < list.size(); i++) {
				list.set(i, _ToClass(beanClass, list.get(i)));
			}
			return (List<T>) list;
		} catch (SQLException e) {
			e.printStackTrace();
			throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
		}
	}

	public <T> List<T> queryList(Class<T> beanClass, String sql, Object... params)
			 {
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return queryList(this.singleCnt, beanClass, sql, params);
		}
		Connection cnt = null;
		try {
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return queryList(cnt, beanClass, sql, params);
		} finally {
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona;releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}

	private Object prepareCall(Connection cnt, String sql, Object[] inParams,
			int[] OutParams) {
		logger.debug("执行prepareCall:[{}]", sql);
		CallableStatement proc = null;
		try {
			proc = cnt.prepareCall(sql);
			// Placeholders are positional: inputs fill 1..n and outputs follow at n+1..n+m, so the
			// SQL must list every IN parameter before the OUT ones. Both arrays must be non-null,
			// though either may be empty. For example, two inputs and OutParams {Types.VARCHAR}
			// bind positions 1 and 2 and register 3.
			for (int i = 0; i < inParams.length; i++) {
				proc.setObject(i + 1, inParams[i]);
			}
			logger.debug("prepareCall inParams Size:{}",inParams.length);
			// Each OutParams value is a java.sql.Types code handed to registerOutParameter for its
			// position.
			for (int i = 0; i < OutParams.length; i++) {
				proc.registerOutParameter(inParams.length + i + 1,
						OutParams[i]);
			}
			logger.debug("prepareCall inParams Size:{}",OutParams.length);
			proc.execute();
			// Every output is read back as a String whatever its registered type. Exactly one
			// output returns that String; any other count, zero included, returns a String[] of
			// that length, so callers must check the result type.
			if (OutParams.length == 1) {
				return proc.getString(inParams.length + 1);
			}else{
				String[] rls = new String[OutParams.length];
				for (int i = 0; i < OutParams.length; i++) {
					rls[i] = proc.getString(inParams.length + i + 1);
				}
				return rls;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
		}finally{
			try {
				// The callable statement is closed even when execution fails, and a failure to
				// close is translated like any other SQLException.
				if (proc != null)
					proc.close();
			} catch (SQLException e) {
				e.printStackTrace();
				throw BsSQLExceptionTranslator.getInstance().translate(sql, e);
			}
		}
	}

	public Object prepareCall(String sql, Object[] inParams, int[] OutParams)
			 {
		if(this.singleCnt!=null){
			logger.debug("Use Example Connection Object  toString={}, HashCode:{}",singleCnt.toString(),singleCnt.hashCode());
			return prepareCall(this.singleCnt, sql, inParams,
					OutParams);
		}
		Connection cnt = null;
		try {
			cnt = DataSourceUtils.getConnection(ds);
			logger.debug("getConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
			return prepareCall(cnt, sql, inParams, OutParams);
		}  finally {
			if (cnt != null && !DataSourceUtils.isConnectionTransactional(cnt, ds)) {
				logger.debug("This Connection no use Transactiona;releaseConnection Object  toString={}, HashCode:{}",cnt.toString(),cnt.hashCode());
				DataSourceUtils.releaseConnection(cnt, ds);
			}
		}
	}
	public void setSingleConnection(Connection cnt) {
		// Passing null switches later calls back to the data source path. Ownership stays with the
		// caller: this class never commits on, releases or closes the given connection.
		this.singleCnt = cnt;
	}
}
