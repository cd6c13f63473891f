// Store of the replacement server (stand-in for the app's server, not served): H2 in memory, the named SQL blocks of procedures.sql, the DataRecord body codec.
package server;

import java.io.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.*;
import java.util.regex.*;

import org.h2.tools.RunScript;

class Store {
	static final Charset EUC_KR = Charset.forName("EUC-KR");
	private static final Pattern PARAM = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|:(\\w+)");
	private static final Pattern TAG = Pattern.compile("(?m)^-- (parent|list|map)\\b *(\\w*)");
	/** The areas of the store: server/schema-AREA.sql and server/procedures-AREA.sql, each loaded where it is. */
	private static final String[] AREAS = {"", "-offers", "-orders", "-rider", "-location", "-voice", "-cards"};
	private final Connection db;
	private final Map<String, List<String>> blocks = new HashMap<>();

	static class Result {
		final List<String> cols = new ArrayList<>();
		final List<Integer> types = new ArrayList<>();
		final List<List<Object>> rows = new ArrayList<>();
		List<Object> parent;
		boolean error;

		byte[] encode(boolean typed) {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			List<Object> head = new ArrayList<>();
			for (int i = 0; i < cols.size(); i++) head.add(cols.get(i) + (typed ? suffix(types.get(i)) : ""));
			row(o, head);
			for (List<Object> r : rows) row(o, r);
			if (parent != null) row(o, parent);
			return o.toByteArray();
		}
	}

	Store(String seed) throws Exception {
		db = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_UPPER=FALSE");
		for (String area : AREAS) if (exists("server/schema" + area + ".sql")) RunScript.execute(db, open("server/schema" + area + ".sql"));
		RunScript.execute(db, open(seed));
		List<String> block = null;
		StringBuilder sql = new StringBuilder();
		List<String> lines = new ArrayList<>();
		for (String area : AREAS) if (exists("server/procedures" + area + ".sql")) lines.addAll(new BufferedReader(open("server/procedures" + area + ".sql")).lines().toList());
		for (String line : lines) {
			if (line.startsWith("-- @")) blocks.put(line.substring(4).trim(), block = new ArrayList<>());
			else if (block != null) sql.append(line).append('\n');
			if (line.trim().endsWith(";") && block != null) {
				block.add(sql.substring(0, sql.lastIndexOf(";")));
				sql.setLength(0);
			}
		}
	}

	private static boolean exists(String name) {
		return Store.class.getClassLoader().getResource(name) != null;
	}

