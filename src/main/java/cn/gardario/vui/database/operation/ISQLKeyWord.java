/*
 * SQL keywords padded with spaces on both sides, so they can be concatenated into a query with no
 * extra separators, for example SELECT + column + FROM + table.
 */
package cn.gardario.vui.database.operation;

public interface ISQLKeyWord {

	public static final String SELECT = " SELECT ";
	public static final String UPDATE = " UPDATE ";
	public static final String DISTINCT = " DISTINCT ";
	public static final String FROM = " FROM ";
	public static final String WHERE = " WHERE ";
	public static final String GROUPBY = " GROUP BY ";
	public static final String ORDERBY = " ORDER BY ";
	public static final String DESC = " DESC ";
	public static final String OR = " OR ";
	public static final String AND = " AND ";
	public static final String AS = " AS ";

}