	private static Reader open(String name) throws IOException {
		InputStream in = new File(name).isFile() ? new FileInputStream(name) : Store.class.getClassLoader().getResourceAsStream(name);
		if (in == null) throw new FileNotFoundException(name);
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	/** Runs a block: the last untagged query gives header and rows, "-- parent" the parent row, "-- list|map NAME" a nested record column. */
	synchronized Result run(String name, Map<String, Object> params, int session) {
		Result main = null;
		List<Object> parent = null;
		Map<String, byte[]> nested = new LinkedHashMap<>();
		try {
			List<String> stmts = blocks.get(name);
			if (stmts == null) throw new SQLException("unknown procedure " + name);
			db.setAutoCommit(false);
			for (String sql : stmts) {
				Map<String, Object> p = new HashMap<>(params);
				p.put("session", session);
				try (PreparedStatement ps = db.prepareStatement("SELECT * FROM session WHERE id = ?")) {
					ps.setInt(1, session);
					Result s = read(ps.executeQuery());
					for (int i = 0; i < s.cols.size() && !s.rows.isEmpty(); i++) p.put("session_" + s.cols.get(i), s.rows.get(0).get(i));
				}
				List<String> names = new ArrayList<>();
				Matcher m = PARAM.matcher(sql);
				StringBuilder b = new StringBuilder();
				while (m.find()) if (m.group(1) != null) {
					names.add(m.group(1));
					m.appendReplacement(b, "?");
				}
				m.appendTail(b);
				try (PreparedStatement ps = db.prepareStatement(b.toString())) {
					for (int i = 0; i < names.size(); i++) ps.setObject(i + 1, p.get(names.get(i)));
					if (!ps.execute()) continue;
					Result r = read(ps.getResultSet());
					Matcher t = TAG.matcher(sql);
					if (!t.find()) main = r;
					else if (t.group(1).equals("parent")) parent = r.rows.isEmpty() ? null : r.rows.get(0);
					else nested.put(t.group(2) + ":" + t.group(1), r.encode(false));
				}
			}
			db.commit();
		} catch (SQLException e) {
			try {
				db.rollback();
			} catch (SQLException ignored) { }
			Result r = new Result();
			r.cols.add("ERROR");
			r.types.add(Types.VARCHAR);
			r.rows.add(new ArrayList<>(List.of(e.getMessage().replaceAll("[\\x17-\\x19]", " "))));
			r.error = true;
			return r;
		}
		if (main == null) {
			main = new Result();
			if (!nested.isEmpty()) main.rows.add(new ArrayList<>());
		}
		for (Map.Entry<String, byte[]> e : nested.entrySet()) {
			main.cols.add(e.getKey());
			main.types.add(Types.OTHER);
			for (List<Object> r : main.rows) r.add(e.getValue());
		}
		main.parent = parent;
		return main;
	}

	private static Result read(ResultSet rs) throws SQLException {
		Result r = new Result();
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			r.cols.add(md.getColumnLabel(i));
			r.types.add(md.getColumnType(i));
		}
		while (rs.next()) {
			List<Object> row = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++) row.add(rs.getObject(i));
			r.rows.add(row);
		}
		return r;
	}

	private static String suffix(int type) {
		switch (type) {
			case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return ":int";
			case Types.BIGINT: return ":long";
			case Types.BOOLEAN: return ":bool";
			case Types.BINARY: case Types.VARBINARY: case Types.BLOB: return ":bytes";
			default: return "";
		}
	}

	/** One row: strings as EUC-KR + NUL, numbers and booleans as text, byte[] as a binary cell, null or "" as an empty cell. */
	static void row(ByteArrayOutputStream o, List<?> cells) {
		for (Object v : cells) {
			if (v instanceof byte[] b) {
				o.writeBytes((b.length + "\u0017").getBytes(EUC_KR));
				o.writeBytes(b);
			} else if (v instanceof String s) {
				if (!s.isEmpty()) {
					o.writeBytes(s.getBytes(EUC_KR));
					o.write(0);
				}
			} else if (v != null) o.writeBytes(v.toString().getBytes(EUC_KR));
			o.write(0x18);
		}
		o.write(0x19);
	}

	/** Rows of cells (String, NUL and spaces trimmed, or byte[] for a binary cell). */
	static List<List<Object>> parse(byte[] b) {
		List<List<Object>> rows = new ArrayList<>();
		List<Object> row = new ArrayList<>();
		for (int i = 0, s = 0; i < b.length; i++) {
			if (b[i] == 0x19) {
				rows.add(row);
				row = new ArrayList<>();
				s = i + 1;
			} else if (b[i] == 0x17) {
				int n = Integer.parseInt(new String(b, s, i - s, EUC_KR).trim());
				row.add(Arrays.copyOfRange(b, i + 1, i + 1 + n));
				i += n + 1;
				s = i + 1;
			} else if (b[i] == 0x18) {
				row.add(new String(b, s, i - s, EUC_KR).replace("\0", "").trim());
				s = i + 1;
			}
		}
		return rows;
	}

	static String text(Object v) {
		return v instanceof byte[] b ? new String(b, StandardCharsets.UTF_8) : String.valueOf(v);
	}

	synchronized void close() throws SQLException {
		db.close();
	}
}
